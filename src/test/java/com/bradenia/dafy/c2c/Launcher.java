package com.bradenia.dafy.c2c;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import c2cstub.StubServer;

import com.bellevex.commonlibrary.TraceInfoManager;
import com.bellevex.guide.GuideForm;
import com.bradenia.dafy.c2c.clientengine.MainActivity;
import com.evtalio.ziru.ZiRuConstants;
import com.evtalio.ziru.clientengine.ZiRuBaseActivity;
import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.zenrodex.autoshangtang.linkface.network.LFHttpRequestUtils;

import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on this machine, where Robolectric is the Android host: starts the stand-in
 * server (settings as -Dstub.<key>=value), points the app at it, builds and starts MainActivity,
 * runs its main looper for a while and prints each form as it opens and each transaction the
 * server answers. On the guide it taps the last page after a while, as a person would, and it
 * plays the WebView renderer's part (TestSupport.finishPageLoads). Not part of the test run; README names the command that starts it
 * (-Dlauncher.seconds sets how long).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void run() throws Exception {
        Properties settings = new Properties();
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("stub.")) {
                settings.setProperty(name.substring(5), System.getProperty(name));
            }
        }
        StubServer server = new StubServer(settings);
        ZiRuConstants.serviceUrl = server.serviceUrl();
        TraceInfoManager.traceHost = server.baseUrl();
        LFHttpRequestUtils.cloudHost = server.baseUrl();
        System.out.println("SERVER " + server.serviceUrl());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int answered = 0;
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("launcher.seconds", 20);
        ZiRuForm shown = null;
        long shownAt = 0;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            TestSupport.finishPageLoads(activity.getWindow().getDecorView());
            ZiRuForm form = ZiRuBaseActivity.clientEngine2.getZiRuFormViewManager().getCurrentForm();
            while (answered < server.received.size()) {
                System.out.println("SERVER answered " + server.received.get(answered++));
            }
            if (form != null && form != shown) {
                System.out.println("FORM " + form.getClass().getName() + " " + form.getUrl());
                shown = form;
                shownAt = System.currentTimeMillis();
            }
            if (form instanceof GuideForm && System.currentTimeMillis() - shownAt > 2000) {
                tapLastGuidePage(form.getView());
                shownAt = Long.MAX_VALUE;
            }
            Thread.sleep(50);
        }
        server.stop();
    }

    /** What a person does on the guide: goes to its last page and taps it. */
    private static void tapLastGuidePage(View guide) {
        ViewPager pager = (ViewPager) guide.findViewById(com.bellevex.guide.R.id.viewpager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) {
                System.out.println("TAP last guide page");
                pager.getChildAt(i).performClick();
            }
        }
    }
}
