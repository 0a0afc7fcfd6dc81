/*
 * Hosts the form engine. onCreate builds the root container, sets up ClientEngine2 and shares it
 * through static fields, then opens the splash form. New intents refresh the scheme data, and the
 * screenshot detector listens only while the activity is resumed.
 */
package com.bradenia.dafy.c2c.clientengine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.clientengine.view.ScanView;
import com.bellevex.commonlibrary.CommonManager;
import com.bellevex.commonlibrary.manager.SmSManager;
import com.bradenia.dafy.c2c.thirdmanager.screentshot.ScreenshotDetector;
import com.evtalio.ziru.clientengine.ClientEngine2;
import com.evtalio.ziru.clientengine.ZiRuBaseActivity;

public class MainActivity extends ZiRuBaseActivity {

    /** The QR scan page while it is shown. */
    public ScanView scanView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout container = new RelativeLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);
        // The forms' bar views take the status bar's place, so the window draws beneath it.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // setStatusBarColor exists from API 21 on, so older devices keep their default bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        ClientEngine2 engine = new ClientEngine2();
        engine.start(getApplication());
        engine.buildStatuBarEnable(1);
        // Both static references point at this one engine, and both are set before
        // initUIClientEngine and the first openForm.
        ZiRuBaseActivity.clientEngine2 = engine;
        CommonManager.clientEngine2 = engine;
        engine.initUIClientEngine(this, container);
        // Flag 0 is used here for the launch intent; onNewIntent passes 1 for an intent that
        // arrives later.
        SmSManager.initSchemeData(this, 0);
        engine.openForm(null, "form://native.apk/com.bellevex.dafy.splash.SplashZRForm", "", 0, "", 0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first, so getIntent returns this new intent rather than the one that
        // started the activity.
        setIntent(intent);
        SmSManager.initSchemeData(this, 1);
    }

    @Override
    public void onResume() {
        super.onResume();
        ScreenshotDetector.getInstance().registerScreenShotListener(this);
    }

    @Override
    public void onPause() {
        ScreenshotDetector.getInstance().unRegisterScreenShotListener(this);
        super.onPause();
    }
}
