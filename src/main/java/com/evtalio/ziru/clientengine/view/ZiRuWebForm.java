/*
 * A ZiRuForm that shows web content and mirrors each form event into the page by loading a
 * "javascript:" URL, which calls the matching method on the object named by
 * ZiRuConstants.js_callbackName. If the origin URL starts with "http", the view is built by the
 * engine's form page builder, whose return value decides whether in-page back navigation is used.
 * Any other URL is shown in a RelativeLayout supplied through setRl_content. The web view and
 * WebClientEngine are injected through setters and must be set before any event fires. On unload
 * the web view is detached, then either handed to the builder's cache or destroyed.
 */
package com.evtalio.ziru.clientengine.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evtalio.ziru.R;
import com.evtalio.ziru.ZiRuConstants;
import com.evtalio.ziru.clientengine.enginemanager.barstyle.BarStyles;
import com.evtalio.ziru.clientengine.view.webview.ZRWebView;
import com.evtalio.ziru.clientengine.view.webview.client.InnerZRWebView;
import com.evtalio.ziru.clientengine.webengine.WebClientEngine;
import com.evtalio.ziru.utils.Logger;

public class ZiRuWebForm extends ZiRuForm {

    private String tag = "ZiRuWebForm";
    public int nPreload = 0;
    /**
     * Set once the load event has reached this form.
     */
    public boolean isAttached;
    /**
     * Only set for http origins, from buildFormView; for other origins it stays false, so back
     * presses never use the web view's history.
     */
    public boolean backEnable;
    private RelativeLayout rlContent = null;
    private WebClientEngine webClientEngine;
    private ZRWebView zrWebView;
    private LinearLayout ll_rootview;

    public WebClientEngine getWebClientEngine() {
        return webClientEngine;
    }

    public void setWebClientEngine(WebClientEngine webClientEngine) {
        this.webClientEngine = webClientEngine;
    }

    public ZRWebView getZrWebView() {
        return zrWebView;
    }

    public void setZRWebView(ZRWebView zrWebView) {
        this.zrWebView = zrWebView;
    }

    // 与js交互
    private void backToJs(final String script) {
        getWebClientEngine().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.i(script);
                    zrWebView.loadUrl(script);
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_webform, container, false);
        ll_rootview = (LinearLayout) contentView.findViewById(R.id.ll_rootview);
        initView();
        return contentView;
    }

    /**
     * Runs from onCreateView, so the origin URL and client engine must already be set.
     */
    private void initView() {
        // 处理加载web页面时显示的头部
        BarStyles.addBarView(getOrginUrl(), ll_rootview, getZRActivity());
        if (getOrginUrl().startsWith("http")) {
            // onCreateView runs on the UI thread, and runOnUiThread then executes the runnable
            // immediately, so backEnable is set before the view is returned.
            getZRActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    backEnable = getClientEngine().getZiRuFormViewManager().getFormPageBuilder().buildFormView(ll_rootview, ZiRuWebForm.this);
                }
            });
        } else {
            // The content layout must have been set through setRl_content, because addView rejects
            // a null child.
            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // 添加内容布局
            ll_rootview.addView(rlContent, mParams);
        }
    }

    public void setRl_content(RelativeLayout rlContent) {
        this.rlContent = rlContent;
    }

    /**
     * There are three paths. An http page with history steps back inside the web view. An http
     * page without history asks the engine to go back. A local page hands the decision to its
     * script's onClientBackPressed. Every path reports the press as consumed.
     */
    @Override
    public boolean onBackPressed() {
        if (backEnable && getZrWebView().canGoBack()) {
            getZrWebView().goBack();
        } else {
            if (getOrginUrl().startsWith("http")) {
                getClientEngine().back(2);
            } else {
                backToJs("javascript:" + ZiRuConstants.js_callbackName + ".onClientBackPressed()");
            }
        }
        return true;
    }

    /*
     * 看到网页不再可见时调用，即页面从显示状态转为非显示状态
     */
    @Override
    public void onClientFormDisAppear() {
        Logger.d("===============onClientFormDisAppear===================" + getOrginUrl());
        backToJs("javascript:" + ZiRuConstants.js_callbackName + ".onClientFormDisAppear()");
        super.onClientFormDisAppear();
    }

    /*
     * 从后台或隐藏的界面切换到当前界面
     */
    @Override
    public void onClientFormFocused() {
        Logger.d("===============onClientFormFocused===================" + getOrginUrl());
        backToJs("javascript:" + ZiRuConstants.js_callbackName + ".onClientFormFocused()");
        super.onClientFormFocused();
    }

    /*
     * 界面加载完成时调用
     */
    @Override
    public void onClientFormLoaded() {
        isAttached = true;
        Logger.d("===============onClientFormLoaded===================" + getOrginUrl());
        backToJs("javascript:" + ZiRuConstants.js_callbackName + ".onClientFormLoaded()");
        super.onClientFormLoaded();
    }

    /*
     * 进入或返回当前界面开始动画执行时调用
     */
    @Override
    public void onClientFormToAppear() {
        Logger.d("===============onClientFormToAppear===================" + getOrginUrl());
        backToJs("javascript:" + ZiRuConstants.js_callbackName + ".onClientFormToAppear()");
        super.onClientFormToAppear();
    }

    /*
     * 从当前界面切走，有其它新界面到达并停在其上时调用
     */
    @Override
    public void onClientFormUnfocused() {
        // Hides the soft keyboard so it does not stay open over the next form.
        InputMethodManager imm = (InputMethodManager) ll_rootview.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(ll_rootview.getWindowToken(), 0);
        }
        Logger.d("===============onClientFormUnfocused===================" + getOrginUrl());
        backToJs("javascript:" + ZiRuConstants.js_callbackName + ".onClientFormUnfocused()");
        super.onClientFormUnfocused();
    }

    /*
     * 界面释放时调用，再次进入时需要重新加载界面
     */
    @Override
    public void onClientFormUnloaded() {
        Logger.d("===============onClientFormUnloaded===================" + getOrginUrl());
        final String callbackJs = "javascript:" + ZiRuConstants.js_callbackName + ".onClientFormUnloaded()";
        // Teardown runs on the UI thread. backToJs inside it posts again, but since it is already
        // on that thread it runs at once, so the script callback is issued before the view is
        // detached and released.
        webClientEngine.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    backToJs(callbackJs);
                    zrWebView.removeAllViews();
                    if (rlContent != null) {
                        rlContent.removeView(zrWebView);
                    }
                    // The && short-circuits, so cacheWebView is only tried for an InnerZRWebView.
                    // A plain ZRWebView, or one the builder declines, is destroyed instead.
                    boolean cached = zrWebView instanceof InnerZRWebView
                            && getClientEngine().getZiRuFormViewManager().getFormPageBuilder().cacheWebView(getOrginUrl(), (InnerZRWebView) zrWebView);
                    if (!cached) {
                        zrWebView.destroy();
                    }
                } catch (Exception e) {
                }
            }
        });
        super.onClientFormUnloaded();
    }
}
