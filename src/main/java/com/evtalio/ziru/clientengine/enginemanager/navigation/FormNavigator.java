/*
 * Serializes form navigation so that a second open or back cannot start while one is in flight.
 * requestOpen and requestOpenForm return false when the caller may go ahead, which takes the lock,
 * and true when the caller must stop. While locked, the latest differing request is kept as one
 * pending request. The listener's onFormOpened releases the lock and replays it through the engine
 * as open (action 1) or back (action 2). If no open is reported, a 2000 ms timer on the handler
 * clears the lock instead.
 */
package com.evtalio.ziru.clientengine.enginemanager.navigation;

import android.os.Handler;

import com.evtalio.ziru.clientengine.ClientEngine2;
import com.evtalio.ziru.clientengine.callback.FormCallback;
import com.evtalio.ziru.clientengine.enginemanager.FormListManager;
import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.evtalio.ziru.network.RequestRegistry;
import com.evtalio.ziru.network.client.ServiceClient;

public class FormNavigator {

    /**
     * Bound to the looper of the thread that builds this navigator, which runs the unlock timer.
     */
    private Handler handler = new Handler();

    /**
     * Action of the navigation in flight. 0 means none, and action 0 or a repeat of this action
     * is never queued.
     */
    private int lastAction = 0;

    private FormListManager formListManager;

    /**
     * Form that made the accepted open request. While it is set, the same form asking again is
     * refused.
     */
    private ZiRuForm currentForm = null;

    private ClientEngine2 clientEngine;

    private ServiceClient networkClient;

    public FormNavigator(FormListManager formListManager, ClientEngine2 clientEngine, ServiceClient networkClient) {
        this.formListManager = formListManager;
        this.clientEngine = clientEngine;
        this.networkClient = networkClient;
    }

    FormCallback listener;
    /**
     * Only the latest timer is kept, so it can be cancelled when a new lock or an unlock replaces
     * it.
     */
    Runnable unlockTask = null;

    private boolean locked = false;

    /**
     * Holds at most one request. A newer queued request overwrites an older one, so only the last
     * survives.
     */
    private PendingRequest pendingRequest;

    private synchronized void flushPendingRequest() {
        if (pendingRequest != null) {
            // Actions other than 1 and 2 are dropped here, but still cleared.
            if (pendingRequest.getAction() == 1) {
                clientEngine.openForm(null, pendingRequest.getUrl(), pendingRequest.getTitle(), pendingRequest.getOpenMode(), pendingRequest.getData(), pendingRequest.getAnimation());
            } else if (pendingRequest.getAction() == 2) {
                clientEngine.back(pendingRequest.getAnimation());
            }
            pendingRequest = null;
            // Cleared so a later request for the same action is no longer dropped as a repeat.
            lastAction = 0;
        }
    }

    public FormCallback getListener() {
        // Each call builds a new callback and overwrites the listener field.
        listener = new FormCallback() {
            @Override
            public void onFormOpened() {
                // unlock runs first, so the lock is already clear when the pending request is
                // replayed.
                unlock();
                flushPendingRequest();
            }

            @Override
            public void onFormClosed() {
                currentForm = null;
            }
        };
        return listener;
    }

    /**
     * Same lock rules as requestOpenForm, without a calling form. A request queued here carries
     * empty url, title and data and openMode 0.
     */
    public boolean requestOpen(int action, int animation) {
        if (locked) {
            // Example: with action 2 in flight, another 2 is dropped, while a 1 replaces any
            // pending request.
            if (action != 0 && action != lastAction)
                pendingRequest = new PendingRequest(action, "", "", 0, "", animation);
            return true;
        } else {
            currentForm = null;
            lastAction = action;
            locked = true;
            if (unlockTask != null)
                handler.removeCallbacks(unlockTask);
            unlockTask = new Runnable() {
                @Override
                public void run() {
                    locked = false;
                }
            };
            // Fallback if onFormOpened never arrives. The timer clears locked only, not lastAction
            // or currentForm.
            handler.postDelayed(unlockTask, 2000);
            // Each accepted request also resets the request registry, points the network observer
            // at the top form and cancels any toast before returning false.
            RequestRegistry.clear();
            networkClient.setObserver(formListManager.getCurrentZiRuForm());
            clientEngine.getSystemManager().cancelToast();

            return false;
        }
    }

    public boolean requestOpenForm(ZiRuForm ziRuForm, int action, String url, String title, int openMode, String data, int animation) {
        if (locked) {
            if (action != 0 && action != lastAction)
                pendingRequest = new PendingRequest(action, url, title, openMode, data, animation);
            return true;
        } else {
            // currentForm is set only when empty. With form A recorded, A is refused while form B
            // goes ahead and A stays recorded.
            if (currentForm == null)
                currentForm = ziRuForm;
            else if (currentForm == ziRuForm)
                return true;
            lastAction = action;
            locked = true;
            if (unlockTask != null)
                handler.removeCallbacks(unlockTask);
            unlockTask = new Runnable() {
                @Override
                public void run() {
                    locked = false;
                }
            };
            handler.postDelayed(unlockTask, 2000);
            RequestRegistry.clear();
            networkClient.setObserver(formListManager.getCurrentZiRuForm());
            clientEngine.getSystemManager().cancelToast();

            return false;
        }
    }

    /**
     * Clears the lock and the in-flight action, and cancels the 2000 ms timer. A calling form that
     * is still on top (its open showed nothing) may open again.
     */
    public void unlock() {
        if (currentForm == formListManager.getCurrentZiRuForm())
            currentForm = null;
        if (locked) {
            locked = false;
            lastAction = 0;
            if (unlockTask != null)
                handler.removeCallbacks(unlockTask);
        }
    }
}
