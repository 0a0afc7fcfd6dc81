/*
 * Sets the liveness activity's static listener to forward the detection data and picture, then
 * returns the intent that starts the check.
 */
package com.zenrodex.autoshangtang.intentcreator;

import android.app.Activity;
import android.content.Intent;

import com.linkface.liveness.LivenessActivity;
import com.zenrodex.autoshangtang.AutoCreditController;
import com.zenrodex.autoshangtang.liveness.Constants;

/**
 * The liveness check (blink, then nod): its data and face picture go to AutoCreditController.
 */
public class LiveNessIntentCreator {

    public static Intent getLiveNessIntent(Activity activity) {
        // A static field, so a newer call overwrites the previous listener. It must be set before
        // the activity is started.
        LivenessActivity.listener = new LivenessActivity.Listener() {
            @Override
            public void onDetected(byte[] data, byte[] picture, Activity scan) {
                AutoCreditController.getInstance().getLinknessData(data, picture, scan);
            }
        };
        // The actions array gives the steps in order: blink first, then nod.
        return new Intent(activity, LivenessActivity.class).putExtra("actions", new String[]{Constants.BLINK, Constants.NOD});
    }
}
