package com.evtalio.ziru.clientengine.enginemanager.navigation;

import android.os.Handler;

import com.evtalio.ziru.clientengine.ClientEngine2;
import com.evtalio.ziru.clientengine.callback.FormCallback;
import com.evtalio.ziru.clientengine.enginemanager.FormListManager;
import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.evtalio.ziru.network.RequestRegistry;
import com.evtalio.ziru.network.client.ServiceClient;

/**
 * Debounces form navigation. While locked, new opens are not run but deferred, and only the latest
 * deferred one is kept for replay.
 */
public class FormNavigator {

    private Handler handler = new Handler();

    /**
     * Index of the open in flight. 0 means none, and index 0 or a repeat of this index is never
     * queued.
     */
    private int lastOpenId = 0;

    private FormListManager formListManager;

    private ZiRuForm currentForm = null;

    private ClientEngine2 clientEngine;

    private ServiceClient networkClient;

    public FormNavigator(FormListManager formListManager, ClientEngine2 clientEngine, ServiceClient networkClient) {
        this.formListManager = formListManager;
        this.clientEngine = clientEngine;
        this.networkClient = networkClient;
    }

    FormCallback listener;
    Runnable unlockTask = null;

    private boolean locked = false;

    private PendingRequest pendingRequest;

    /**
     * Replays the single deferred request after the opened form reports back. Action 1 reopens
     * with the stored arguments and action 2 goes back.
     */
    private synchronized void flushPendingRequest() {
        if (pendingRequest != null) {
            if (pendingRequest.getAction() == 1) {
                clientEngine.openForm(null, pendingRequest.getUrl(), pendingRequest.getData(), pendingRequest.getDataType(), pendingRequest.getTarget(), pendingRequest.getCallLevel());
            } else if (pendingRequest.getAction() == 2) {
                clientEngine.back(pendingRequest.getCallLevel());
            }
            pendingRequest = null;
            // Cleared so a later request for the same index is no longer dropped as a repeat.
            lastOpenId = 0;
        }
    }

    public FormCallback getListener() {
        // Each call builds a new callback and replaces the stored one.
        listener = new FormCallback() {
            @Override
            public void onFormOpened() {
                // Unlock first, because a request made during the replay while still locked would
                // be queued instead of run.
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

    public boolean requestOpen(int index, int callLevel) {
        // Returns true when the caller must not navigate now. A later request overwrites an
        // earlier queued one.
        if (locked) {
            if (index != 0 && index != lastOpenId)
                pendingRequest = new PendingRequest(index, "", "", 0, "", callLevel);
            return true;
        } else {
            currentForm = null;
            lastOpenId = index;
            locked = true;
            // Cancel the previous timer so an older one cannot clear this new lock early.
            if (unlockTask != null)
                handler.removeCallbacks(unlockTask);
            unlockTask = new Runnable() {
                @Override
                public void run() {
                    locked = false;
                }
            };
            // Fallback that clears the lock after 2000 ms if onFormOpened never arrives.
            handler.postDelayed(unlockTask, 2000);
            RequestRegistry.clear();
            networkClient.setObserver(formListManager.getCurrentZiRuForm());
            clientEngine.getSystemManager().cancelToast();

            return false;
        }
    }

    public boolean requestOpenForm(ZiRuForm ziRuForm, int index, String url, String data, int dataType, String target, int callLevel) {
        if (locked) {
            if (index != 0 && index != lastOpenId)
                pendingRequest = new PendingRequest(index, url, data, dataType, target, callLevel);
            return true;
        } else {
            if (currentForm == null)
                currentForm = ziRuForm;
            else if (currentForm == ziRuForm)
                return true;
            lastOpenId = index;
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
     * Clears the lock and the in-flight index, and cancels the 2000 ms timer. A calling form that
     * is still on top (its open showed nothing) may open again.
     */
    public void unlock() {
        if (currentForm == formListManager.getCurrentZiRuForm())
            currentForm = null;
        if (locked) {
            locked = false;
            lastOpenId = 0;
            if (unlockTask != null)
                handler.removeCallbacks(unlockTask);
        }
    }
}
