/*
 * Builds the Android view trees that host a form's web view, choosing between an internal form
 * page and an external page with a configurable title bar. Internal forms reuse a web view taken
 * from the shared WebViewPool, keyed by the form's original URL, or create a new one. cacheWebView
 * puts views back into that pool. External pages optionally get a title bar parsed from the form's
 * data string, followed by an OutZRWebView. In both paths the view gets its JavaScript interface,
 * its client and the form's data before it starts loading, and the form is given the view it ends
 * up in.
 */
package com.evtalio.ziru.clientengine.enginemanager;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtalio.ziru.R;
import com.evtalio.ziru.ZiRuConstants;
import com.evtalio.ziru.clientengine.callback.FormLoadListener;
import com.evtalio.ziru.clientengine.callback.FormLoadingView;
import com.evtalio.ziru.clientengine.view.ZiRuWebForm;
import com.evtalio.ziru.clientengine.view.webview.client.InnerZRWebView;
import com.evtalio.ziru.clientengine.view.webview.client.InnerZiRuWebViewClient;
import com.evtalio.ziru.clientengine.view.webview.out.OutWebChromeClient;
import com.evtalio.ziru.clientengine.view.webview.out.OutZRWebView;
import com.evtalio.ziru.clientengine.view.webview.out.OutZiRuWebViewClient;
import com.evtalio.ziru.clientengine.webengine.WebClientEngine;
import com.evtalio.ziru.utils.SystemUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class FormPageBuilder
{
    private InnerZRWebView webView=null;
    private String targetData = null;
    private Activity activity;
    private FormViewManager formViewManager;

    public FormPageBuilder(Activity activity, FormViewManager formViewManager) {
        this.activity = activity;
        this.formViewManager = formViewManager;
    }

    /**
     * 常态页面加载
     */
    public void loadCommonPage(){
        // The view is wired to a new WebClientEngine but is never added to any layout, so it loads
        // without being shown.
        InnerZRWebView commonWebView = new InnerZRWebView(activity);
        commonWebView.setZiRuWebViewClient(new InnerZiRuWebViewClient(this.activity));
        commonWebView.addZRJavaScriptInterface(new WebClientEngine());
        String url = ZiRuConstants.zipPath + ZiRuConstants.commomPageUrl;
        File file =new File(url);
        // Loading happens only when the joined path names an existing regular file; otherwise the
        // view stays empty and nothing is reported.
        if(file.exists() && file.isFile()){
            commonWebView.loadUrl("file:///"+url);
        }
    }

    /**
     * Fills rlLayout with the form's inner web view; listener is passed to the view client, which
     * reports when the form has loaded.
     */
    public void attachWebForm(RelativeLayout rlLayout, ZiRuWebForm form, FormLoadListener listener) {
        RelativeLayout.LayoutParams wvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // A pooled view for the same original URL is reused when one is available; a null result
        // falls back to a fresh view.
        InnerZRWebView zrWebView = WebViewPool.getInstance().takeView(form.getOrginUrl());
        if(zrWebView == null) {
            zrWebView = new InnerZRWebView(this.activity);
        }
        zrWebView.addZRJavaScriptInterface(form.getWebClientEngine());
        zrWebView.setZiRuWebViewClient(new InnerZiRuWebViewClient(form,listener, activity));
        // The interface and client are set and the form data is given before loadForm, so the page
        // can reach the engine from its first script.
        zrWebView.initData(form);
        rlLayout.addView(zrWebView, wvParams);
        new FormLoadingView(rlLayout);
        // The form learns its view before loading starts, so callbacks that arrive during the load
        // can already reach it.
        form.setZRWebView(zrWebView);
        zrWebView.loadForm();
    }

    /**
     * 创建外部连接
     */
    public boolean buildFormView(LinearLayout linearLayout, final ZiRuWebForm webForm){
        boolean enabled = false;
        boolean defineTitle = false;
        TextView tv_title = null;
        // With empty data no title bar is built, so enabled and defineTitle stay false and
        // tv_title stays null.
        if(!TextUtils.isEmpty(webForm.getData())) {
            try {
                RelativeLayout rlParentView = (RelativeLayout) LayoutInflater.from(webForm.getZRActivity()).inflate(R.layout.webform_title, null);
                TextView tv_title_left = (TextView) rlParentView.findViewById(R.id.tv_title_left);
                tv_title = (TextView) rlParentView.findViewById(R.id.tv_title);
                TextView tv_title_right = (TextView) rlParentView.findViewById(R.id.tv_title_right);
                String data = webForm.getData();
                String titleContent =null;
                // Data is a query-style string, and only the value of titleContent is kept. For
                // example, "a=1&titleContent={...}" splits into "a=1" and "titleContent={...}",
                // and the loop stops at the second pair.
                if(data.contains("&")){
                    String[] pairs=data.split("&");
                    for (int i=0;i<pairs.length; i++){
                        String[] pair=pairs[i].split("=");
                        if("titleContent".equals(pair[0])){
                            titleContent = pair[1];
                            break;
                        }
                    }
                }else{
                    // Without '&' the whole string is taken as one pair, and its value is used
                    // whatever its key is.
                    String[] pair=data.split("=");
                    titleContent = pair[1];
                }
                // isNull is true both for a missing key and for an explicit JSON null, so either
                // case leaves the setting null.
                JSONObject obj = new JSONObject(titleContent);
                String textColor = null;
                if(!obj.isNull("textColor")) {
                    textColor = obj.getString("textColor");
                }
                String backgroundColor = null;
                if(!obj.isNull("backgroundColor")) {
                    backgroundColor = obj.getString("backgroundColor");
                }
                String leftText = null;
                if(!obj.isNull("leftText")) {
                    leftText = obj.getString("leftText");
                }
                String leftVisible = null;
                if(!obj.isNull("leftVisible")) {
                    leftVisible = obj.getString("leftVisible");
                }
                String rightText = null;
                if(!obj.isNull("rightText")) {
                    rightText = obj.getString("rightText");
                }
                String rightVisible = null;
                if(!obj.isNull("rightVisible")) {
                    rightVisible = obj.getString("rightVisible");
                }
                String backEnable = null;
                if(!obj.isNull("backEnable")) {
                    backEnable = obj.getString("backEnable");
                }
                String tnSetting = null;
                if(!obj.isNull("tnSetting")) {
                    tnSetting = obj.getString("tnSetting");
                }
                String strTargetData = null;
                if(!obj.isNull("strTargetData")) {
                    strTargetData = obj.getString("strTargetData");
                }
                // A final copy is needed so the click listener below can capture the value.
                final String targetData = strTargetData;
                // Back is enabled only for the exact string "1"; "true" or a missing key gives
                // false.
                enabled = "1".equals(backEnable);
                tv_title_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        webForm.onBackPressed();
                    }
                });
                tv_title_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // targetData is itself a JSON string. If any of its five keys is missing,
                        // getString or getInt throws, the exception is printed, and no form is
                        // opened.
                        if(!TextUtils.isEmpty(targetData)){
                            try {
                                JSONObject formObj = new JSONObject(targetData);
                                String strURI = formObj.getString("strURI");
                                String strTitle = formObj.getString("strTitle");
                                int nOpenMode = formObj.getInt("nOpenMode");
                                String strData = formObj.getString("strData");
                                int nAnimation = formObj.getInt("nAnimation");
                                webForm.getClientEngine().openForm(webForm,strURI, strTitle, nOpenMode, strData, nAnimation);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else {
                            // With no target configured, the right button goes back through the
                            // client engine with argument 2 instead of opening a form.
                            webForm.getClientEngine().back(2);
                        }
                    }
                });
                tv_title_left.setText(leftText);
                tv_title.setText(webForm.getTitle());
                tv_title_right.setText(rightText);
                // A colour the configuration leaves out keeps the layout's own.
                if (textColor != null) {
                    // Colours are stored without '#', so "FF0000" becomes "#FF0000". A value
                    // parseColor rejects throws and aborts the rest of the title setup.
                    tv_title_left.setTextColor(Color.parseColor("#" + textColor));
                    tv_title_right.setTextColor(Color.parseColor("#" + textColor));
                    tv_title.setTextColor(Color.parseColor("#" + textColor));
                }
                if (backgroundColor != null) {
                    rlParentView.setBackgroundColor(Color.parseColor("#" + backgroundColor));
                }
                // Any value other than "1", including a missing one, hides the side button.
                if ("1".equals(leftVisible)) {
                    tv_title_left.setVisibility(View.VISIBLE);
                } else {
                    tv_title_left.setVisibility(View.GONE);
                }
                if ("1".equals(rightVisible)) {
                    tv_title_right.setVisibility(View.VISIBLE);
                } else {
                    tv_title_right.setVisibility(View.GONE);
                }
                defineTitle = "1".equals(tnSetting);
                // The bar is 50 dp high, converted to pixels for the current screen, and it is
                // added before the web view so it sits above it.
                LinearLayout.LayoutParams rlParentViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        SystemUtils.dip2px(webForm.getZRActivity(), 50.0F));
                linearLayout.addView(rlParentView, rlParentViewParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        OutZRWebView outWebView = new OutZRWebView(webForm.getZRActivity());
        outWebView.addZRJavaScriptInterface(webForm.getWebClientEngine());
        outWebView.setZiRuWebViewClient(new OutZiRuWebViewClient(webForm.getZRActivity()));
        // The chrome client gets the title view only when tnSetting is "1". Otherwise it gets
        // null, and the title stays as webForm.getTitle().
        if(defineTitle) {
            outWebView.setWebChromeClient(new OutWebChromeClient(tv_title));
        }else {
            outWebView.setWebChromeClient(new OutWebChromeClient(null));
        }
        // Posted when the form's data holds method=post, loaded otherwise.
        outWebView.initData(webForm);
        outWebView.loadUrl();
        webForm.setZRWebView(outWebView);
        LinearLayout.LayoutParams lineWvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayout.addView(outWebView, lineWvParams);
        // The caller learns whether the title configuration enabled back handling.
        return enabled;

    }

    /**
     * Hands a view to the shared pool under url so attachWebForm can later reuse it; the pool's
     * result is passed back unchanged.
     */
    public boolean cacheWebView(String url, InnerZRWebView innerZRWebView){
        return WebViewPool.getInstance().putView(url, innerZRWebView);
    }

}
