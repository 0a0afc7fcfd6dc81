/*
 * Runs the form stack of one activity. openForm resolves a url through the url manager and then
 * tries, in order: a form already in the stack, a cached form, a preloaded form, a plugin class
 * for form urls, or a new web form for whitelisted http urls and for local file urls. A form is
 * set up before it is shown, and showForm changes the list and a fragment transaction together so
 * the list's last form is the one displayed. Paths that fail to open a form call unlock on the
 * navigator. Preloaded forms are hidden instead of removed so they can be shown again.
 */
package com.evtalio.ziru.clientengine.enginemanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evtalio.ziru.R;
import com.evtalio.ziru.ZiRuConstants;
import com.evtalio.ziru.clientengine.ClientEngine2;
import com.evtalio.ziru.clientengine.callback.FormLoadListener;
import com.evtalio.ziru.clientengine.enginemanager.barstyle.BarStyles;
import com.evtalio.ziru.clientengine.enginemanager.navigation.FormNavigator;
import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.evtalio.ziru.clientengine.view.ZiRuWebForm;
import com.evtalio.ziru.clientengine.webengine.WebClientEngine;
import com.evtalio.ziru.manager.activityforresult.ActivityForResultManager;
import com.evtalio.ziru.network.client.ServiceClient;

import java.io.File;

import org.json.JSONObject;

public class FormViewManager {
    private ClientEngine2 clientEngine;
    private Activity activity;

    private ServiceClient networkClient;

    /**
     * Parent view for every form fragment; its id is the container id used in every fragment add.
     */
    private RelativeLayout container;
    /**
     * Optional class name of a WebClientEngine subclass; when it is empty the default engine is
     * built.
     */
    private String engineClass;

    /**
     * A true result from its request methods stops an open or close here, and abandoned opens call
     * unlock on it.
     */
    private FormNavigator openController;

    /**
     * 缓存web页面
     */
    private FormCache formCache;

    private FormListManager formList;

    private PluginManager pluginManager;

    /**
     * Supplies forms prepared ahead of time, which openForm takes before building new ones.
     */
    private FormPreloadManager webFormLoader;

    private FragmentManager fragmentManager;

    private FormPageBuilder formPageBuilder;

    private FormUrlsManager urlsManager;

    private boolean loaded = false;

    Handler mainHandler = new Handler();

    public FormViewManager(ClientEngine2 clientEngine2, ServiceClient client, FragmentActivity activity,
                           RelativeLayout container, PluginManager pluginManager, String engineClass) {
        this.activity = activity;
        this.formList = new FormListManager();
        this.networkClient=client;
        this.pluginManager = pluginManager;
        this.fragmentManager = activity.getSupportFragmentManager();
        this.clientEngine = clientEngine2;
        this.container = container;
        this.engineClass = engineClass;
        // Built first because the cache, the preload manager and openForm all share this one
        // instance.
        this.urlsManager = new FormUrlsManager();
        this.formCache = new FormCache(urlsManager);
        this.formPageBuilder = new FormPageBuilder(activity, this);
        this.webFormLoader = new FormPreloadManager(container, urlsManager, formCache, clientEngine2, this, fragmentManager);
        this.openController = new FormNavigator(formList, clientEngine2, client);
    }


    /**
     * Builds a web form for an http or file url. When a file url points to a missing file, it
     * unlocks the navigator, shows a message and returns null without building anything.
     */
    @NonNull
    private ZiRuWebForm createWebForm(String orginUrl, String title,
                                        int nOpenMode, String data, int nAnimation) {
        ZiRuWebForm webForm = null;
        String actualUrl = orginUrl;
        if (actualUrl.startsWith("file")) {
            actualUrl = actualUrl.replace("file://", "file://"+ ZiRuConstants.zipPath);
            String tempUrl = actualUrl.replace("file://", "");
            String[] temp = tempUrl.contains("?") ? tempUrl.split("\\?") : new String[] {tempUrl};
            if (!new File(temp[0]).exists()) {
                openController.unlock();

                clientEngine.info("目标文件不存在");
                return webForm;
            }
        }
        // A web form is not tied to any plugin, so plugin state is cleared before setupForm copies
        // it into the form.
        pluginManager.pluginEnabled = false;
        pluginManager.currentPluginPath = null;
        webForm = new ZiRuWebForm();
        if (TextUtils.isEmpty(engineClass)) {
            webForm.setWebClientEngine(new WebClientEngine(clientEngine, webForm, activity));
        } else {
            WebClientEngine engine;
            try {
                // The custom engine is built through its no-argument constructor, so the form,
                // activity and client engine are injected by the setters below. If loading or
                // casting fails, the default engine is used and receives the same setters.
                engine = (WebClientEngine) activity.getClassLoader()
                        .loadClass(engineClass).newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                engine = new WebClientEngine(clientEngine, webForm, activity);
            }
            engine.setZiRuWebForm(webForm);
            engine.setActivity(activity);
            engine.setClientEngine2(clientEngine);
            webForm.setWebClientEngine(engine);
        }
        // orginUrl keeps the url without the zip path, so later cache and preload lookups use the
        // same key openForm used.
        setupForm(orginUrl, actualUrl, title, nOpenMode, data, nAnimation, webForm);
        return webForm;
    }

    /**
     * ZiRuForm加入列表
     */
    private void addFormToTransaction(ZiRuForm form, FragmentTransaction fragmentTransaction) {
        // The form is pushed onto the list immediately, although the fragment change waits for the
        // caller's commit. A fragment that is already added is only shown again.
        formList.add(form);
        if (!form.isAdded()) {
            fragmentTransaction.add(container.getId(), form).show(form);
        } else {
            fragmentTransaction.show(form);
        }
    }

    /**
     * 展示WebForm
     */
    private void showWebForm(final ZiRuWebForm webForm) {
        // The web form is built inside a temporary layout placed at index 0 of the container,
        // behind the existing children. Once the page loads, the layout is handed to the form and
        // taken out of the container before the form is shown.
        final RelativeLayout layout = new RelativeLayout(activity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        container.addView(layout, 0, lp);
        formPageBuilder.attachWebForm(layout, webForm, new FormLoadListener() {
            @Override
            public void onFormLoaded(ZiRuWebForm form, WebView webView) {
                form.setRl_content(layout);
                container.removeView(layout);
                // Shown before it reports loaded, so a request replayed on that report acts on it.
                showForm(form);
                form.onClientFormLoaded();
            }
        });
    }

    /**
     * 对Form进行初始化
     */
    private void setupForm(String orginUrl, String actualUrl, String title, int nOpenMode, String data, int nAnimation, ZiRuForm form) {
        // Runs for new, reused, cached and preloaded forms alike, so every open overwrites the
        // form's url, title, mode, data and animation.
        form.setClientEngine(clientEngine);
        form.setnAnimation(nAnimation);
        form.setOpenEndListener(this.openController.getListener());
        form.setOrginUrl(orginUrl);
        // An empty actualUrl leaves any url the form already has.
        if (!TextUtils.isEmpty(actualUrl)) {
            form.setUrl(actualUrl);
        }
        form.setTitle(title);
        form.setnOpenMode(nOpenMode);
        form.setData(data);
        // Saves the current plugin state in the form so that closing back to it can restore that
        // state.
        form.isInstall = pluginManager.pluginEnabled;
        form.localPath = pluginManager.currentPluginPath;

        // A preload form is cached on its first setup, so later opens of the same url reuse it.
        if (this.formCache.isPreload(form.getOrginUrl())) {
            this.formCache.putForm(form.getOrginUrl(), form);
        }
    }

    /**
     * 获取或创建一个指定路径的Form
     */
    @Nullable
    private ZiRuForm reuseExistingForm(String actualUrl, String title, int nOpenMode, String data, int nAnimation) {
        ZiRuForm form = null;
        // Only open mode 3 reuses a form from the stack, and only when at least two forms are
        // open.
        if (nOpenMode == 3) {
            if (formList.size() >= 2) {
                //查询栈中（不含栈顶）第一个url相同的form，将它及其之上的form移出列表
                int j = -1;
                // Searches every form except the top one; showForm replaces the top later.
                for (int i = 0; i < formList.size() - 1; i++) {
                    if (actualUrl.equals(formList.get(i).getOrginUrl())) {
                        j = i;
                        form = formList.get(i);
                        break;
                    }
                }
                if (j != -1) {
                    // Walks down from just below the top to the match j. Example: for stack
                    // [A,B,C,D] opening B, j=1; C at index 2 is removed or hidden, B at index 1 is
                    // hidden, the list becomes [A,D], and B is returned so showForm can put it in
                    // place of D.
                    for (int i = formList.size() - 2; i >= j; i--) {
                        ZiRuForm currentTopForm = formList.get(i);
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        // The matched form is always hidden rather than removed, because it is
                        // about to be shown again.
                        if (!this.formCache.isPreload(currentTopForm.getOrginUrl())
                                && i != j) {
                            fragmentTransaction.remove(currentTopForm);
                        } else {
                            fragmentTransaction.hide(currentTopForm);
                        }
                        fragmentTransaction.commitAllowingStateLoss();
                        formList.remove(i);
                    }
                }
            }
        }
        return form;
    }

    /**
     * 打开一个Form
     */
    public ZiRuForm openForm(ZiRuForm currentForm, String orginUrl, String title, int nOpenMode, String data, int nAnimation) {
        // A true result ends the open here with null, and none of the lookups below run.
        boolean openFormFlag = this.openController.requestOpenForm(currentForm, 1, orginUrl, title, nOpenMode, data, nAnimation);
        if (openFormFlag) {
            return null;
        }

        // Every later lookup uses the resolved url, so setupForm receives it as both the origin
        // url and the actual url.
        String actualUrl = urlsManager.getFormUrl(orginUrl);
        ZiRuForm form =  reuseExistingForm(actualUrl, title, nOpenMode, data, nAnimation);

        // A form found in the stack already sits just below the top, and showForm in mode 3 then
        // swaps it in for the top form.
        if (form != null) {
            setupForm(actualUrl, actualUrl, title, nOpenMode, data, nAnimation, form);
            showForm(form);
        } else {
            //check cache
            form = this.formCache.getForm(actualUrl);
            if (form != null) {
                setupForm(actualUrl, actualUrl, title, nOpenMode, data, nAnimation, form);
                showForm(form);
            } else if ((form = webFormLoader.takePreloadedForm(actualUrl)) != null) {
                ZiRuWebForm preloadedForm = (ZiRuWebForm) form;
                setupForm(actualUrl, actualUrl, title, nOpenMode, data, nAnimation, form);
                if (preloadedForm.nPreload == 1) {
                    preloadedForm.nPreload = 3;
                } else {
                    showForm(form);
                    preloadedForm.onClientFormLoaded();
                }
            } else if (actualUrl.startsWith("form")) {
                // Saved so a form that fails to load leaves the plugin state as it was.
                final String currentPluginPath = pluginManager.currentPluginPath;
                final boolean pluginEnabled = pluginManager.pluginEnabled;
                try {
                    if (pluginManager.loadPlugin(activity, actualUrl)) {
                        form = (ZiRuForm) activity.getClassLoader().loadClass(actualUrl.substring(actualUrl.lastIndexOf("/") + 1)).newInstance();
                    } else {
                        openController.unlock();
                        return null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Restores the saved plugin state, since loadPlugin may already have switched
                    // it before the class failed to load.
                    pluginManager.currentPluginPath = currentPluginPath;
                    pluginManager.pluginEnabled = pluginEnabled;
                    openController.unlock();
                    Toast.makeText(activity, "未找到目标Form", Toast.LENGTH_LONG).show();
                    return null;
                }
                setupForm(actualUrl, actualUrl, title, nOpenMode, data, nAnimation, form);
                showForm(form);
            } else if (actualUrl.startsWith("http")) {
                //白名单中的host才允许打开
                if (HostWhitelist.isAllowed(actualUrl)) {
                    // createWebForm returns null only for missing local files, so an http url
                    // always yields a form to show here.
                    form = createWebForm(actualUrl, title, nOpenMode, data, nAnimation);
                    showForm(form);
                } else {
                    openController.unlock();
                    clientEngine.info("非法链接");
                }
            } else if (actualUrl.startsWith("file")) {
                // The form is shown later by the load listener in showWebForm; a missing local
                // file gives null, which is returned without showing anything.
                form = createWebForm(actualUrl, title, nOpenMode, data, nAnimation);
                if (form != null) {
                    final ZiRuWebForm tempForm = (ZiRuWebForm) form;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showWebForm(tempForm);
                        }
                    });
                }
            } else {
                // Any other scheme opens nothing and releases the navigator.
                openController.unlock();
            }
        }
        return form;
    }

    /**
     * 为appUrl:urlMatch匹配的Form打开数据,如已经打开，先关闭直到所需匹配的form
     */
    public ZiRuForm openFormAfterUrlMatch(ZiRuForm currentForm,
                                          String orginUrl, String title, int nOpenMode, String data,
                                          int nAnimation, String urlMatch) {
        // Finds the lowest form whose origin url is a suffix of urlMatch, then drops that form and
        // every form above it except the top, before opening normally. Example: for stack [A,B,C]
        // where urlMatch ends with A's url, B and A are dropped and [C] remains.
        int j = -1;
        for (int i = 0; i < formList.size(); i++) {
            if (urlMatch.endsWith(formList.get(i).getOrginUrl())) {
                j = i;
                break;
            }
        }
        if (j != -1) {
            for (int i = formList.size() - 2; i >= j; i--) {
                removeForm(formList.get(i));
                formList.remove(i);
            }
        }
        return this.openForm(currentForm, orginUrl, title, nOpenMode, data, nAnimation);
    }

    public String getEngineClass() {
        return engineClass;
    }

    /**
     * 关闭当前Form
     */
    public void closeCurrentForm(int nAnimation) {
        // The bottom form is never closed.
        if (formList.size() < 2) {
            return;
        }
        // A true result from the navigator stops the close here.
        if (this.openController.requestOpen(2, nAnimation)) {
            return;
        }
        // Index size-2 is the form that becomes the top once the current form is popped.
        ZiRuForm preHideForm = formList.get(formList.size() - 2);
        // Plugin state is restored from the form being revealed, which is what setupForm saved
        // when that form was opened.
        pluginManager.pluginEnabled = preHideForm.isInstall;
        pluginManager.currentPluginPath = preHideForm.localPath;
        ZiRuForm form = formList.remove(formList.size() - 1);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        setAnimations(fragmentTransaction, nAnimation);

        // Preload forms are only hidden, so the cached instance stays usable.
        if (this.formCache.isPreload(form.getOrginUrl())) {
            fragmentTransaction.hide(form);
        } else {
            fragmentTransaction.remove(form);
        }

        ZiRuForm currentForm = formList.get(formList.size() - 1);

        if (!currentForm.isAdded()) {
            fragmentTransaction.add(container.getId(), currentForm).show(currentForm);
        } else {
            fragmentTransaction.show(currentForm);
        }
        fragmentTransaction.commitAllowingStateLoss();
        // The status bar style is chosen by the revealed form's url.
        BarStyles.applyStatusBar(currentForm.getOrginUrl(), activity);
    }

    /**
     * 设置Form转场动画
     */
    public void setAnimations(FragmentTransaction fTransaction, int nAnimation) {
        // Values 1 and 2 use the right_in/left_out and left_in/right_out animation pairs, 3 and 4
        // use bottom_in and bottom_out, and 0 or any other value keeps the default transitions.
        switch (nAnimation) {
            case 0: {
                break;
            }
            case 1: {
                fTransaction.setCustomAnimations(R.anim.zr_anim_right_in, R.anim.zr_anim_left_out);
                break;
            }
            case 2: {
                fTransaction.setCustomAnimations(R.anim.zr_anim_left_in, R.anim.zr_anim_right_out);
                break;
            }
            case 3: {
                fTransaction.setCustomAnimations(R.anim.zr_anim_bottom_in, R.anim.zr_anim_null_out);
                break;
            }
            case 4: {
                fTransaction.setCustomAnimations(R.anim.zr_anim_null_in, R.anim.zr_anim_bottom_out);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * 展示一个Form
     */
    public void showForm(final ZiRuForm form) {
        // Mode 0 hides the current form and pushes the new one, modes 1 and 3 replace the top, and
        // mode 2 empties the list first. Any other mode leaves the fragments and the list
        // unchanged and only applies the status bar.
        ZiRuForm currentForm = null;
        if (formList.size() > 0) {
            currentForm = formList.getCurrentZiRuForm();
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        //处理转场动画
        setAnimations(fragmentTransaction, form.getnAnimation());
        if (form.getnOpenMode() == 0) { //隐藏现有 添加新Form
            if (currentForm != null) {
                fragmentTransaction.hide(currentForm);
            }
            addFormToTransaction(form, fragmentTransaction);
            fragmentTransaction.commitAllowingStateLoss();
        } else if (form.getnOpenMode() == 1) { //替换现有
            if (currentForm != null) {
                if (this.formCache.isPreload(currentForm.getOrginUrl())) {
                    fragmentTransaction.hide(currentForm);
                } else {
                    fragmentTransaction.remove(currentForm);
                }
                formList.remove(currentForm);
                addFormToTransaction(form, fragmentTransaction);
                fragmentTransaction.commitAllowingStateLoss();
            } else {
                addFormToTransaction(form, fragmentTransaction);
                fragmentTransaction.commitAllowingStateLoss();
            }
        } else if (form.getnOpenMode() == 2) { //清空原有 添加新Form
            if (currentForm != null) {
                // Every old form is removed or hidden in the same transaction that adds the new
                // one, so the swap commits as a single step.
                for (int i = 0; i < formList.size(); i++) {
                    ZiRuForm zform = formList.get(i);
                    if (!this.formCache.isPreload(zform.getOrginUrl())) {
                        fragmentTransaction.remove(zform);
                    } else {
                        fragmentTransaction.hide(zform);
                    }
                }
                //清空容器中所有二级页面
                formList.removeAll();
            }
            addFormToTransaction(form, fragmentTransaction);
            fragmentTransaction.commitAllowingStateLoss();
        } else if (form.getnOpenMode() == 3) { //替换现有
            if (currentForm != null) {
                if (this.formCache.isPreload(currentForm.getOrginUrl())) {
                    fragmentTransaction.hide(currentForm);
                } else {
                    fragmentTransaction.remove(currentForm);
                }
                formList.remove(currentForm);
            }
            addFormToTransaction(form, fragmentTransaction);
            fragmentTransaction.commitAllowingStateLoss();
        }

        // Posted through runOnUiThread so the status bar is updated on the UI thread even when
        // showForm is called from another thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BarStyles.applyStatusBar(form.getOrginUrl(), activity);
            }
        });
    }

    /**
     * 加载预加载的缓存
     */
    public void loadPreloadData(JSONObject data) {
        formCache.loadPreloadUrls(data);
    }

    /**
     * Returns whatever the shared result manager returns for this request.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return ActivityForResultManager.getInstance().callbackResult(requestCode, resultCode, data);
    }

    /**
     * 处理Android返回操作
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = false;
        // Only a back key press-down reaches the current form, and its result is returned; other
        // keys and key-up events give false.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            res = formList.getCurrentZiRuForm().onClientBackPressed();
        }
        return res;
    }

    public FormNavigator getFormController() {
        return openController;
    }

    public FormPageBuilder getFormPageBuilder() {
        return formPageBuilder;
    }

    /**
     * 移除指定Form（预加载的Form只隐藏）
     */
    public void removeForm(final ZiRuForm form) {
        // Leaves the list untouched, so callers such as openFormAfterUrlMatch remove the entry
        // themselves.
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (this.formCache.isPreload(form.getOrginUrl())) {
            fragmentTransaction.hide(form);
        } else {
            fragmentTransaction.remove(form);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 加载原生预加载页面配置
     */
    public void loadWebFormData(JSONObject data) {
        webFormLoader.parsePreloadConfig(data);
    }

    public FormPreloadManager getWebFormLoader() {
        return webFormLoader;
    }

    public void initFormUrls(JSONObject jsonObject){
        this.urlsManager.initFormUrlsData(jsonObject);
    }

    public ZiRuForm getCurrentForm(){
        return this.formList.getCurrentZiRuForm();
    }

    public FormUrlsManager getFormUrlsManager() {
        return urlsManager;
    }

    public FormListManager getListManager() {
        return formList;
    }

}
