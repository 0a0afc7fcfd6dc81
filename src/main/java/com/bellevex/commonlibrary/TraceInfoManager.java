/*
 * Sends tracking records for page views and button clicks, each to traceHost plus its own fixed
 * path. Each method fills a Params map from the form's engine, the screen and the shared user id,
 * then fires an HTTP POST through the engine. The callback ignores the reply, so callers get no
 * result or error back. Both methods call UserInfoManager.getSharelUserId, so the shared user
 * value must be empty or numeric when they run.
 */
package com.bellevex.commonlibrary;

import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.evtalio.ziru.network.Params;
import com.evtalio.ziru.network.client.result.onHttpResult;
import com.evtalio.ziru.utils.SystemUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TraceInfoManager {
    /** Where the tracking posts go; a setting, so that a run can point it at its own server. */
    public static String traceHost = "https://mdata.example";
    private static final String PAGE_TRACE = "/clientAccessInfo.svl";
    private static final String CLICK_TRACE = "/clientAccessInfo.cdo";
    private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    /**
     * Builds the page-view record and posts it to traceHost plus PAGE_TRACE; every field is read
     * at call time, so the form must already be attached to an activity and an engine.
     */
    public static void uploadPageTraceInfo(final ZiRuForm ziRuForm,final String url,
                                           final String strTitle, final String module) {
        Params params = new Params();
        params.put("", UserInfoManager.getSharelUserId() + "");
        params.put("url", url);//地址
        params.put("strTitle", strTitle);
        params.put("strAPPVersion", SystemUtils.getSystemRelease());
        params.put("operator", "");
        // Screen size is height then width joined by an asterisk: a screen 1080 wide and 1920 high
        // gives 1920*1080.
        params.put("resolvingPower",
                SystemUtils.getScreenHeight(ziRuForm.getZRActivity()) + "*"
                        + SystemUtils.getScreenWidth(ziRuForm.getZRActivity()));
        params.put("operSystem", "android");
        params.put("params", "");
        // Security info comes from a synchronous engine SDK call; if that call throws, the stack
        // trace is printed, the key is left out and the post still goes ahead.
        try {
            params.put(
                    "clientSecurityInfo",
                    ziRuForm
                            .getClientEngine()
                            .startSynSDK(
                                    ziRuForm,
                                    "class://native.apk/com.bradenia.dafy.c2c.clientengine.ClientEngineMethods",
                                    "getSafeMessage", ""));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        params.put("strCustomData", "");
        params.put("strModule", module);
        // Version codes come from the engine's persisted data, not from the shared values.
        params.put(
                "localVersionCodes",
                ziRuForm.getClientEngine().loadData(
                        "localVersionCodes"));
        // The reply code and body are ignored, so a failed upload is silent and is not retried
        // here.
        ziRuForm.getClientEngine().raiseHttpPost(new onHttpResult() {
                                                     @Override
                                                     public void onHttpResult(int arg,
                                                                              String json) {


                                                     }
                                                 }
                , traceHost + PAGE_TRACE, params);
    }

    /**
     * Unlike the page record, this one carries the device code and a request timestamp but no
     * screen size or security info; it posts to traceHost plus CLICK_TRACE.
     */
    public static void uploadClickTraceInfo(final ZiRuForm ziRuForm,final String clickTitle, final String strTitle,
                                            final String strCurrentPage, final String strRequestUrl,final String module) {
        Params params = new Params();

        params.put("strButtonTitle", clickTitle);
        params.put("", UserInfoManager.getSharelUserId() + "");
        params.put("strTitle", strTitle);
        params.put("strCurrentPage", strCurrentPage);
        params.put("strRequestUrl", strRequestUrl);
        params.put("strAPPVersion", SystemUtils.getSystemRelease());
        params.put("strDeviceId", ziRuForm.getClientEngine().getDeviceCode());
        params.put("operSystem", "android");
        params.put("strModule", module);
        // Local device time formatted as year-month-day hour:minute:second.
        params.put("pageRequestTime",format.format(new Date()));
        params.put("localVersionCodes", ziRuForm.getClientEngine().loadData("localVersionCodes"));
        ziRuForm.getClientEngine().raiseHttpPost(new onHttpResult() {

            @Override
            public void onHttpResult(int resultCode, String response) {


            }
        }, traceHost + CLICK_TRACE, params);
    }

}
