/*
 * Exercises how the client engine builds and changes its form stack: open modes, back,
 * openFinishForm, lifecycle scripts, outside pages, status bar colour, preloading, cached pages,
 * load errors and plugin forms. setUp writes four small pages, a plugin file and a preload list
 * under files/data, starts the app, then passes initClientData a config naming the root window,
 * the allowed outside host, preload list, cached windows, a URL mapping and one status bar entry.
 * Tests open forms through engine.openForm or the top page's WebClientEngine, then call settle so
 * page loads finish before stack reads the form list.
 */
package com.evtalio.ziru.clientengine;

import static com.bradenia.dafy.c2c.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.bradenia.dafy.c2c.TestSupport;
import com.bradenia.dafy.c2c.clientengine.MainActivity;
import com.evtalio.ziru.R;
import com.evtalio.ziru.ZiRuConstants;
import com.evtalio.ziru.clientengine.enginemanager.FormListManager;
import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.evtalio.ziru.clientengine.view.ZiRuWebForm;
import com.evtalio.ziru.clientengine.view.webview.out.OutZRWebView;
import com.evtalio.ziru.clientengine.webengine.WebClientEngine;
import com.evtalio.ziru.plugin.PluginLoader;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Opening, stacking and closing forms, as pages and native code ask for them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.ScriptLog.class)
public class FormsTest {

    private MainActivity activity;
    private ClientEngine2 engine;

    @Before
    public void setUp() throws Exception {
        File pages = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "data");
        for (String page : new String[]{"a.htm", "b.htm", "c.htm", "d.htm"}) {
            page(pages, page, "<html><body>" + page + "</body></html>");
        }
        // The plugin file does not hold a dex, so the plugin test can check that the loader
        // registers its path while still finding no form.
        page(pages, "plugin/demo.apk", "not a dex");
        page(pages, "preload.json", "[{\"file://a.htm\": [\"b.htm\"]}]");
        activity = TestSupport.startApp();
        engine = ZiRuBaseActivity.clientEngine2;
        engine.initClientData("{\"rootWindow\":\"a.htm\",\"SupportOutDomain\":[\"allowed.example\"],"
                + "\"preload\":[\"preload.json\"],\"cacheWindowUrls\":{\"common\":[\"c.htm\"]},"
                + "\"urlmapping\":{\"common\":{\"page/a\":\"file://a.htm\"}},"
                + "\"statubar\":[{\"url\":\"page/a\",\"barcolor\":\"#FFC107\",\"barattached\":1,\"isdark\":1}]}");
        settle();
    }

    private static void page(File dir, String name, String text) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
    }

    private void settle() {
        // Waits a fixed 300 ms rather than for a condition, finishing page loads on each poll; the
        // lambda only returns true once the deadline has passed.
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> {
            TestSupport.finishPageLoads(activity.getWindow().getDecorView());
            return System.currentTimeMillis() > end;
        });
    }

    /** What the page calls: WebClientEngine of the top form. */
    private WebClientEngine page() {
        return ((ZiRuWebForm) engine.getZiRuFormViewManager().getCurrentForm()).getWebClientEngine();
    }

    private List<String> stack() {
        FormListManager list = engine.getZiRuFormViewManager().getListManager();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            String url = String.valueOf(list.get(i).getOrginUrl());
            names.add(url.substring(url.lastIndexOf('/') + 1));
        }
        return names;
    }

    private void open(String url, int mode) {
        // No parent form, empty title and parameters, the given mode and a last argument of 1,
        // followed by settle.
        engine.openForm(null, url, "", mode, "", 1);
        settle();
    }

    private String lastScript() {
        // The last URL loaded into the top form's WebView is how the lifecycle scripts are
        // observed.
        return shadowOf(((ZiRuWebForm) engine.getZiRuFormViewManager().getCurrentForm()).getZrWebView()).getLastLoadedUrl();
    }

    @Test
    public void openModesPushReplaceReuseAndClear() {
        open("a.htm", 0);
        // Mode 0 pushes, giving splash, a, b, c; mode 3 on b then drops everything above the
        // existing b; mode 1 replaces b with d; mode 2 on page/a leaves only a.htm.
        page().openForm("b.htm", "", 0, "", 1);
        settle();
        page().openForm("c.htm", "", 0, "", 2);
        settle();
        assertEquals("[com.bellevex.dafy.splash.SplashZRForm, a.htm, b.htm, c.htm]", stack().toString());
        open("b.htm", 3);
        assertEquals("[com.bellevex.dafy.splash.SplashZRForm, a.htm, b.htm]", stack().toString());
        open("d.htm", 1);
        assertEquals("[com.bellevex.dafy.splash.SplashZRForm, a.htm, d.htm]", stack().toString());
        open("page/a", 2);
        assertEquals("[a.htm]", stack().toString());
        // With a single form left, back(2) removes nothing.
        page().back(2);
        settle();
        assertEquals("[a.htm]", stack().toString());
    }

    @Test
    public void backAndOpenFinishForm() {
        open("a.htm", 0);
        open("b.htm", 0);
        open("c.htm", 0);
        // Here back(2) drops only c.htm, leaving b.htm on top.
        page().back(2);
        settle();
        assertEquals("[com.bellevex.dafy.splash.SplashZRForm, a.htm, b.htm]", stack().toString());
        page().openFinishForm("d.htm", "", 0, "", 1, "file://a.htm");
        settle();
        assertEquals("[com.bellevex.dafy.splash.SplashZRForm, b.htm, d.htm]", stack().toString());
    }

    @Test
    public void backDuringAnOpenIsReplayedOnceTheFormLoads() {
        open("a.htm", 0);
        // A second open while d.htm is still loading returns null; the back issued meanwhile is
        // applied once d.htm loads, leaving a.htm on top.
        engine.openForm(null, "d.htm", "", 0, "", 0);
        assertNull(engine.openForm(null, "c.htm", "", 0, "", 0));
        engine.back(2);
        settle();
        assertEquals("[com.bellevex.dafy.splash.SplashZRForm, a.htm]", stack().toString());
    }

    @Test
    public void lifecycleScriptsReachThePage() {
        open("a.htm", 0);
        ZiRuWebForm a = (ZiRuWebForm) engine.getZiRuFormViewManager().getCurrentForm();
        // Focusing a form loads onClientFormFocused into it; the next open sends
        // onClientFormDisAppear to the form beneath, and the back key sends onClientBackPressed to
        // the top form.
        assertEquals("javascript:" + ZiRuConstants.js_callbackName + ".onClientFormFocused()", lastScript());
        open("b.htm", 0);
        assertEquals("javascript:" + ZiRuConstants.js_callbackName + ".onClientFormDisAppear()", shadowOf(a.getZrWebView()).getLastLoadedUrl());
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        settle();
        assertEquals("javascript:" + ZiRuConstants.js_callbackName + ".onClientBackPressed()", lastScript());
    }

    @Test
    public void outsidePagesNeedAnAllowedHostAndGetTheirTitleBar() {
        // A host missing from SupportOutDomain gets only a toast and no form.
        open("http://refused.example/x", 0);
        assertEquals("非法链接", ShadowToast.getTextOfLatestToast());
        // titleContent gives the title bar's colours, left text and visibility, plus backEnable;
        // an allowed outside URL gets an OutZRWebView with the given title.
        engine.openForm(null, "http://allowed.example/x", "标题", 0,
                "titleContent={\"textColor\":\"ffffff\",\"backgroundColor\":\"1565c0\",\"leftText\":\"返回\",\"leftVisible\":\"1\",\"backEnable\":\"1\"}", 1);
        settle();
        ZiRuWebForm form = (ZiRuWebForm) engine.getZiRuFormViewManager().getCurrentForm();
        assertTrue(form.getZrWebView() instanceof OutZRWebView);
        assertEquals("标题", ((TextView) form.getView().findViewById(R.id.tv_title)).getText().toString());
        assertTrue(form.backEnable);
        // A title configured without colours keeps the layout's.
        engine.openForm(null, "http://allowed.example/z", "无色", 0, "titleContent={\"leftText\":\"返回\"}", 1);
        settle();
        form = (ZiRuWebForm) engine.getZiRuFormViewManager().getCurrentForm();
        assertEquals("无色", ((TextView) form.getView().findViewById(R.id.tv_title)).getText().toString());
        // A local page with no file behind it is answered with a toast.
        open("missing.htm", 0);
        assertEquals("目标文件不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageOpensAgainAfterARefusedOpen() {
        open("a.htm", 0);
        // A refused outside open must not block the next open from the same page.
        page().openForm("http://refused.example/x", "", 0, "", 1);
        settle();
        page().openForm("d.htm", "", 0, "", 1);
        settle();
        assertEquals("[com.bellevex.dafy.splash.SplashZRForm, a.htm, d.htm]", stack().toString());
    }

    @Test
    public void outsidePageWithMethodPostIsPosted() {
        // With method=post the query string becomes the posted body, logged as "POST url body";
        // without it the whole URL is loaded, and a POST with no query has an empty body, hence
        // the trailing space.
        engine.openForm(null, "http://allowed.example/x?a=1&b=2", "", 0, "method=post", 1);
        settle();
        assertTrue(TestSupport.ScriptLog.SCRIPTS.contains("POST http://allowed.example/x a=1&b=2"));
        engine.openForm(null, "http://allowed.example/y?c=3", "", 0, "", 1);
        settle();
        assertTrue(TestSupport.ScriptLog.SCRIPTS.contains("http://allowed.example/y?c=3"));
        engine.openForm(null, "http://allowed.example/z", "", 0, "method=post", 1);
        settle();
        assertTrue(TestSupport.ScriptLog.SCRIPTS.contains("POST http://allowed.example/z "));
    }

    @Test
    public void pageNamedInStatubarGetsItsBarColourAndIcons() {
        open("page/a", 0);
        android.widget.LinearLayout rootView = (android.widget.LinearLayout) engine.getZiRuFormViewManager().getCurrentForm().getView().findViewById(R.id.ll_rootview);
        // The bar strip is the first child of ll_rootview, coloured #FFC107 at full alpha; isdark
        // 1 sets the light status bar flag, and opening b.htm clears it.
        assertEquals(0xFFFFC107, ((android.graphics.drawable.ColorDrawable) rootView.getChildAt(0).getBackground()).getColor());
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        open("b.htm", 0);
        assertEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility() & android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Test
    public void focusedPagePreloadsItsNextPages() {
        open("a.htm", 0);
        ZiRuForm b = engine.getZiRuFormViewManager().getWebFormLoader().takePreloadedForm("file://b.htm");
        assertTrue(b instanceof ZiRuWebForm);
        assertTrue(((ZiRuWebForm) b).getZrWebView() != null);
    }

    @Test
    public void cachedPageIsHiddenNotRemovedAndComesBack() {
        open("c.htm", 0);
        ZiRuForm c = engine.getZiRuFormViewManager().getCurrentForm();
        // Because c.htm is listed in cacheWindowUrls, replacing it with mode 1 hides it instead of
        // removing it, and reopening it brings back the same instance.
        open("d.htm", 1);
        assertTrue(c.isAdded() && c.isHidden());
        open("c.htm", 1);
        assertTrue(c == engine.getZiRuFormViewManager().getCurrentForm());
    }

    @Test
    public void failedPageLoadShowsTheErrorPageAndReportsTheUrl() {
        open("a.htm", 0);
        ZiRuWebForm a = (ZiRuWebForm) engine.getZiRuFormViewManager().getCurrentForm();
        // Error -2 for a URL containing an apostrophe first loads the local error page; after the
        // delay saveUnitException receives the URL with the apostrophe escaped as \'.
        shadowOf(a.getZrWebView()).getWebViewClient().onReceivedError(a.getZrWebView(), -2, "down", "http://x.example/it's");
        assertTrue(shadowOf(a.getZrWebView()).getLastLoadedUrl().endsWith("/files/data/common/error/error.htm"));
        TestSupport.runFor(300);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("javascript:saveUnitException('http://x.example/it\\'s')", shadowOf(a.getZrWebView()).getLastLoadedUrl());
    }

    @Test
    public void pluginFormsGoThroughThePluginLoader() {
        open("form://demo.apk/com.demo.PluginForm", 0);
        assertTrue(PluginLoader.plugins.containsKey(ZiRuConstants.zipPath + "plugin/demo.apk"));
        assertEquals("未找到目标Form", ShadowToast.getTextOfLatestToast());
        assertEquals("C2C", activity.getString(com.bradenia.dafy.c2c.R.string.app_name));
    }
}
