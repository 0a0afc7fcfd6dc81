/*
 * A Fragment base class for forms hosted by a ClientEngine2. It turns fragment lifecycle and
 * transition animations into a fixed set of form events: loaded, to-appear, focused, unfocused,
 * disappear and unloaded. Each onClient* entry point forwards to an overridable onForm* hook, and
 * these hooks only log here. Subclasses can override either layer. The isCreate flag stays true
 * until the first loaded event, so onCreateAnimation reports onFormOpened only on later entries
 * and does not repeat the report made on load. Back presses and activity results are passed to the
 * engine.
 */
package com.evtalio.ziru.clientengine.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.evtalio.ziru.clientengine.ClientEngine2;
import com.evtalio.ziru.clientengine.ZiRuBaseActivity;
import com.evtalio.ziru.clientengine.callback.ClientFormListener;
import com.evtalio.ziru.clientengine.callback.FormCallback;
import com.evtalio.ziru.clientengine.enginemanager.sdk.onSDKResult;
import com.evtalio.ziru.utils.Logger;

public class ZiRuForm extends Fragment implements ClientFormListener {

    public String localPath;
    public boolean isInstall;
    /**
     * Gets onFormOpened when the form loads and on each later entry, and gets onFormClosed each
     * time the form regains focus.
     */
    private FormCallback openEndListener;
    /**
     * Cleared by onClientFormLoaded, after which every entering transition reports onFormOpened
     * itself.
     */
    private boolean isCreate = true;
    /**
     * Points at this instance, so animation-driven events go through any overrides in subclasses
     * such as ZiRuWebForm. It is null until onActivityCreated runs.
     */
    private ClientFormListener formCallBack;
    private ClientEngine2 mClientEngine2;
    private int nAnimation;
    private String strTitle;
    private String strUrl;
    private String strMutileFormUrls;
    private String strData;
    private String strOrginUrl;
    private int nOpenMode;
    private onSDKResult formResult;

    public ClientEngine2 getClientEngine() {
        return mClientEngine2;
    }

    public void setClientEngine(ClientEngine2 mClientEngine2) {
        this.mClientEngine2 = mClientEngine2;
    }

    public onSDKResult getFormResult() {
        return formResult;
    }

    public void setFormResult(onSDKResult formResult) {
        this.formResult = formResult;
    }

    public String getData() {
        return strData;
    }

    public void setData(String strData) {
        this.strData = strData;
    }

    public int getnOpenMode() {
        return nOpenMode;
    }

    public void setnOpenMode(int nOpenMode) {
        this.nOpenMode = nOpenMode;
    }

    public String getMutileFormUrls() {
        return strMutileFormUrls;
    }

    public void setMutileFormUrls(String tabs) {
        this.strMutileFormUrls = tabs;
    }

    public int getnAnimation() {
        return nAnimation;
    }

    public void setnAnimation(int nAnimation) {
        this.nAnimation = nAnimation;
    }

    public String getTitle() {
        return strTitle;
    }

    public String getUrl() {
        return strUrl;
    }

    public void setUrl(String strUrl) {
        this.strUrl = strUrl;
    }

    public void setTitle(String title) {
        this.strTitle = title;
    }

    public String getOrginUrl() {
        return strOrginUrl;
    }

    public void setOrginUrl(String strOrginUrl) {
        this.strOrginUrl = strOrginUrl;
    }

    public void setOpenEndListener(FormCallback mCallback) {
        this.openEndListener = mCallback;
    }

    /**
     * Requires setClientEngine to have been called first, otherwise getClientEngine() returns null
     * and this call throws.
     */
    public FragmentActivity getZRActivity() {
        return getClientEngine().getActivity();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Assigned before the load event so that transition callbacks have a target.
        formCallBack = ZiRuForm.this;
        // http pages have no loaded report of their own, so they count as loaded once shown.
        if (!(this instanceof ZiRuWebForm) || getOrginUrl().startsWith("http")) {
            onClientFormLoaded();
        }
    }

    /**
     * Delegates to onBackPressed, which ZiRuWebForm overrides to route back presses through the
     * web page.
     */
    public boolean onClientBackPressed() {
        return onBackPressed();
    }

    @Override
    public void onClientFormDisAppear() {
        onFormDisAppear();
    }

    /**
     * Order matters: the listener is told first, then a preload of the origin URL is scheduled
     * through the engine's web form loader, then the subclass hook runs. getOrginUrl() is passed
     * as-is, so it should be set by this point.
     */
    @Override
    public void onClientFormFocused() {
        if (openEndListener != null) {
            openEndListener.onFormClosed();
        }
        getClientEngine().getZiRuFormViewManager().getWebFormLoader().schedulePreload(getOrginUrl());
        onFormFocused();
    }

    public void onClientFormLoaded() {
        // Cleared before anything else so that any entry transition from now on counts as a
        // reopening.
        isCreate = false;
        if (openEndListener != null) {
            openEndListener.onFormOpened();
        }
        onFormLoaded();
    }

    @Override
    public void onClientFormToAppear() {
        onFormToAppear();
    }

    @Override
    public void onClientFormUnfocused() {
        onFormUnfocused();
    }

    public void onClientFormUnloaded() {
        onFormUnloaded();
    }

    /**
     * With no animation resource (nextAnim == 0), the events fire at once and null is returned.
     * For an enter this is to-appear then focused; for an exit it is unfocused then disappear.
     * With a resource, the pair is split across the animation: to-appear or unfocused at start,
     * then focused or disappear at end. For example, an exit with a slide-out fires unfocused when
     * the slide begins and disappear when it finishes.
     */
    @Override
    public Animation onCreateAnimation(int transit, final boolean isEnter, int nextAnim) {
        Animation animation = null;
        if (nextAnim == 0) {
            if (isEnter) {
                // On the first entry the load event already reported onFormOpened, so it is
                // skipped here.
                if (!isCreate) {
                    if (openEndListener != null) {
                        openEndListener.onFormOpened();
                    }
                }
                formCallBack.onClientFormToAppear();
                formCallBack.onClientFormFocused();
            } else {
                formCallBack.onClientFormUnfocused();
                formCallBack.onClientFormDisAppear();
            }
        } else {
            // loadAnimation throws Resources.NotFoundException if nextAnim is not a valid
            // animation resource.
            animation = AnimationUtils.loadAnimation(getZRActivity(), nextAnim);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    if (!isEnter) {
                        formCallBack.onClientFormUnfocused();
                    } else {
                        if (!isCreate) {
                            if (openEndListener != null) {
                                openEndListener.onFormOpened();
                            }
                        }
                        formCallBack.onClientFormToAppear();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (isEnter) {
                        formCallBack.onClientFormFocused();
                    } else {
                        formCallBack.onClientFormDisAppear();
                    }
                }
            });
        }

        return animation;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d("=========onDestroy===========");
        // The unload event fires after the fragment has already been destroyed by
        // super.onDestroy().
        onClientFormUnloaded();
    }

    /**
     * Default hooks only log with the origin URL; subclasses override them to react to each event.
     */
    public void onFormDisAppear() {
        Logger.d("===============onFormDisAppear===================" + getOrginUrl());
    }

    public void onFormFocused() {
        Logger.d("===============onFormFocused===================" + getOrginUrl());
    }

    public void onFormLoaded() {
        Logger.d("===============onFormLoaded===================" + getOrginUrl());
    }

    public void onFormToAppear() {
        Logger.d("===============onFormToAppear===================" + getOrginUrl());
    }

    public void onFormUnfocused() {
        Logger.d("===============onFormUnfocused===================" + getOrginUrl());
    }

    public void onFormUnloaded() {
        Logger.d("===============onFormUnloaded===================" + getOrginUrl());
    }

    /**
     * 页面OnActivityResult事件
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This consults the static engine held by ZiRuBaseActivity, not the engine set on this
        // form.
        if (ZiRuBaseActivity.clientEngine2 != null) {
            // 先交给当前的clientEngine2处理，未处理时再交给Fragment
            if (!ZiRuBaseActivity.clientEngine2.onActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Always reports the press as consumed; the engine's back(2) decides what actually closes.
     */
    public boolean onBackPressed() {
        getClientEngine().back(2);
        return true;
    }
}
