/*
 * Base activity that sends resource lookups, activity results, key presses, permission results and
 * lifecycle events through the one static ClientEngine2 shared by every subclass. Each resource
 * getter prefers the engine's plugin value and falls back to the platform's when the engine or its
 * value is null. The isStarted and isResumed flags make the first onStart and onResume only mark
 * the activity, so the current form hears onClientFormToAppear and onClientFormFocused only when
 * the activity comes back later.
 */
package com.evtalio.ziru.clientengine;

import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.evtalio.ziru.manager.permission.PermissionListenerManager;

public class ZiRuBaseActivity extends AppCompatActivity {

    private boolean isStarted;
    private boolean isResumed;
    /**
     * Static, so one engine serves every activity that extends this class; until it is assigned,
     * all getters use the platform's own resources.
     */
    public static ClientEngine2 clientEngine2;

    @Override
    public AssetManager getAssets() {
        return clientEngine2 != null && clientEngine2.getAssert() != null ? clientEngine2.getAssert() : super.getAssets();
    }

    @Override
    public ClassLoader getClassLoader() {
        return clientEngine2 != null && clientEngine2.getClassLoader() != null ? clientEngine2.getClassLoader() : super.getClassLoader();
    }

    @Override
    public Resources getResources() {
        return clientEngine2 != null && clientEngine2.getResources() != null ? clientEngine2.getResources() : super.getResources();
    }

    @Override
    public Resources.Theme getTheme() {
        return clientEngine2 != null && clientEngine2.getTheme() != null ? clientEngine2.getTheme() : super.getTheme();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The engine gets the first chance; super runs only when there is no engine or the engine
        // returns false.
        if (clientEngine2 != null) {
            if (!clientEngine2.onActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Short-circuits: super.onKeyDown runs only when there is no engine or the engine did not
        // consume the key.
        return clientEngine2 != null && clientEngine2.onKeyDown(keyCode, event)
                || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Needs initUIClientEngine to have run, because getZiRuFormViewManager is dereferenced
        // without a null check.
        if(isResumed && clientEngine2 != null) {
            ZiRuForm form = clientEngine2.getZiRuFormViewManager().getCurrentForm();
            if(form !=null) {
                form.onClientFormUnfocused();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Registered permission listeners get the first chance; the platform default runs only
        // when none handled the result.
        if (!PermissionListenerManager.getInstance().callbackResult(requestCode, permissions, grantResults))
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // E.g. the first onResume only sets isResumed; after an onPause, the next onResume calls
        // onClientFormFocused on the current form.
        if(isResumed && clientEngine2 != null) {
            ZiRuForm form = clientEngine2.getZiRuFormViewManager().getCurrentForm();
            if(form !=null) {
                form.onClientFormFocused();
            }
        } else {
            isResumed = true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if(isStarted && clientEngine2 != null) {
            ZiRuForm form = clientEngine2.getZiRuFormViewManager().getCurrentForm();
            if(form !=null) {
                form.onClientFormToAppear();
            }
        } else {
            isStarted = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(isStarted && clientEngine2 != null) {
            ZiRuForm form = clientEngine2.getZiRuFormViewManager().getCurrentForm();
            if(form !=null) {
                form.onClientFormDisAppear();
            }
        }
    }
}
