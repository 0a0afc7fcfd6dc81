/*
 * Reads the url field from the JSON argument, URL-decodes it as UTF-8 and passes the result to
 * UMHybrid with the form's activity and the form. Any failure, such as bad JSON or a missing url
 * key, is only printed, and the method always returns "1".
 */
package com.evtalio.umenanalytics;

import com.evtalio.ziru.clientengine.enginemanager.sdk.SDKMethodProvider;
import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * 友盟统计插件
 *
 */

public class UMAnalyticProvider extends SDKMethodProvider {
    /**
     * 友盟统计
     */
    public String umengAnalysisData(ZiRuForm ziRuForm, String strJson) {
        try {
            JSONObject jsonObjectItem = new JSONObject(strJson);
            String analysisStr = jsonObjectItem.getString("url");
            String url = URLDecoder.decode(analysisStr, "UTF-8");
            UMHybrid.getInstance(ziRuForm.getZRActivity()).execute(url, ziRuForm);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return "1";
    }
}
