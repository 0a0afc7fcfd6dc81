/*
 * Runs share requests from JS through the Umeng share SDK and turns each outcome into a JSON
 * result for the caller. One controller per activity is kept in static fields together with a
 * single ShareAction. share or shareImage stores the callback name, the result callback and the
 * engine, registers two request codes, sets up the ShareAction, and then either opens the platform
 * panel or shares directly. Outcomes come back through the Umeng listener, through the WeChat
 * callback registered with WXEntryActivity, or through onActivityResult, which forwards to Umeng
 * and Tencent. callBackFunction posts the JSON result on the main thread and then clears the
 * current bean.
 */
package com.evtalio.umshare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evtalio.ziru.clientengine.ClientEngine2;
import com.evtalio.ziru.clientengine.enginemanager.sdk.onSDKResult;
import com.evtalio.ziru.manager.activityforresult.ActivityForResultManager;
import com.evtalio.ziru.manager.activityforresult.OnActivityForResult;
import com.evtalio.ziru.utils.Logger;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.bellevex.dafy.splash.view.LoadingDialog;
import com.bradenia.dafy.c2c.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.SocializeUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * 友盟分享
 */

public class ShareController implements WXEntryActivity.OnWechatShareListener, OnActivityForResult {
    /**
     * 微信朋友圈
     */
    public final static String STR_WECHAT = "wechat";
    /**
     * 微信朋友
     */
    public final static String STR_WECHAT_FRIEND = "wechatFriend";
    /**
     * QQ
     */
    public final static String STR_QQ = "qq";
    /**
     * QQ空间
     */
    public final static String STR_QQ_ZONE = "qqZone";
    /**
     * Replaced whenever getInstance is called with a different activity, and each new instance is
     * registered with WXEntryActivity.
     */
    private static ShareController instance;

    /***
     * 友盟分享需要一直持有activity
     */
    private static Activity mActivity;

    /**
     * Built for mActivity in getInstance and reused by every share on that controller; each share
     * call sets the media and the callback again.
     */
    private static ShareAction shareAction;
    /**
     * The request in progress. parseBean sets it, the listeners fill it in, and the task posted by
     * callBackFunction sets it back to null; a listener that finds it null creates an empty one.
     */
    private ShareBean shareBean;
    /**
     * 标志分享本地图片
     */
    private boolean isImageShare = false;
    /**native回调给JS*/
    private String strCallbackFunctionName;
    /**
     * Main-thread handler, so dialog work and the JS result run on the UI thread whichever thread
     * the call or the SDK callback comes from.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private ClientEngine2 mClientEngine2;
    private onSDKResult onSDKResult;
    private LoadingDialog dialog;
    /**
     * Local image decoded by shareImage; the Umeng result and error callbacks recycle it.
     */
    private Bitmap mBitmap;

    private ShareController() {
    }

    /**
     * 获取单列
     *
     * @param activity
     * @return 单例
     */
    public synchronized static ShareController getInstance(Activity activity) {
        // A first call, or a call with another activity, builds a fresh controller and a fresh
        // ShareAction. A repeated call with the same activity returns the existing controller
        // together with any pending share state.
        if (instance == null || !activity.equals(mActivity)) {
            instance = new ShareController();
            // Passes the new instance to WXEntryActivity as its WeChat share listener.
            WXEntryActivity.setOnWechatShareListener(instance);
            mActivity = activity;
            shareAction = new ShareAction(mActivity);
        }
        return instance;
    }

    /**
     * Starts a link share. If there is no shareUrl, the caller gets nCode "1" at once. Otherwise a
     * UMWeb with the title, the description and an optional thumbnail goes to the ShareAction, and
     * the code either shares straight to the first listed platform or opens a panel with every
     * listed platform. A direct request with an empty platform list throws from get(0).
     */
    public void share(final String strCallbackFunctionName, String strJson, onSDKResult onSDKResult, ClientEngine2 clientEngine2) {
        // The two request codes registered here are the ones ActivityForResultManager passes on to
        // onActivityResult.
        ActivityForResultManager.getInstance().addListener(10103, this);
        ActivityForResultManager.getInstance().addListener(10104, this);
        // Builds the dialog on the main thread, whatever thread share runs on.
        handler.post(new Runnable() {
            @Override
            public void run() {
                dialog = new LoadingDialog(mActivity);
            }
        });

        this.mClientEngine2 = clientEngine2;
        this.onSDKResult = onSDKResult;
        this.strCallbackFunctionName = strCallbackFunctionName;
        // parseBean also stores the bean in the shareBean field; this local variable shadows that
        // field, and the listeners later read the field.
        ShareBean shareBean = parseBean(strJson);
        if (shareBean == null) {
            // org.json drops keys put with a null value, so this result carries only nCode "1".
            callBackFunction(null, "1", null);
        } else {
            UMWeb web = new UMWeb(shareBean.getShareUrl());
            web.setTitle(shareBean.getShareTitle()); //标题
            web.setDescription(shareBean.getShareDes()); //描述
            //分享图片
            if (!TextUtils.isEmpty(shareBean.getShareImage())) {
                // returnBitmap downloads the thumbnail on the calling thread; if the download
                // fails, UMImage is given a null bitmap.
                web.setThumb(new UMImage(mActivity, returnBitmap(shareBean.getShareImage())));
            }
            shareAction.withMedia(web);
            shareAction.setCallback(umShareListener);
            if (shareBean.isDirect()) {//直接分享

                // Only the first platform is used: for example, sharePlatforms ["qq","wechat"]
                // shares straight to QQ.
                shareAction.setPlatform(shareBean.getSharePlatforms().get(0));
                shareAction.share();
            } else {
                // The list is copied into an array of the same size because setDisplayList takes
                // an array of platforms.
                SHARE_MEDIA[] shareMedias = new SHARE_MEDIA[shareBean.getSharePlatforms().size()];
                shareBean.getSharePlatforms().toArray(shareMedias);
                shareAction.setDisplayList(shareMedias);
                shareAction.open();
            }
        }
    }

    /**
     * 分享图片
     *
     * @param strCallbackFunctionName
     * @param imagePath               图片本地地址
     * @param onSDKResult
     */
    public void shareImage(final String strCallbackFunctionName, String imagePath, onSDKResult onSDKResult, ClientEngine2 clientEngine2) {
        ActivityForResultManager.getInstance().addListener(10103, this);
        ActivityForResultManager.getInstance().addListener(10104, this);
        this.mClientEngine2 = clientEngine2;
        this.onSDKResult = onSDKResult;
        this.strCallbackFunctionName = strCallbackFunctionName;
        // decodeFile returns null for a path it cannot read or decode, and the panel still opens
        // with that null bitmap.
        mBitmap = BitmapFactory.decodeFile(imagePath);
        UMImage image = new UMImage(mActivity, mBitmap);
        //分享面板只需要这四个平台
        shareAction.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
        shareAction.withMedia(image);
        //监听
        shareAction.setCallback(umShareListener);
        //开启分享
        shareAction.open();
        // Lets onError tell an image share from a link share; onResult, onError and onCancel each
        // clear it.
        isImageShare = true;
    }

    //-----------------------------------私有方法------------------------------------------------

    /**
     * 解析 ShareBean，同时保存到当前的 shareBean
     *
     * @param strJson
     * @return 缺少分享链接时返回 null
     */
    private ShareBean parseBean(String strJson) {
        // Returns null for an empty string, or for a missing or empty shareUrl; in that second
        // case the shareBean field has already been replaced by a fresh bean.
        ShareBean bean = null;
        if (!TextUtils.isEmpty(strJson)) {
            shareBean = new ShareBean();
            JSONObject jsonObject = JSON.parseObject(strJson);
            //分享链接
            if (jsonObject.containsKey("shareUrl") && hasValue(jsonObject.getString("shareUrl"))) {
                shareBean.setShareUrl(jsonObject.getString("shareUrl"));
            } else {
                return null;
            }
            //缩略图
            if (jsonObject.containsKey("shareImage") && hasValue(jsonObject.getString("shareImage"))) {
                shareBean.setShareImage(jsonObject.getString("shareImage"));
            }
            // Defaults to a panel share; only an nIsDirect value of "1" selects a direct share.
            shareBean.setDirect(false);
            //是否直接分享
            if (jsonObject.containsKey("nIsDirect") && hasValue(jsonObject.getString("nIsDirect"))) {
                String isDirect = jsonObject.getString("nIsDirect");
                if ("1".equals(isDirect)) {
                    shareBean.setDirect(true);
                } else {
                    shareBean.setDirect(false);
                }
            }
            //strJob
            if (jsonObject.containsKey("strJob") && hasValue(jsonObject.getString("strJob"))) {
                shareBean.setStrJob(jsonObject.getString("strJob"));
            }
            //shareDes
            if (jsonObject.containsKey("shareDes") && hasValue(jsonObject.getString("shareDes"))) {
                shareBean.setShareDes(jsonObject.getString("shareDes"));
            }

            //shareTitle
            if (jsonObject.containsKey("shareTitle") && hasValue(jsonObject.getString("shareTitle"))) {
                shareBean.setShareTitle(jsonObject.getString("shareTitle"));
            }

            //分享的平台
            if (jsonObject.containsKey("sharePlatforms") && hasValue(jsonObject.getString("sharePlatforms"))) {
                JSONArray originalShareTypes = jsonObject.getJSONArray("sharePlatforms");
                ArrayList<SHARE_MEDIA> shareTypes = new ArrayList<>();
                for (int i = 0; i < originalShareTypes.size(); i++) {
                    // Each entry is cast to String, so a non-string entry throws. "wechat" maps to
                    // WEIXIN_CIRCLE and "wechatFriend" maps to WEIXIN; sina, message, email, link
                    // and unknown names are dropped. For example, ["wechat","sina"] gives
                    // [WEIXIN_CIRCLE].
                    switch ((String) originalShareTypes.get(i)) {
                        case STR_WECHAT:
                            shareTypes.add(SHARE_MEDIA.WEIXIN_CIRCLE);
                            break;
                        case STR_WECHAT_FRIEND:
                            shareTypes.add(SHARE_MEDIA.WEIXIN);
                            break;
                        case STR_QQ:
                            shareTypes.add(SHARE_MEDIA.QQ);
                            break;
                        case STR_QQ_ZONE:
                            shareTypes.add(SHARE_MEDIA.QZONE);
                            break;
                        case "sina":
                            break;
                        case "message":
                            break;
                        case "email":
                            break;
                        case "link":
                            break;
                    }
                }
                shareBean.setSharePlatforms(shareTypes);
            } else {//如果 分享的平台为空的话  显示全部
                // With no platform list, all four supported platforms are offered, in the same
                // order as the image-share panel.
                ArrayList<SHARE_MEDIA> shareTypes = new ArrayList<>();
                shareTypes.add(SHARE_MEDIA.WEIXIN);
                shareTypes.add(SHARE_MEDIA.WEIXIN_CIRCLE);
                shareTypes.add(SHARE_MEDIA.QQ);
                shareTypes.add(SHARE_MEDIA.QZONE);
                shareBean.setSharePlatforms(shareTypes);
            }
            bean = shareBean;
        }
        return bean;
    }

    /**
     * 判断分享的值是否存在
     *
     * @param str
     * @return
     */
    private boolean hasValue(String str) {
        return !TextUtils.isEmpty(str);
    }

    /**
     * Passes every forwarded result to both Umeng and Tencent, so whichever SDK started the
     * activity can finish its share.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        UMShareAPI.get(mActivity).onActivityResult(requestCode, resultCode, data);
        Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);

    }

    /**
     * Only closes the dialog; none of these callbacks sends a result to JS.
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            safeCloseDialog();
        }

        @Override
        public void onError(UiError uiError) {
            safeCloseDialog();
        }

        @Override
        public void onCancel() {
            safeCloseDialog();
        }
    };

    /**
     * 友盟分享回调
     */
    UMShareListener umShareListener = new UMShareListener() {

        // Records the platform name before the outcome arrives, because onWechatShareCallback has
        // no platform of its own and reports this stored value. Platforms other than the four are
        // left unset.
        @Override
        public void onStart(SHARE_MEDIA platform) {
            if (shareBean != null) {
                switch (platform) {
                    case WEIXIN:
                        shareBean.setReturnPlatform(STR_WECHAT_FRIEND);
                        break;
                    case WEIXIN_CIRCLE:
                        shareBean.setReturnPlatform(STR_WECHAT);
                        break;
                    case QQ:
                        shareBean.setReturnPlatform(STR_QQ);
                        break;
                    case QZONE:
                        shareBean.setReturnPlatform(STR_QQ_ZONE);
                        break;
                }
            }
        }

        // Success path: nCode "0" with the platform name. If the bean was already cleared, an
        // empty one is created, and the result then has no strJob.
        @Override
        public void onResult(SHARE_MEDIA platform) {
            safeCloseDialog();
            if (shareBean == null) {
                shareBean = new ShareBean();
            }
            shareBean.setnCode("0");
            switch (platform) {
                case WEIXIN:
                    shareBean.setReturnPlatform(STR_WECHAT_FRIEND);
                    break;
                case WEIXIN_CIRCLE:
                    shareBean.setReturnPlatform(STR_WECHAT);
                    break;
                case QQ:
                    shareBean.setReturnPlatform(STR_QQ);
                    break;
                case QZONE:
                    shareBean.setReturnPlatform(STR_QQ_ZONE);
                    break;
            }
            isImageShare = false;
            callBackFunction(shareBean.getReturnPlatform(), shareBean.getnCode(), shareBean.getStrJob());
            if (mBitmap != null) {
                mBitmap.recycle();
            }

        }

        // Sorts the failure by its message text: a message containing the checked substring gives
        // "4" and anything else gives "1". String.valueOf turns a null message into "null", so
        // contains never throws.
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (mBitmap != null) {
                mBitmap.recycle();
            }
            Log.i("wwwwwwwwww", "onError");
            safeCloseDialog();

            if (shareBean == null) {

                shareBean = new ShareBean();

            }
            if (String.valueOf(t.getMessage()).contains("应用")) {
                shareBean.setnCode("4");
            } else {
                shareBean.setnCode("1");
            }
            // For code "4" on an image share, no result JSON is sent: the engine shows a notice,
            // the caller gets 400 instead, and shareBean is not cleared on this path.
            if ("4".equals(shareBean.getnCode()) && isImageShare) {
                mClientEngine2.info("未安装客户端,请选择其他方式分享");
                onSDKResult.onSDKForResult(strCallbackFunctionName, 400, null);
                isImageShare = false;
            } else {
                switch (platform) {
                    case WEIXIN:
                        shareBean.setReturnPlatform(STR_WECHAT_FRIEND);
                        break;
                    case WEIXIN_CIRCLE:
                        shareBean.setReturnPlatform(STR_WECHAT);
                        break;
                    case QQ:
                        shareBean.setReturnPlatform(STR_QQ);
                        break;
                    case QZONE:
                        shareBean.setReturnPlatform(STR_QQ_ZONE);
                        break;
                }
                ThrowableExtension.printStackTrace(t);
                isImageShare = false;
                callBackFunction(shareBean.getReturnPlatform(), shareBean.getnCode(), shareBean.getStrJob());
            }
        }

        // A cancel sends nothing to JS; it only closes the dialog.
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Log.i("wwwwwwwwww", "onCancel");
            safeCloseDialog();
            // A cancelled image share leaves no mark on the next share.
            isImageShare = false;
        }
    };

    /**
     * 返回分享结果
     *
     * @param platforms
     * @param nCode
     * @param strJob
     */
    public void callBackFunction(final String platforms, final String nCode, final String strJob) {
        safeCloseDialog();
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.d("javascript:" + strCallbackFunctionName + "('" + platforms + "','" + nCode + "','" + strJob + "')");
                    // Sent as status 200 whatever nCode is. For example, a WeChat friend success
                    // with job "a1" gives
                    // {"sharePlatforms":"wechatFriend","nCode":"0","strJob":"a1"}.
                    org.json.JSONObject jsonObject = new org.json.JSONObject();
                    jsonObject.put("sharePlatforms", platforms);
                    jsonObject.put("nCode", nCode);
                    jsonObject.put("strJob", strJob);
                    if (onSDKResult != null) {
                        onSDKResult.onSDKForResult(strCallbackFunctionName, 200, jsonObject);
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                } finally {
                    // Clearing the bean inside the posted task, after the result has been sent,
                    // makes the next share start from parseBean, and the downloaded thumbnail is
                    // released at the same point.
                    shareBean = null;
                    releaseBitmap();
                }
            }
        });
    }

    /**
     * 微信分享结果回调
     *
     * @param resp
     */
    @Override
    public void onWechatShareCallback(BaseResp resp) {
        // Null resp gives "1", ERR_OK "0", user cancel "2", and unsupported or auth denied "3".
        // Any other error code leaves nCode unchanged, which is null on a freshly created bean.
        if (shareBean == null) {
            shareBean = new ShareBean();
        }
        if (resp == null) {
            shareBean.setnCode("1");
        } else {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                    shareBean.setnCode("3");
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    shareBean.setnCode("3");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    shareBean.setnCode("2");
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    shareBean.setnCode("0");
                    break;
            }
        }
        // The platform is the one onStart stored; on a fresh bean it is null, and that key is then
        // left out of the result.
        callBackFunction(shareBean.getReturnPlatform(), shareBean.getnCode(), shareBean.getStrJob());
    }

    //----------------------------------下载分享图片，这个方法可能有点耗时，建议放进子线程中----------------------------
    private Bitmap bitmap;

    /**
     * Releases only the thumbnail from returnBitmap, not mBitmap from shareImage.
     */
    private void releaseBitmap() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
            System.gc();
        }
    }

    /**
     * Blocking download that returns null for a malformed URL, for an I/O failure, or when
     * decodeStream cannot decode the bytes. The result is also kept in bitmap so that
     * releaseBitmap can recycle it after the result is sent.
     */
    private Bitmap returnBitmap(String url) {
        bitmap = null;
        URL fileUrl;
        try {
            fileUrl = new URL(url);
        } catch (MalformedURLException e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) fileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        }
        return bitmap;
    }

    /**
     * 显示dialog
     */
    private void safeShowDialog() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (dialog == null) {
                    dialog = new LoadingDialog(mActivity);
                }
                SocializeUtils.safeShowDialog(dialog);

            }
        });
    }

    /**
     * 关闭dialog
     */
    private void safeCloseDialog() {
        // Runs on the main thread, and skips the dismiss when no dialog has been created yet, as
        // in an image share made before any link share.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                    SocializeUtils.safeCloseDialog(dialog);
                }
            }
        });
    }
}
