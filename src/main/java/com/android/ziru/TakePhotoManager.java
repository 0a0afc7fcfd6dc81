/*
 * Runs a photo request from a web page: it takes a photo or picks one from the album, optionally
 * crops it, then either reports the local path or compresses and uploads the image and reports the
 * server's answer. Requests enter through getPhoto (JSON) or takePhoto (a digit flag), which set
 * the static flags for crop, upload, camera side and camera switch, then go to the camera, the
 * album or a choice menu. Camera and album first pass a permission chain (camera, then storage),
 * after which GalleryFinal is configured and opened together with a matching native form.
 * GalleryFinal's results come back to one shared callback, which routes them to the crop step or
 * to setImageView. Compression and upload results travel as messages to a main-thread handler,
 * which starts the upload, retries it, or calls callback to report to formResult.
 */
package com.android.ziru;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.imageload.ImageLoader;
import cn.finalteam.galleryfinal.imageload.PauseOnScrollListener;
import cn.finalteam.galleryfinal.imageload.UILImageLoader;
import cn.finalteam.galleryfinal.imageload.UILPauseOnScrollListener;
import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.finalteam.galleryfinal.photo.PhotoSelectView;
import cn.finalteam.galleryfinal.widget.LoadingDialog;

import com.alibaba.fastjson.JSON;
import com.android.ziru.utils.Util;
import com.evtalio.ziru.clientengine.ClientEngine2;
import com.evtalio.ziru.clientengine.enginemanager.sdk.onSDKResult;
import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.evtalio.ziru.manager.permission.MyOnRequestPermissionsResult;
import com.evtalio.ziru.manager.permission.PermissionListenerManager;
import com.evtalio.ziru.manager.permission.PermissionManager;
import com.evtalio.ziru.network.client.result.onHttpResult;
import com.evtalio.ziru.utils.Logger;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TakePhotoManager implements MyOnRequestPermissionsResult {

    private static final String tag = TakePhotoManager.class.getSimpleName();
    private static TakePhotoManager controller = null;
    /**
     * Static, so every instance uses the activity of the most recently constructed one for
     * dialogs, permissions and GalleryFinal.
     */
    private static Activity context = null;
    /**
     * The request JSON from getPhoto itself; callback adds result fields to it, so the page gets
     * back its own request fields plus nCode, strMsg, lUserId, strLocalURL and strRemoteURL.
     */
    private static JSONObject mJsonObject = null;
    private static String serviceUrl = null;
    /**
     * Decides whether the current form is closed with back(2) before a result is reported;
     * initData does not touch it, so it keeps its last value.
     */
    private static boolean isClosed = true;
    private static boolean isEdited = true;
    private static boolean isFrontCamera = false;
    private static boolean isEnableSwitch = true;
    private ClientEngine2 mClientEngine = null;
    /**
     * True sends the chosen image through compression and upload; false reports the local path at
     * once.
     */
    private static boolean isUpload;
    private String userId;
    private String strCallbackFunctionName;
    /**
     * Crop size and compression bounds; static and only overwritten when a request gives nMaxWidth
     * or nMaxHeight, so a value from an earlier request stays in force.
     */
    private static int maxwidth = 720;
    private static int maxheight = 1080;
    /**
     * The action to resume once permissions are granted, "openCamera" or "openPhotos", read again
     * from the permission callback.
     */
    String methodName = null;
    /**
     * Request codes handed to GalleryFinal and echoed back to the result callback, telling camera,
     * album and crop step apart.
     */
    private static final int OPEN_PHOTOS = 1;
    private static final int OPEN_CAMERA = 2;
    private static final int PHOTO_EDIT = 3;
    private static final int PHOTO_PREVIEW = 4;
    /**
     * Message what values from the compress thread and the upload listener to the handler.
     */
    private static final int COMPRESS_RESULT = 10;
    private static final int UPLOAD_SUCCESS = 5;
    /**
     * Bound to the main looper, so dialogs, forms and results run on the UI thread whichever
     * thread the compression or the upload response comes from.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPLOAD_SUCCESS:
                    if (loaddialog != null) {
                        loaddialog.dismiss(); // 隐藏
                        loaddialog = null;
                    }
                    // An empty result means a non-200 response (see upLoadImageFile); a 200 with
                    // an empty body is treated the same and retried.
                    Bundle upload = msg.getData();
                    String result = upload.getString("result");
                    String address = upload.getString("Address");
                    if (TextUtils.isEmpty(result)) {
                        retryUpload(address);
                    } else {
                        callback(result, address);
                    }
                    break;
                case COMPRESS_RESULT:
                    if (loaddialog != null) {
                        loaddialog.dismiss(); // 隐藏
                        loaddialog = null;
                    }
                    Bundle compress = msg.getData();
                    int state = compress.getInt("state");
                    String tempAddress = compress.getString("Address");
                    // Only state 100 from Util.compress leads to an upload; any other value just
                    // dismisses the spinner and nothing is reported.
                    if (state == 100) {
                        upLoadImageFile(tempAddress);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Shared by the compression spinner and the upload dialog; the handler dismisses and clears it
     * when either step finishes.
     */
    private LoadingDialog loaddialog = null;
    /**
     * Failed uploads since the last response handled by callback, which sets it back to 0.
     */
    private int retryTime = 0;
    private String strText;
    private ZiRuForm currentZiRuForm;
    onSDKResult formResult;

    /**
     * Keeps the engine and result listener, resets the request flags and builds the GalleryFinal
     * callback that all pickers share.
     */
    public TakePhotoManager(Activity activity, final ClientEngine2 clientEngine, onSDKResult formResult) {
        context = activity;
        mClientEngine = clientEngine;
        this.formResult = formResult;
        initData();
        //结果回调
        callback = new GalleryFinal.OnHanlderResultCallback() {
            @Override
            public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
                // Without crop, only the first photo of the list is passed on, for example the
                // first of several picked in openPhotosMutiles.
                switch (requestCode) {
                    case OPEN_PHOTOS:
                        if (isEdited) {   //如果支持裁剪，跳到裁剪界面
                            openPhotoEdit(resultList, PHOTO_EDIT);
                        } else {  //直接上传返回路径
                            PhotoInfo info = resultList.get(0);
                            setImageView(info.getPhotoPath());
                        }
                        break;
                    case OPEN_CAMERA:
                        if (isEdited) {  //如果支持裁剪，跳到裁剪界面
                            openPhotoEdit(resultList, PHOTO_EDIT);
                        } else { //直接上传返回路径
                            PhotoInfo info = resultList.get(0);
                            setImageView(info.getPhotoPath());
                        }
                        break;
                    // Results of the crop step always end at setImageView, since cropping is then
                    // done.
                    case PHOTO_EDIT:
                        PhotoInfo info = resultList.get(0);
                        setImageView(info.getPhotoPath());
                        break;
                    default:
                        break;
                }
            }

            // Shows the error, then closes the form one second later through the main-thread
            // handler.
            @Override
            public void onHanlderFailure(int requestCode, String errorMsg) {
                //启动表单失败处理
                clientEngine.info(errorMsg);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clientEngine.back(2);
                    }
                }, 1000);

            }

            // Cancelling a picker closes the form at once and reports nothing to formResult.
            @Override
            public void onHandlerCancle(int requestCode, String errorMsg) {
                clientEngine.back(2);
            }
        };

    }

    /**
     * Resets only the request flags; isClosed, crop size, server URL and mJsonObject are static
     * fields left as they are.
     */
    private void initData() {
        isEdited = false;
        isUpload = false;
        isEnableSwitch = true;
        isFrontCamera = false;
    }

    /**
     * 上传之后的回调
     *
     * @param strResult
     * @param tempAddress 压缩后的图片路径
     */
    private void callback(String strResult, String tempAddress) {
        // A response reached here, so the retry count starts again for the next upload.
        retryTime = 0;
        String imageUrl = null;
        try {
            // imageUrl is read before nCode and strMsg; if either of those is missing, get throws,
            // the catch logs it, and the URL already read is still used.
            if (!TextUtils.isEmpty(strResult)) {
                JSONObject result = new JSONObject(strResult);
                if (!result.isNull("url")) {
                    imageUrl = result.getString("url");
                }
                mJsonObject.put("nCode", result.get("nCode"));
                mJsonObject.put("strMsg", result.get("strMsg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mJsonObject.put("lUserId", userId);
            // isClosed is set by each getPhoto from nIsClosed (1 unless the page gives 0).
            if (isClosed) {
                currentZiRuForm.getClientEngine().back(2);
            }
            // Status follows the URL only: 200 when the server gave a url, otherwise 400 with an
            // empty strRemoteURL, even if nCode was copied.
            if (!TextUtils.isEmpty(imageUrl)) {
                mJsonObject.put("strLocalURL", tempAddress);
                mJsonObject.put("strRemoteURL", imageUrl);
                formResult.onSDKForResult(strCallbackFunctionName, 200, mJsonObject);
            } else {
                mJsonObject.put("strLocalURL", tempAddress);
                mJsonObject.put("strRemoteURL", "");
                formResult.onSDKForResult(strCallbackFunctionName, 400, mJsonObject);
            }
        } catch (JSONException e) {
            // If a put fails, 400 is reported and the form is closed whatever isClosed says.
            e.printStackTrace();
            formResult.onSDKForResult(strCallbackFunctionName, 400, mJsonObject);
            currentZiRuForm.getClientEngine().back(2);
        }

    }

    /**
     * 照相
     *
     * @param strCallbackFunctionName
     * @param strText
     * @param nFlag
     */
    public void takePhoto(String strCallbackFunctionName, String strText, int nFlag, String strAttachData) {
        this.strCallbackFunctionName = strCallbackFunctionName;
        this.strText = strText;
        //从左往右：是否拍照===>是否允许切换摄像头===>是否前置摄像头===>是否相册===>是否裁剪
        // Five digits; a flag that starts with 0 (album) arrives with four.
        String strFlag = (nFlag >= 1000 && nFlag < 10000 ? "0" : "") + nFlag;
        try {
            // nFlag is read as its decimal digits, left to right: camera, switch, front camera,
            // album, crop. For example 11011 gives nc=1, nw=1, nt=0, np=1, crop=1, which shows the
            // menu with switching, rear camera and cropping. Four digits get their leading 0 back;
            // fewer makes substring throw, and the catch shows the menu. Digits after the fourth are all read
            // as the crop flag, so 110111 gives "11", which is not 1, so there is no crop.
            int nc = Integer.parseInt(strFlag.substring(0, 1));
            int nw = Integer.parseInt(strFlag.substring(1, 2));
            int nt = Integer.parseInt(strFlag.substring(2, 3));
            int np = Integer.parseInt(strFlag.substring(3, 4));
            // Set before the branch, so the crop choice also holds when the menu is shown.
            isEdited = Integer.parseInt(strFlag.substring(4)) == 1;
            // nc=0 with np=0, for example 1001 read as 01001, matches no branch and opens nothing.
            if (nc == 0 && np == 1) {   //相册
                openPhotos();
            } else if (nc == 1 && np == 0) { //  拍照
                // Camera side and switch are set only where the camera may open; the album-only
                // branch leaves them as the last request set them.
                isFrontCamera = nt != 0;
                isEnableSwitch = nw != 0;
                openCamera();
            } else if (nc == 1 && np == 1) {  //弹框
                isFrontCamera = nt != 0;
                isEnableSwitch = nw != 0;

                showMenuWindow(strText);
            }
        } catch (Exception e) {
            // strText, the page's text, is the menu title and later the form title.
            showMenuWindow(strText);
        }
    }

    /**
     * 上传头像选择 new
     *
     * @param requestcode
     * @param strJSON
     * @param callback
     */
    public void getPhoto(String requestcode, String strJSON, onSDKResult callback) {
        try {
            //保存JS回调函数
            strCallbackFunctionName = requestcode;
            formResult = callback;
            //获取数据，将JSON字符串封装成JSON对象，便于解析
            if (!TextUtils.isEmpty(strJSON)) {
                JSONObject jsonObject = new JSONObject(strJSON);
                // nType 0 opens the camera, 1 the album, 2 the choice menu; any other value opens
                // nothing.
                int type = 2;   //默认弹框提示：是拍照还是相册图片
                if (!jsonObject.isNull("nType")) {
                    // Values are read as strings and parsed, so both "1" and 1 work; a non-number
                    // throws NumberFormatException into the catch.
                    type = Integer.parseInt(jsonObject.getString("nType"));
                }
                int nIsNeedEdit = 1;
                if (!jsonObject.isNull("nIsNeedEdit")) {
                    nIsNeedEdit = Integer.parseInt(jsonObject.getString("nIsNeedEdit"));
                }
                int nCameraMode = 1;
                if (!jsonObject.isNull("nCameraMode")) {
                    nCameraMode = Integer.parseInt(jsonObject.getString("nCameraMode"));
                }
                int nIsUpload = 0;
                if (!jsonObject.isNull("nIsUpload")) {
                    nIsUpload = Integer.parseInt(jsonObject.getString("nIsUpload"));
                }
                int nIsSwitch = 1;
                if (!jsonObject.isNull("nIsSwitch")) {
                    nIsSwitch = Integer.valueOf(jsonObject.getString("nIsSwitch"));
                }
                int nIsClosed = 1;
                if (!jsonObject.isNull("nIsClosed")) {
                    nIsClosed = Integer.valueOf(jsonObject.getString("nIsClosed"));
                }
                // getString throws when strTitle, strServerURL or lUserId is missing, which ends
                // in the catch with nothing opened and nothing reported.
                String title = jsonObject.getString("strTitle");
                serviceUrl = jsonObject.getString("strServerURL");
                userId = jsonObject.getString("lUserId");
                // An empty value is skipped like a missing one, keeping the previous size (720 by
                // 1080 at first).
                if (!jsonObject.isNull("nMaxHeight") && !TextUtils.isEmpty(jsonObject.getString("nMaxHeight"))) {
                    maxheight = Integer.valueOf(jsonObject.getString("nMaxHeight"));
                }
                if (!jsonObject.isNull("nMaxWidth") && !TextUtils.isEmpty(jsonObject.getString("nMaxWidth"))) {
                    maxwidth = Integer.valueOf(jsonObject.getString("nMaxWidth"));
                }
                // Kept so callback can add the result fields to the request and send it back.
                mJsonObject = jsonObject;
                //--------------------------------------多余参数都可以在这里设置操作-----------------------------------------------------
                isEdited = nIsNeedEdit != 0;  //0 不需要编辑就直接返回（不裁剪）
                isClosed = nIsClosed != 0;  //0 选择图片完成后，设置不关闭当前界面
                // Each request sets these flags both ways, so none carries over from an earlier one.
                isUpload = 1 == nIsUpload;  //需要上传图片
                // nCameraMode 0 selects the front camera; any other value, and the default 1,
                // selects the rear.
                isFrontCamera = nCameraMode == 0; //前置摄像头
                isEnableSwitch = nIsSwitch != 0; //不支持切换前置摄像头
                switch (type) {
                    case 0:
                        openCamera();
                        break;
                    case 1:
                        openPhotos();
                        break;
                    case 2:
                        showMenuWindow(title);
                        break;
                    default:
                        break;

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示点选对话框，根据用户选择显示拍照或者相册选择
     */
    public void showMenuWindow(String title) {
        // Every choice dismisses the dialog afterwards; camera and album go through the same
        // permission chain as direct calls.
        MenuDialog menuDialog = new MenuDialog(context, title, new MenuDialog.MenuClickListener() {
            @Override
            public void onclick(Dialog dialog, int code) {
                switch (code) {
                    case MenuDialog.CLICK_CAMERA:
                        // 打开相机
                        openCamera();
                        break;
                    case MenuDialog.CLICK_PHOTO:
                        // 打开相册
                        openPhotos();
                        break;
                    case MenuDialog.CLICK_CANCEL:
                        // Cancel is reported as -1 with null data.
                        formResult.onSDKForResult(strCallbackFunctionName, -1, null);
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        });
        menuDialog.show();
    }

    /**
     * Needs CAMERA and then WRITE_EXTERNAL_STORAGE; startCamera runs once both are granted.
     */
    public void openCamera() {
        startPermission("openCamera", Manifest.permission.CAMERA);
    }

    private void startCamera() {
        // GalleryFinal is initialised again on each call, so this request's crop, camera side and
        // switch flags take effect.
        ThemeConfig themeConfig = ThemeConfig.ORANGE;
        FunctionConfig.Builder functionConfigBuilder = new FunctionConfig.Builder();
        ImageLoader imageLoader = new UILImageLoader();
        PauseOnScrollListener pauseOnScrollListener = new UILPauseOnScrollListener(context, false, true);

        // Crop is forced and square, with output size maxwidth by maxheight; editing beyond the
        // crop is off.
        if (isEdited) { //默认不裁剪
            functionConfigBuilder.setCropSquare(true);
            functionConfigBuilder.setForceCrop(true);
            functionConfigBuilder.setEnableCrop(true);
            functionConfigBuilder.setForceCropEdit(false);
            functionConfigBuilder.setCropWidth(maxwidth);
            functionConfigBuilder.setCropHeight(maxheight);
        }

        // Only set when true, so otherwise the builder's own default applies.
        if (isFrontCamera) {  //默认false
            functionConfigBuilder.setFrontCamera(true);
        }

        if (isEnableSwitch) {  //默认true
            functionConfigBuilder.setEnableCameraSwitch(true);
        } else {
            functionConfigBuilder.setEnableCameraSwitch(false);
        }

        FunctionConfig functionConfig = functionConfigBuilder.build();
        CoreConfig coreConfig = new CoreConfig.Builder(context, imageLoader, themeConfig)
                .setFunctionConfig(functionConfig)
                .setPauseOnScrollListener(pauseOnScrollListener)
                .build();
        GalleryFinal.init(coreConfig);
        // When the camera opens, the native camera form is opened on the main thread with strText
        // as title and the crop flag as the text "true" or "false"; it becomes currentZiRuForm,
        // which later closes and uploads go through.
        boolean flag = GalleryFinal.openCamera(OPEN_CAMERA, callback);
        if (flag) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    currentZiRuForm = mClientEngine.openForm(null, "form://native.apk/com.android.ziru.form.ZRCameraForm", strText, 0, isEdited + "", 1);
                }
            });
        } else {
            mClientEngine.info("拍照初始化异常!");
        }

    }


    /**
     * 跳转到相册
     */
    public void openPhotos() {
        // The album needs only storage permission, which leads straight to startPhotos.
        Logger.d("TakePhotoManager", "openPhotos");
        startPermission("openPhotos", Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void startPhotos() {
        // Same crop settings as the camera but a dark theme; this path also initialises Universal
        // Image Loader, which the camera path does not.
        ThemeConfig themeConfig = ThemeConfig.DARK;
        FunctionConfig.Builder functionConfigBuilder = new FunctionConfig.Builder();
        ImageLoader imageLoader = new UILImageLoader();
        PauseOnScrollListener pauseOnScrollListener = new UILPauseOnScrollListener(context, false, true);

        if (isEdited) {
            functionConfigBuilder.setCropSquare(true);
            functionConfigBuilder.setForceCrop(true);
            functionConfigBuilder.setCropWidth(maxwidth);
            functionConfigBuilder.setCropHeight(maxheight);
            functionConfigBuilder.setEnableCrop(true);
            functionConfigBuilder.setForceCropEdit(false);
        }

        FunctionConfig functionConfig = functionConfigBuilder.build();
        CoreConfig coreConfig = new CoreConfig.Builder(context, imageLoader, themeConfig)
                .setFunctionConfig(functionConfig)
                .setNoAnimcation(false)
                .setPauseOnScrollListener(pauseOnScrollListener)
                .build();
        GalleryFinal.init(coreConfig);
        initImageLoader(context);
        // Single-select album; its result comes back under OPEN_PHOTOS and the album form becomes
        // currentZiRuForm.
        boolean flag = GalleryFinal.openGalleryViewSingle(OPEN_PHOTOS, functionConfig, callback);
        if (flag) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    currentZiRuForm = mClientEngine.openForm(null, "form://native.apk/com.android.ziru.form.ZRPhotoSelectForm", strText, 0, isEdited + "", 1);
                }
            });
        } else {
            mClientEngine.info("获取相册图片初始化异常!");
        }
    }

    /**
     * 初始化Universal Image Loader
     */
    private void initImageLoader(Context context) {
        // Thread priority NORM_PRIORITY - 2 is 3 on Java's 1 to 10 scale, below the UI thread's,
        // and the disk cache is 50 * 1024 * 1024 = 52,428,800 bytes.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        //线程优先级
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        //缓存文件名称
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        //缓存池容量
        config.diskCacheSize(50 * 1024 * 1024);
        // LIFO loads the most recently requested images first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        //日志
        config.writeDebugLogs();
        // Sets up the global Universal Image Loader instance with this configuration.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config.build());
    }

    /**
     * 相册多张
     *
     * @param strCallbackFunctionName
     * @param id
     * @param isUpload
     */

    public void openPhotosMutiles(String strCallbackFunctionName, String id, boolean isUpload) {
        Logger.d("TakePhotoManager", "openPhotosMutiles");
        this.strText = id;
        // Sets the static upload flag directly; the crop flag is whatever the last request left.
        TakePhotoManager.isUpload = isUpload;
        ThemeConfig themeConfig = ThemeConfig.ORANGE;
        FunctionConfig.Builder functionConfigBuilder = new FunctionConfig.Builder();
        ImageLoader imageLoader = new UILImageLoader();
        PauseOnScrollListener pauseOnScrollListener = new UILPauseOnScrollListener(context, false, true);
        // The limit of 8 selected photos is set only inside the crop branch, along with the crop
        // settings.
        if (isEdited) {   //为true可以裁剪
            functionConfigBuilder.setCropSquare(true);   //是否裁剪成正方形
            functionConfigBuilder.setEnableCrop(true);   //是否开启裁剪功能
            functionConfigBuilder.setForceCropEdit(false); //开启裁剪，关闭编辑
            functionConfigBuilder.setForceCrop(true);
            //多选张数
            functionConfigBuilder.setMutiSelectMaxSize(8);
            functionConfigBuilder.setCropWidth(maxwidth);  //宽
            functionConfigBuilder.setCropHeight(maxheight);   //高

        }
        FunctionConfig functionConfig = functionConfigBuilder.build();
        CoreConfig coreConfig = new CoreConfig.Builder(context, imageLoader, themeConfig)
                .setFunctionConfig(functionConfig)
                .setNoAnimcation(false)
                .setPauseOnScrollListener(pauseOnScrollListener)
                .build();
        GalleryFinal.init(coreConfig);  //初始化

        // Results come back under OPEN_PHOTOS to the shared callback, the same as a single pick.
        boolean flag = GalleryFinal.openGalleryViewMuti(OPEN_PHOTOS, functionConfig, callback);  //跳转到相册
        if (flag) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Instead of a native form, a PhotoSelectView is created on the main thread,
                    // and currentZiRuForm is not changed.
                    new PhotoSelectView(context);
                }
            });
        }
    }


    private GalleryFinal.OnHanlderResultCallback callback;

    private void openPhotoEdit(final List<PhotoInfo> resultList, int requestCode) {
        // Opens GalleryFinal's crop view, which reports under PHOTO_EDIT.
        boolean flag = GalleryFinal.openViewEdit(PHOTO_EDIT, callback);
        if (flag) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The crop form gets the photo list as fastjson text with the crop flag
                    // appended; this runs only with crop on, so the text ends in "true", as in
                    // [{...}]true.
                    String strPhotoList = JSON.toJSON(resultList).toString();
                    currentZiRuForm = mClientEngine.openForm(null, "form://native.apk/com.android.ziru.form.ZRPhotoCropForm", strText, 1, strPhotoList + isEdited, 1);
                }
            });
        }

    }

    /**
     * 这里要判断需不需要上传，需要就上传，不需要直接返回
     *
     * @param imageUri
     */
    private void setImageView(String imageUri) {
        Logger.d("TakePhotoManager", "setImageView");
        // Without upload, strUrl with the local path is reported with 200 right away, after
        // closing the form when isClosed.
        if (!isUpload) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("strUrl", imageUri);  //返回图片的本地地址
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (isClosed) {  //是否关闭界面
                currentZiRuForm.getClientEngine().back(2);
            }
            formResult.onSDKForResult(strCallbackFunctionName, 200, jsonObject);  //直接返回数据
        } else {
            //需要压缩图片
            final String path = imageUri;
            // Keeps the directory with its slash: /sdcard/DCIM/a.jpg gives /sdcard/DCIM/ and the
            // cache folder /sdcard/DCIM/imageCache; a path with no slash gives 0 and a relative
            // imageCache.
            String tempPath = path.substring(0, path.lastIndexOf("/") + 1);
            String address = tempPath + "imageCache";
            File file = new File(address);
            if (!file.exists()) {
                file.mkdir();
            }
            // 临时保存文件
            long time = System.currentTimeMillis();
            // The file name is userId followed by the millisecond time, with no separator, under
            // the cache folder.
            final String tempAddress = address + "/" + userId + time + ".png";
            loaddialog = new LoadingDialog(context, "");
            loaddialog.setTextViewInVisible();
            loaddialog.setAlpha(0.4f);
            loaddialog.show();
            Logger.d("TakePhotoManager", "loaddialog==========");
            // Compression runs on a plain thread; its state and output path go back to the handler
            // as COMPRESS_RESULT.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    int state = Util.compress(path, tempAddress, maxwidth, maxheight);
                    Logger.d("TakePhotoManager", "state==========" + state);
                    Message message = new Message();
                    Bundle bundle = message.getData();
                    bundle.putInt("state", state);
                    bundle.putString("Address", tempAddress);  //压缩后的图片路径
                    message.what = COMPRESS_RESULT;
                    handler.sendMessage(message);
                }
            }.start();
        }
    }

    private void startPermission(String method, String strPermission) {
        methodName = method;
        // A granted CAMERA recurses to check storage, and a granted storage runs the saved action;
        // a missing one registers this object under that permission's request code and asks for
        // it, with the answer coming to onRequestPermissionsResult.
        if (PermissionManager.getInstance(context).getGrantedInfo(strPermission)) {
            if (Manifest.permission.CAMERA.equals(strPermission)) {
                startPermission(methodName, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(strPermission)) {
                handleEvent(method);
            }
        } else {
            PermissionListenerManager.getInstance().addPermission(PermissionManager.requestCode.get(strPermission), this);
            PermissionManager.getInstance(context).execute(context, strPermission, PermissionManager.requestCode.get(strPermission));
        }
    }

    private void handleEvent(String method) {
        if ("openPhotos".equals(method)) {
            startPhotos();
        } else if ("openCamera".equals(method)) {
            startCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is read; a granted camera continues to the storage check
        // with methodName, a granted storage runs it, and a denial shows a message while
        // formResult hears nothing.
        if (requestCode == PermissionManager.requestCode.get(Manifest.permission.CAMERA) && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startPermission(methodName, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                mClientEngine.info("请确认相机权限打开");
            }
        } else if (requestCode == PermissionManager.requestCode.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                handleEvent(methodName);
            } else {
                mClientEngine.info("请开启手机存储权限");
            }
        }
    }

    protected void showPopupWindow() {
        // The upload dialog, with text shown, replaces the compression spinner the handler has
        // just cleared.
        loaddialog = new LoadingDialog(context, "正在上传中...");
        loaddialog.show();
    }

    private void upLoadImageFile(String tempAddress) {
        // The message carries the compressed path before the request is sent, so the listener only
        // adds result: the body on 200, an empty string otherwise.
        showPopupWindow();
        File file = new File(tempAddress);
        final Message message = new Message();
        message.what = UPLOAD_SUCCESS;   //上传结果
        final Bundle bundle = message.getData();
        bundle.putString("Address", tempAddress);
        // Uses the engine of the current form, so a form must have been opened before an upload
        // starts.
        currentZiRuForm.getClientEngine().uploadFile(new onHttpResult() {
            @Override
            public void onHttpResult(int responseCode, String strResponse) {
                if (responseCode == 200) {
                    bundle.putString("result", strResponse);
                    handler.sendMessage(message);
                } else {
                    bundle.putString("result", "");
                    handler.sendMessage(message);
                }
            }
        }, serviceUrl, file);
    }

    /**
     * 上传失败后重新上传
     *
     * @param address
     */
    private void retryUpload(String address) {
        // retryTime 0, 1 and 2 upload again, so up to three more attempts follow the first; the
        // fourth failure finds 3, closes when isClosed and reports 400 with null data.
        if (retryTime < 3) {
            upLoadImageFile(address);
            Log.e("Upload image upload", retryTime + "");
        } else {
            if (isClosed) {
                currentZiRuForm.getClientEngine().back(2);
            }
            formResult.onSDKForResult(strCallbackFunctionName, 400, null);
        }
        // The count rises in both branches, and only callback sets it back to 0.
        retryTime++;
    }


}
