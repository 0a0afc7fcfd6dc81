/*
 * Acts as the hub the app calls for networking, storage, cookies, plugin resources, native SDK
 * calls and form navigation, passing most public methods straight to one helper object. The
 * helpers are built in two stages: start or init builds the application-level ones (two HTTP
 * clients sharing one cookie jar, the caches, the plugin and toast helpers), then
 * initUIClientEngine builds the form view and SDK managers, which need an activity. initClientData
 * must run after both, since it feeds parsed configuration into the form view manager. Many
 * settings live in static fields of ZiRuConstants and BarStyles, so the build methods and
 * initClientData affect every reader of those classes, not only this instance.
 */
package com.evtalio.ziru.clientengine;

import android.app.Application;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.cdoframework.cdolib.base.Return;
import com.cdoframework.cdolib.data.cdo.CDO;
import com.evtalio.ziru.ZiRuConstants;
import com.evtalio.ziru.clientengine.enginemanager.FormUrlsManager;
import com.evtalio.ziru.clientengine.enginemanager.FormViewManager;
import com.evtalio.ziru.clientengine.enginemanager.HostWhitelist;
import com.evtalio.ziru.clientengine.enginemanager.PluginManager;
import com.evtalio.ziru.clientengine.enginemanager.barstyle.BarStyles;
import com.evtalio.ziru.clientengine.enginemanager.barstyle.StatusBarUtils;
import com.evtalio.ziru.clientengine.enginemanager.sdk.SDKClassManager;
import com.evtalio.ziru.clientengine.enginemanager.sdk.onSDKResult;
import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.evtalio.ziru.manager.EncryptedPreferences;
import com.evtalio.ziru.manager.LocationHelper;
import com.evtalio.ziru.manager.StringCache;
import com.evtalio.ziru.manager.ToastHelper;
import com.evtalio.ziru.manager.activityforresult.ActivityForResultManager;
import com.evtalio.ziru.manager.activityforresult.OnActivityForResult;
import com.evtalio.ziru.manager.cache.bean.CacheInterface;
import com.evtalio.ziru.manager.responsecache.ResponseCacheManager;
import com.evtalio.ziru.network.Params;
import com.evtalio.ziru.network.client.RequestSender;
import com.evtalio.ziru.network.client.ServiceClient;
import com.evtalio.ziru.network.client.okhttpclient.ZRParameterList;
import com.evtalio.ziru.network.client.okhttpclient.cookie.InMemoryCookieJar;
import com.evtalio.ziru.network.client.result.onHttpResult;
import com.evtalio.ziru.network.client.result.onTransResult;
import com.evtalio.ziru.network.domainretry.ServiceRetryHelper;
import com.evtalio.ziru.utils.ImageCompressUtils;
import com.evtalio.ziru.utils.Logger;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 引擎类
 */
public class ClientEngine2 {
    private FragmentActivity activity;
    private RelativeLayout fragmentcontainer;
    private Application application;
    private ServiceClient serviceClient = null;
    private RequestSender customClient = null;
    /**
     * The same jar instance is handed to both serviceClient and customClient in init, so setCookie
     * and getCookie act on the cookies both clients use.
     */
    private InMemoryCookieJar cookieJarManger;
    private StringCache shareDataManager = null;// 线程共享数据
    private EncryptedPreferences persistentDataManager = null;// 加密存储

    private PluginManager pluginManager;
    private ToastHelper systemManager;
    private FormViewManager ziRuFormViewManager;
    private SDKClassManager ziRuClassManager;
    private FormUrlsManager formUrlsManager;
    /**
     * Null unless the three-argument initUIClientEngine set it; it is passed to FormViewManager as
     * is.
     */
    private String strWebClientEngineClassName;

    /**
     * Both paths come from the app's private files directory; e.g. if getFilesDir() is /a/files,
     * BasePath becomes /a/files and zipPath /a/files/data/.
     */
    private void initFilePath() {
        ZiRuConstants.BasePath = application.getFilesDir().toString();
        ZiRuConstants.zipPath = application.getFilesDir().toString() + "/data/";
    }

    /**
     * The close is posted to the UI thread because it changes views, so callers on any thread can
     * use it; step goes unchanged to closeCurrentForm.
     */
    public void back(final int step) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ziRuFormViewManager.closeCurrentForm(step);
            }
        });
    }

    /**
     * These build methods write static fields and return this so calls can be chained; the values
     * apply globally, not just to this engine.
     */
    public ClientEngine2 buidCommonPageUrl(String value) {
        ZiRuConstants.commomPageUrl = value;
        return this;
    }

    public ClientEngine2 buidJsCallBackName(String value) {
        ZiRuConstants.js_callbackName = value;
        return this;
    }

    public ClientEngine2 buidLogDebug(boolean debug) {
        Logger.debug = debug;
        return this;
    }

    /**
     * Zero counts as "not set" and leaves the previous default color in place.
     */
    public ClientEngine2 buildStatuBarColor(int color) {
        if (color != 0) {
            BarStyles.defaultBarColor = color;
        }
        return this;
    }

    public ClientEngine2 buildStatuBarDark(int dark) {
        BarStyles.defaultDark = dark;
        return this;
    }

    public ClientEngine2 buildStatuBarEnable(int enable) {
        // Only 1 enables the bar style; any other value, such as 0 or 2, disables it.
        BarStyles.enabled = enable == 1;
        return this;
    }

    public void deleteData(String key) {
        persistentDataManager.remove(key);
    }

    public void deleteSharedData(String key) {
        shareDataManager.remove(key);
    }

    public void dial(String strUrl) {
        systemManager.dial(strUrl);
    }

    public void downLoadFile(String strID, String strUrl, onHttpResult result) {
        customClient.downloadFile(strID, strUrl, result);
    }

    /**
     * exitApp and stop need activity, which only initUIClientEngine assigns.
     */
    public void exitApp() {
        stop();
    }

    public FragmentActivity getActivity() {
        return activity;
    }

    /**
     * This getter and the class loader, resources and theme getters return the plugin's value, or
     * null before init or when the plugin has none, which lets ZiRuBaseActivity fall back to its
     * own.
     */
    public AssetManager getAssert() {
        return pluginManager != null && pluginManager.getAssets() != null ? pluginManager.getAssets() : null;
    }

    public ClassLoader getClassLoader() {
        return pluginManager != null && pluginManager.getClassLoader() != null ? pluginManager.getClassLoader() : null;
    }

    public String getCookie(String key) {
        return cookieJarManger.getCookieValue(key);
    }

    public String getDeviceCode() {
        return systemManager.getDeviceId();
    }

    public String getLocation() {
        return LocationHelper.getInstance(activity).getLocation();
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public Resources getResources() {
        return pluginManager != null && pluginManager.getResources() != null ? pluginManager.getResources() : null;
    }

    public String getSharedData(String key) {
        return shareDataManager.get(key);
    }

    public String getSystemData() {
        return systemManager.getVersionInfo();
    }

    public ToastHelper getSystemManager() {
        return systemManager;
    }

    public Resources.Theme getTheme() {
        return pluginManager != null && pluginManager.getTheme() != null ? pluginManager.getTheme() : null;
    }

    public FormViewManager getZiRuFormViewManager() {
        return ziRuFormViewManager;
    }

    public void info(String strInfoText) {
        systemManager.showToast(strInfoText);
    }

    /**
     * Must run before initUIClientEngine, which passes serviceClient and pluginManager into the
     * form view manager.
     */
    public void init(Application baseContext) {
        this.application = baseContext;
        initFilePath();

        cookieJarManger = new InMemoryCookieJar();
        serviceClient = new ServiceClient(application, cookieJarManger);
        customClient = new RequestSender(application, cookieJarManger);
        shareDataManager = new StringCache();
        persistentDataManager = new EncryptedPreferences(application);
        pluginManager = new PluginManager(application);
        systemManager = new ToastHelper(application);
    }

    /**
     * Applies a JSON configuration string key by key; most absent keys reset their setting (empty
     * root window, cleared retry data, default service URL, empty cache rules), while an absent
     * SupportOutDomain leaves the current whitelist as it was.
     */
    public void initClientData(String strData) {
        // Any exception, such as malformed JSON or a null ziRuFormViewManager when
        // initUIClientEngine has not run, is only printed; keys handled before the failure stay
        // applied and the rest are skipped.
        try {
            JSONObject jsonData = new JSONObject(strData);
            if (!jsonData.isNull("rootWindow")) {
                ZiRuConstants.rootWindow = jsonData.getString("rootWindow");
            } else {
                ZiRuConstants.rootWindow = "";
            }

            if (!jsonData.isNull("backupURL")) {
                ServiceRetryHelper.initServerRetryData(jsonData.getJSONObject("backupURL"));
            } else {
                ServiceRetryHelper.clearRetryData();
            }

            if (!jsonData.isNull("serviceUrl")) {
                ZiRuConstants.serviceUrl = jsonData.getString("serviceUrl");
            } else {
                // Same default as the field initializer in ZiRuConstants.
                ZiRuConstants.serviceUrl = "https://upgrade.service.example/handleTrans.cdo";
            }

            if (!jsonData.isNull("SupportOutDomain")) {
                //加载白名单
                HostWhitelist.setHosts(jsonData.getJSONArray("SupportOutDomain"));
            }

            if (!jsonData.isNull("urlmapping")) {
                ziRuFormViewManager.initFormUrls(jsonData.getJSONObject("urlmapping"));
            } else {
                ziRuFormViewManager.initFormUrls(null);
            }

            if (!jsonData.isNull("cacheWindowUrls")) {
                ziRuFormViewManager.loadPreloadData(jsonData.getJSONObject("cacheWindowUrls"));
            } else {
                ziRuFormViewManager.loadPreloadData(null);
            }

            if (!jsonData.isNull("preload")) {
                // Unlike the other keys, the whole configuration object is passed on, not just the
                // preload value.
                ziRuFormViewManager.loadWebFormData(jsonData);
            } else {
                ziRuFormViewManager.loadWebFormData(null);
            }
            if (!jsonData.isNull("statubar")) {
                BarStyles.loadStyles(jsonData.getJSONArray("statubar"), ziRuFormViewManager.getFormUrlsManager());
            } else {
                BarStyles.loadStyles(null, null);
            }
            if (!jsonData.isNull("CacheInterface")) {
                // The org.json array is turned back into a string so fastjson can parse it into
                // CacheInterface beans.
                ResponseCacheManager.serviceRules = JSON.parseArray(jsonData.getJSONArray("CacheInterface").toString(), CacheInterface.class);
            } else {
                ResponseCacheManager.serviceRules = new ArrayList<CacheInterface>();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initServiceHostData(String strHost) {
        serviceClient.updateConfig(strHost);
    }

    /**
     * The form view manager is built before SDKClassManager, which receives it, and the form
     * controller is unlocked last, only if every earlier step succeeded; any exception leaves
     * bSuccess false.
     */
    public boolean initUIClientEngine(FragmentActivity activity, RelativeLayout fragmentcontainer) {
        boolean bSuccess = false;
        try {
            this.activity = activity;
            this.fragmentcontainer = fragmentcontainer;
            ziRuFormViewManager = new FormViewManager(this, serviceClient, activity, this.fragmentcontainer, pluginManager, strWebClientEngineClassName);
            ziRuClassManager = new SDKClassManager(application, pluginManager, ziRuFormViewManager);
            BarStyles.barHeight = StatusBarUtils.getStatusBarHeight(activity);
            // Copied so code reading either BarStyles or ZiRuConstants sees the same measured
            // height.
            ZiRuConstants.StatuHeight = BarStyles.barHeight;
            ziRuFormViewManager.getFormController().unlock();
            bSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bSuccess;
    }

    public boolean initUIClientEngine(FragmentActivity activity, RelativeLayout fragmentcontainer, String strWebClientEngineClassName) {
        // Stored before delegating because the two-argument overload reads this field; it also
        // stays set for later calls.
        this.strWebClientEngineClassName = strWebClientEngineClassName;
        return initUIClientEngine(activity, fragmentcontainer);

    }

    public String loadData(String strKey) {
        // A missing key yields an empty string rather than null.
        return persistentDataManager.get(strKey, "");
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return ziRuFormViewManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Always reports the event as handled; 2 is passed through back to closeCurrentForm.
     */
    public boolean onBackPressed() {
        back(2);
        return true;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return ziRuFormViewManager.onKeyDown(keyCode, event);
    }

    public ZiRuForm openFinishForm(ZiRuForm fromForm, String strWindowID, String strTitle, int nOpenMode, String strData, int nAnimation, String strUrlMatch) {
        return ziRuFormViewManager.openFormAfterUrlMatch(fromForm, strWindowID, strTitle, nOpenMode, strData, nAnimation, strUrlMatch);
    }

    public ZiRuForm openForm(ZiRuForm fromForm, String strWindowID, String strTitle, int nOpenMode, String strData, int nAnimation) {
        return ziRuFormViewManager.openForm(fromForm, strWindowID, strTitle, nOpenMode, strData, nAnimation);
    }

    public void raiseHttpGet(onHttpResult result, String strUrl, String strMessage) {
        customClient.send(result, strUrl);
    }

    public void raiseHttpPost(onHttpResult result, String strUrl, Params params) {
        customClient.sendWithParams(result, strUrl, params);
    }

    public void raiseHttpPost(onHttpResult result, String strUrl, String strPostBodyType, String strPostBody, String strExParam) {
        customClient.sendRaw(result, strUrl, strPostBodyType, strPostBody);
    }

    public void raiseSelectContact(OnActivityForResult listener, String strExParam) {
        // The listener is registered under the same request code the picker is launched with,
        // before launch, so a handler is in place when the result comes back.
        ActivityForResultManager.getInstance().addListener(ActivityForResultManager.OPEN_PHONE_NYMBER, listener);
        Intent sendIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        activity.startActivityForResult(sendIntent, ActivityForResultManager.OPEN_PHONE_NYMBER);
    }

    /**
     * Packs the three photo options into a JSON string and runs them through startSDK against a
     * fixed class and method name; a JSONException is only printed, so the call still goes out
     * with whatever fields were added.
     */
    public void raiseTakePhoto(onSDKResult result, ZiRuForm form, String strCallBackJS, String strText, int nFlag, String strAttachData) {
        final String strClass = "class://native.apk/com.android.ziru.PhotoUtils";
        final String strMethodName = "startPhoto";

        JSONObject sdkParamJson = new JSONObject();
        try {
            sdkParamJson.put("strText", strText);
            sdkParamJson.put("nFlag", nFlag);
            sdkParamJson.put("strAttachData", strAttachData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        startSDK(form,strCallBackJS, strClass, strMethodName, sdkParamJson.toString(), result);
    }

    public void raiseTrans(onTransResult onTransResult, CDO cdo, ZiRuForm form) {
        serviceClient.sendTransaction(onTransResult, cdo, form);
    }

    public void raiseUploadPhoto(onHttpResult result, String strUrl, String strPath, String strPhotoInfo) {
        try {
            String strFile = strPath;
            // When strPhotoInfo is non-empty and not "undefined" it must be JSON with
            // nMaxPhotoWidth and nMaxPhotoHeight, e.g.
            // {"nMaxPhotoWidth":800,"nMaxPhotoHeight":600}, and the compressed file is uploaded in
            // place of strPath.
            if (!TextUtils.isEmpty(strPhotoInfo) && !"undefined".equals(strPhotoInfo)) {
                JSONObject param = new JSONObject(strPhotoInfo);
                strFile = ImageCompressUtils.compressImage(strPath, param.getInt("nMaxPhotoWidth"), param.getInt("nMaxPhotoHeight"));
            }
            customClient.sendFilePath(result, strUrl, strFile);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including bad JSON or a missing key, is reported as code -1 with an
            // empty body through the same callback.
            result.onHttpResult(-1, "");
        }
    }

    public void saveData(String key, String data) {
        persistentDataManager.put(key, data);
    }

    public void setCookie(String key, String value) {
        cookieJarManger.setCookie(key, value);
    }

    public void setServiceHostUserId(String strUserId) {
        serviceClient.setUserId(strUserId);
    }

    public void setSharedData(String key, String data) {
        shareDataManager.put(key, data);
    }

    /**
     * Wraps init so a failure comes back as a Return with code -1 instead of an exception.
     */
    public Return start(Application baseContext) {

        try {
            init(baseContext);
            return Return.OK;
        } catch (Exception e) {
            e.printStackTrace();
            return Return.valueOf(-1, "初始化失败");
        }
    }

    public void startSDK(ZiRuForm actForm,String callbackName, String clazz, String method, String params, onSDKResult result) {
        // ziRuClassManager exists only after initUIClientEngine has run.
        ziRuClassManager.startSDK(actForm,callbackName, clazz, method, params, result);
    }

    public String startSynSDK(ZiRuForm actForm, String clazz, String method, String params) {
        return ziRuClassManager.startSynSDK(actForm,clazz,method, params);
    }

    /**
     * Finishes the activity, then ends the whole process with exit code 0.
     */
    public void stop() {
        activity.finish();
        System.exit(0);
    }

    public void uploadFile(onHttpResult onHttpResult, String url, ZRParameterList requestBody) {
        customClient.sendWithParameterList(onHttpResult, url, requestBody);
    }

    public void uploadFile(onHttpResult onHttpResult, String url, File file) {
        customClient.sendFile(onHttpResult, url, file);
    }

    public void uploadFile(onHttpResult onHttpResult, String url, String filePath) {
        customClient.sendFilePath(onHttpResult, url, filePath);
    }

}
