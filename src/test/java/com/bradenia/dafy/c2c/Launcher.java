package com.bradenia.dafy.c2c;

import android.os.Looper;

import com.bradenia.dafy.c2c.clientengine.MainActivity;
import com.evtalio.ziru.clientengine.ZiRuBaseActivity;
import com.evtalio.ziru.clientengine.view.ZiRuForm;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on this machine, where Robolectric is the Android host: builds and starts
 * MainActivity, runs its main looper for a while and prints each form as it opens. Not part of
 * the test run; README names the command that starts it (-Dlauncher.seconds sets how long).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void run() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("launcher.seconds", 20);
        ZiRuForm shown = null;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            ZiRuForm form = ZiRuBaseActivity.clientEngine2.getZiRuFormViewManager().getCurrentForm();
            if (form != null && form != shown) {
                System.out.println("FORM " + form.getClass().getName() + " " + form.getUrl());
                shown = form;
            }
            Thread.sleep(50);
        }
    }
}
