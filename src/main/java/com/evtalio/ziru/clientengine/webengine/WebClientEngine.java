/*
 * Bridge object whose @JavascriptInterface methods let page scripts call into ClientEngine2; most
 * forward their arguments and return its result. Asynchronous calls pass a callback that builds a
 * javascript: URL calling a function on ZiRuConstants.js_callbackName, escapes each string
 * argument with jsText, and hands it to backToJs, which loads it in the web view on the UI thread.
 * The web view is either given at construction or taken lazily from ziRuForm. Transaction replies
 * can instead be queued in rtContent while isRunning is set.
 */
package com.evtalio.ziru.clientengine.webengine;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.cdoframework.cdolib.data.cdo.CDO;
import com.evtalio.ziru.ZiRuConstants;
import com.evtalio.ziru.clientengine.ClientEngine2;
import com.evtalio.ziru.clientengine.enginemanager.sdk.onSDKResult;
import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.evtalio.ziru.clientengine.view.ZiRuWebForm;
import com.evtalio.ziru.clientengine.view.webview.ZRWebView;
import com.evtalio.ziru.manager.ContactsHelper;
import com.evtalio.ziru.manager.activityforresult.OnActivityForResult;
import com.evtalio.ziru.network.client.result.onHttpResult;
import com.evtalio.ziru.network.client.result.onTransResult;
import com.evtalio.ziru.utils.Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * <p>
 * 该类为Web界面调用接口，提供给所有Web界面访问；
 * </p>
 */
public class WebClientEngine {
    private ClientEngine2 clientEngine2;
    private Activity activity;
    private ZiRuForm ziRuForm;
    private ZRWebView zrWebView;
    /**
     * While true, raiseTrans queues its reply scripts in rtContent in arrival order instead of
     * running them; this class neither sets the flag nor replays the list.
     */
    public boolean isRunning;
	public ArrayList<String> rtContent = new ArrayList<String>();
    /**
     * Leaves every field null, so setClientEngine2, setActivity and setZiRuWebForm must be called
     * before the bridge methods that use them.
     */
    public WebClientEngine(){}

    /**
     * constructor
     *
     * @param clientEngine2
     * @param ziRuForm
     * @param activity
     */
    public WebClientEngine(ClientEngine2 clientEngine2, ZiRuForm ziRuForm, Activity activity) {
        // Without a web view, backToJs takes it from ziRuForm on first use, which then has to be a
        // ZiRuWebForm.
        this.clientEngine2 = clientEngine2;
        this.ziRuForm = ziRuForm;
        this.activity = activity;
    }
    
    /**
     * constructor
     *
     * @param clientEngine2
     * @param ziRuForm
     * @param activity
     */
    public WebClientEngine(ClientEngine2 clientEngine2, ZiRuForm ziRuForm, ZRWebView zrWebView, Activity activity) {
        this.clientEngine2 = clientEngine2;
        this.ziRuForm = ziRuForm;
        this.activity = activity;
        this.zrWebView = zrWebView;
    }

 	/**
     * 返回
     *
     * @param steps
     *                <p>
     */
    @JavascriptInterface
    public void back(int steps) 
    {
        clientEngine2.back(steps);
    }

    /**
     * Text as it may stand inside a single-quoted string of a javascript: URL: backslashes, single
     * quotes, line breaks and percent signs are escaped, so the page receives the text unchanged.
     */
    public static String jsText(String text) {
        // Null stays null, so a caller concatenating the result writes the text null inside the
        // quotes.
        if (text == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\':
                case '\'':
                    out.append('\\').append(c);
                    break;
                case '\n':
                    out.append("\\n");
                    break;
                case '\r':
                    out.append("\\r");
                    break;
                // A javascript: URL is percent-decoded before it runs, so a literal % written as
                // \x25 cannot combine with the next two characters into another character.
                case '%':
                    out.append("\\x25");
                    break;
                case '\u2028':
                case '\u2029':
                    out.append(String.format("\\u%04x", (int) c));
                    break;
                default:
                    out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * 返回值给js
     */
    public void backToJs(final String script) {
        // WebView methods must be called on its UI thread, while bridge methods and result
        // callbacks can arrive on other threads, so the load is posted there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.i(script);
                    // The web view is looked up once and kept; a form that is not a ZiRuWebForm,
                    // or a missing web view, throws inside the try and the script is dropped
                    // without notice.
                    if (zrWebView == null) {
                        ZiRuWebForm webForm = (ZiRuWebForm) ziRuForm;
                        zrWebView = webForm.getZrWebView();
                    }
                    // Loading a javascript: URL runs the script in the current page without
                    // navigating away from it.
                    zrWebView.loadUrl(script);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * 删除数据
     *
     * @param key
     */
    @JavascriptInterface
    public void deleteData(String key) {
        clientEngine2.deleteData(key);
    }

    /**
     * 删除共享数据
     *
     * @param key 删除的key
     */
    @JavascriptInterface
    public void deleteSharedData(String key) {
        clientEngine2.deleteSharedData(key);
    }
    
    /**
     * 拨打电话
     *
     * @param phoneNumber 电话号码
     */
    @JavascriptInterface
    public void dial(String phoneNumber) {
        clientEngine2.dial(phoneNumber);
    }
    
    /**
     * 退出程序
     */
    @JavascriptInterface
    public void exitApp()
    {
        clientEngine2.exitApp();
    }

    /**
     * @return the activity
     */
    public Activity getActivity() {
        return activity;
    }

    /**
     * @return the clientEngine2
     */
    public ClientEngine2 getClientEngine() {
        return clientEngine2;
    }

    /**
     * 获取cookie
     *
     * @param key
     */
    @JavascriptInterface
    public String getCookie(String key) {
        return clientEngine2.getCookie(key);
    }

    /**
     * 获得设备号
     *
     * @return
     */
    @JavascriptInterface
    public String getDeviceCode() {
        return clientEngine2.getDeviceCode();
    }
    
    /**
     * 获得位置信息
     * 
     * @return
     */
    @JavascriptInterface
    public String getLocation() {
        return clientEngine2.getLocation();
    }
    
    /**
     * 获取共享数据
     *
     * @param key 保存数据的key
     * @return 数据
     */
    @JavascriptInterface
    public String getSharedData(String key) {
        return clientEngine2.getSharedData(key);
    }

    /**
     * 获得当前系统的数据
     *
     * @return
     */
    @JavascriptInterface
    public String getSystemData() {
        return clientEngine2.getSystemData();
    }

    /**
     * @return the ziRuForm
     */
    public ZiRuForm getZiRuForm() {
        return ziRuForm;
    }

    /**
     * 记录日志
     *
     * @param message
     */
    @JavascriptInterface
    public void info(String message) {
        clientEngine2.info(message);
    }
    
    /**
     * 初始化客户端数据
     *
     * @param clientData
     */
    @JavascriptInterface
    public void initClientData(String clientData) {
        clientEngine2.initClientData(clientData);
    }

    /**
     * 初始化服务主机数据
     *
     * @param servicehostData
     */
    @JavascriptInterface
    public void initServiceHostData(String servicehostData) {
        clientEngine2.initServiceHostData(servicehostData);
    }

    /**
     * 加载数据
     *
     * @param key
     *            <p>
     */
    @JavascriptInterface
    public String loadData(String key) {
        return clientEngine2.loadData(key);
    }

	/**
	 * 打开结束界面
	 * 
	 * @param url 界面地址
	 * @param urlMatch 关闭到与之匹配的界面
	 */
    @JavascriptInterface
    public void openFinishForm(String url, String title, int nOpenMode, String data, int nAnimation, String urlMatch) 
    {
        // The current form is passed along as the one that opens the new form.
        clientEngine2.openFinishForm(ziRuForm, url, title, nOpenMode, data, nAnimation, urlMatch);
    }
    
    /**
     * 打开界面
     * 
     * @param url 界面地址
     * @param title 标题
     * @param nOpenMode 打开方式
     * @param data 传给界面的数据
     * @param nAnimation 转场动画
     */
    @JavascriptInterface
    public void openForm(String url, String title, int nOpenMode, String data, int nAnimation) {
        // Forwards the same values as openFinishForm except urlMatch.
        clientEngine2.openForm(ziRuForm, url, title, nOpenMode, data, nAnimation);
    }

    /**
     * 发起Get请求
     *
     * @param url 地址
     *            <p>
     */
    @JavascriptInterface
    public void raiseHttpGet(final String callbackId, final String url, final String params) {
        clientEngine2.raiseHttpGet(new onHttpResult() {
            @Override
            public void onHttpResult(final int statusCode, final String content) {
                String script = "javascript:" + ZiRuConstants.js_callbackName + ".onHttpResult('"
                        + jsText(callbackId) + "','" + jsText(url) + "','" + statusCode + "','"
                        + jsText(content) + "','" + jsText(params) + "')";
                backToJs(script);
            }
        }, url, params);
    }

    /**
     * 发起Post请求
     *
     * @param url      网址
     * @param postBody 传递的参数
     *                 <p>
     */
    @JavascriptInterface
    public void raiseHttpPost(final String callbackId, final String url, final String postBodyType
    		, final String postBody, final String defaultValue) 
    {
        clientEngine2.raiseHttpPost(new onHttpResult() {
            @Override
            public void onHttpResult(final int statusCode, final String content) {
                // Same reply shape as the GET, but the last argument is defaultValue; postBodyType
                // and postBody are not echoed back.
                String script = "javascript:" + ZiRuConstants.js_callbackName + ".onHttpResult('"
                        + jsText(callbackId) + "','" + jsText(url) + "','" + statusCode + "','"
                        + jsText(content) + "','" + jsText(defaultValue) + "')";
                backToJs(script);
            }
        }, url , postBodyType, postBody, defaultValue);
    }

    /**
     * 获取通讯录联系人
     *
     * @param showPhoneList
     */
    @JavascriptInterface
    public void raiseSelectContact(final String callbackId, final String showPhoneList) 
    {
        clientEngine2.raiseSelectContact(new OnActivityForResult() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Unless getContactFromIntent gives exactly two entries, name and phone stay empty
                // strings, so the page still gets a reply.
                String name = "", phone = "";
                String[] contactInfo = ContactsHelper.getContactFromIntent(ziRuForm.getZRActivity(),data);
                if (contactInfo != null && contactInfo.length == 2) {
                    name = contactInfo[0];
                    phone = contactInfo[1];
                }
                String script = "javascript:" + ZiRuConstants.js_callbackName + ".onSelectContactResult('" + jsText(callbackId) + "','" + jsText(name) + "','" + jsText(phone) + "','" + jsText(showPhoneList) + "')";
                backToJs(script);
            }
        }, showPhoneList);
    }

    /**
     * 调用摄像头
     *
     * @param strCallBackJS
     * @param strText
     * @param nFlag
     */
    @JavascriptInterface
    public void raiseTakePhoto(String strCallBackJS, String strText, int nFlag, final String callbackId) {
        // getClientEngine returns the same clientEngine2 field the other methods use.
        getClientEngine().raiseTakePhoto(new onSDKResult() {
            @Override
            public void onSDKForResult(String eventActionName, int errorCode, JSONObject result_json) {
                // An errorCode of -1 sends nothing back; any other code calls the function named
                // by eventActionName with strUrl, or an empty string when it is absent or
                // unreadable, followed by the callbackId.
                if (errorCode != -1) {
                    String params = "";
                    if (result_json != null) {
                        if (!result_json.isNull("strUrl")) {
                            try {
                                params = result_json.getString("strUrl");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    String script = "javascript:" + eventActionName + "('" + jsText(params) + "','" + jsText(callbackId) + "')";
                    backToJs(script);
                }
            }
        }, ziRuForm, strCallBackJS, strText, nFlag, callbackId);
    }

    /**
     * 交易调用
     *
     * @param xml CDO or CDOList 对象的xml
     *            <p>
     */
    @JavascriptInterface
    public void raiseTrans(final String callbackId, final String xml, final String defaultValue) {
        // The request is converted to a CDO here, but the reply echoes the original xml string,
        // not the parsed object.
        CDO cdo = CDO.fromXML(xml);
        clientEngine2.raiseTrans(new onTransResult() {
            @Override
            public void onTransResult(final String response) {
                String script = "javascript:"
                        + ZiRuConstants.js_callbackName + ".onTransResult('"
                        + jsText(callbackId) + "','" + jsText(xml) + "','"
                        + jsText(response) + "','"
                        + jsText(defaultValue) + "'" + ")";
                if (isRunning) {
                    rtContent.add(script);
                } else {
                    backToJs(script);
                }
            }
        }, cdo, ziRuForm);
    }
    
    /**
     * 上传图片
     * 
     * @param url
     * @param attacheFilePath
     * @param defaultValue
     */
    @JavascriptInterface
    public void raiseUploadPhoto(final String callbackId, final String url,
    		final String attacheFilePath, final String defaultValue)
    {
    	clientEngine2.raiseUploadPhoto(new onHttpResult() {
            @Override
            public void onHttpResult(final int statusCode, final String content) {
                // Reply arguments are callbackId, url, attacheFilePath, the response body and
                // defaultValue; unlike the HTTP replies, no status code is passed.
                String script = "javascript:" + ZiRuConstants.js_callbackName + ".onUploadPhotoResult('"
                        + jsText(callbackId) + "','" + jsText(url) + "','" + jsText(attacheFilePath) + "','" + jsText(content) + "','" + jsText(defaultValue) + "')";
                backToJs(script);
            }
        }, url , attacheFilePath, defaultValue);
	}

    /**
     * 保存数据
     *
     * @param key
     * @param value
     */
    @JavascriptInterface
    public void saveData(String key, String value) {
        clientEngine2.saveData(key, value);
    }

    /**
     * @param activity the activity to set
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param clientEngine2 the clientEngine2 to set
     */
    public void setClientEngine2(ClientEngine2 clientEngine2) {
        this.clientEngine2 = clientEngine2;
    }

    /**
     * 设置cookie
     *
     * @param key
     * @param value
     */
    @JavascriptInterface
    public void setCookie(String key, String value) {
        clientEngine2.setCookie(key, value);
    }

    /**
     * 设置服务主机端用户id
     */
    @JavascriptInterface
    public void setServeceHostUserId(String userId) {
        clientEngine2.setServiceHostUserId(userId);
    }
    
    /**
     * 保存共享数据
     *
     * @param key   保存数据的key
     * @param value 数据
     */
    @JavascriptInterface
    public void setSharedData(String key, String value) {
        clientEngine2.setSharedData(key, value);
    }

    /**
     * @param ziRuForm the ziRuForm to set
     */
    public void setZiRuWebForm(ZiRuForm ziRuForm) {
        // Replacing the form does not reset a web view that backToJs has already resolved and
        // kept.
        this.ziRuForm = ziRuForm;
    }

    /**
     * 拨用SDK
     *
     * @param sdkName    回调时带回的名称
     * @param classUrl   class://地址
     * @param methodName 方法名
     * @param params     参数
     */
    @JavascriptInterface
    public void startSDK(final String sdkName, String classUrl, String methodName, String params) {
        clientEngine2.startSDK(ziRuForm, sdkName, classUrl, methodName, params, new onSDKResult() {

            @Override
            public void onSDKForResult(String actionType, int error, JSONObject sdkResult) {
                // A null result is sent as an empty string, otherwise as the escaped JSON text;
                // error is inserted as a plain number.
                String resultString = "";
                if (sdkResult != null) {
                    resultString = sdkResult.toString();
                }

                String script = "javascript:" + ZiRuConstants.js_callbackName
                        + ".onSDKResult('" + jsText(sdkName) + "','" + error + "','" + jsText(resultString) + "')";
                backToJs(script);
            }
        });
    }

    /**
     * 拨用SDK同步
     *
     * @param classUrl   class://地址
     * @param methodName 方法名
     * @param params     参数
     */
    @JavascriptInterface
    public String startSynSDK(String classUrl, String methodName, String params) {
        // Runs synchronously on the calling bridge thread and returns ClientEngine2's result
        // straight to the script, so no backToJs callback is involved.
        return clientEngine2.startSynSDK(ziRuForm, classUrl, methodName, params);
    }
}
