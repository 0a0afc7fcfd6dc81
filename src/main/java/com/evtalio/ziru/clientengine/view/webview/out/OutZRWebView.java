/*
 * Web view that sends a page as a POST when strAttacheData contains "method=post", using the query
 * string of mUrl as the body, and otherwise loads it as the base class does.
 */
package com.evtalio.ziru.clientengine.view.webview.out;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.evtalio.ziru.clientengine.view.webview.ZRWebView;

import java.io.UnsupportedEncodingException;

public class OutZRWebView  extends ZRWebView {

    public OutZRWebView(Context context){
        this(context, null);
    }

    public OutZRWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void loadUrl() {
        try {
            if (!TextUtils.isEmpty(strAttacheData) && strAttacheData.contains("method=post")) {
                // For "a/b?x=1&y=2" mUrl becomes "a/b" and the body "x=1&y=2"; a second "?" and
                // the text after it are dropped, and since mUrl is overwritten a later loadUrl
                // posts an empty body.
                String[] part = mUrl.split("\\?");
                mUrl = part[0];
                byte[] postData = null;
                try {
                    // A URL without a query part is posted with an empty body.
                    postData = (part.length > 1 ? part[1] : "").getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                postUrl(mUrl, postData);
            } else {
                super.loadUrl();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
