/*
 * Passes each intent it receives, on create or as a new intent, to a WeChat API handler with this
 * activity as the event handler. It closes when the intent isn't handled, on a request, and after
 * a response.
 */
package com.bradenia.dafy.c2c.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Where WeChat returns after a share: its answer goes to the listener that ShareController
 * registers, and the activity closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    public interface OnWechatShareListener {
        void onWechatShareCallback(BaseResp resp);
    }

    /**
     * The field is static, so a listener set before the share still reaches this activity
     * instance; a later call replaces it.
     */
    private static OnWechatShareListener listener;

    public static void setOnWechatShareListener(OnWechatShareListener shareListener) {
        listener = shareListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        if (!WXAPIFactory.createWXAPI(this, null, false).handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Without a listener the response is dropped, and the activity still closes.
        if (listener != null) {
            listener.onWechatShareCallback(resp);
        }
        finish();
    }
}
