/*
 * Checks that a fresh start of MainActivity, after TestSupport resets the static state, lands on
 * the splash form. The activity's client engine must be the same object CommonManager holds, and
 * the current form must carry the splash layout and belong to this activity.
 */
package com.bradenia.dafy.c2c.clientengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.bellevex.commonlibrary.CommonManager;
import com.bellevex.dafy.splash.R;
import com.bellevex.dafy.splash.SplashZRForm;
import com.evtalio.ziru.clientengine.ZiRuBaseActivity;
import com.evtalio.ziru.clientengine.view.ZiRuForm;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.bradenia.dafy.c2c.TestSupport;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startOpensTheSplashForm() throws Exception {
        MainActivity activity = TestSupport.startApp();
        // Runs every task the start posted to the main looper, so the current form is read only
        // after those tasks have run.
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(ZiRuBaseActivity.clientEngine2, CommonManager.clientEngine2);
        ZiRuForm form = ZiRuBaseActivity.clientEngine2.getZiRuFormViewManager().getCurrentForm();
        assertEquals(SplashZRForm.class, form.getClass());
        assertNotNull(form.getView().findViewById(R.id.dafy_rl_splash));
        assertSame(activity, form.getZRActivity());
    }
}
