/*
 * Relays the system's screen-on, screen-off and user-present broadcasts to one
 * ScreenStateListener. register stores the listener and registers the inner receiver on the given
 * context for those three actions, and unregister removes that receiver again. register has to
 * come before unregister, since only register adds the receiver.
 */
package com.android.clientengine.myinterface;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener when the screen turns on or off and when the user unlocks it.
 */
public class ScreenListener {

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }

    private final Context context;
    private ScreenStateListener listener;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // The filter lets only the three registered actions through, so each broadcast matches
            // one branch and calls the one matching listener method.
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                listener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                listener.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                listener.onUserPresent();
            }
        }
    };

    public ScreenListener(Context context) {
        this.context = context;
    }

    public void register(ScreenStateListener screenListener) {
        // The listener is stored before the receiver is registered, so no broadcast can reach a
        // null listener.
        listener = screenListener;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(receiver, filter);
    }

    public void unregister() {
        context.unregisterReceiver(receiver);
    }
}
