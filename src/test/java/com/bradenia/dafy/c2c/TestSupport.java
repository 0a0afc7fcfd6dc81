package com.bradenia.dafy.c2c;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import c2cstub.StubServer;

import com.bellevex.commonlibrary.TraceInfoManager;
import com.bellevex.dafy.splash.upgrade.UpgradeDialogManager;
import com.bellevex.dafy.splash.upgrade.UpgradeTasksManager;
import com.bellevex.dafy.splash.upgrade.UpgradeVersionController;
import com.bradenia.dafy.c2c.clientengine.MainActivity;
import com.bradenia.dafy.c2c.thirdmanager.safedata.HardWareInfoUtils;
import com.evtalio.ziru.ZiRuConstants;
import com.evtalio.ziru.clientengine.ZiRuBaseActivity;
import com.evtalio.ziru.clientengine.enginemanager.WebViewPool;
import com.evtalio.ziru.clientengine.enginemanager.cache.ResourceCacheManager;
import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.evtalio.ziru.clientengine.view.ZiRuWebForm;
import com.evtalio.ziru.manager.EncryptedPreferences;
import com.evtalio.ziru.network.client.RequestUtils;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Properties;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.RuntimeEnvironment;

/** Starts the stand-in server for a test and runs the main looper until a condition holds. */
public final class TestSupport {

    /** Every URL, post and script a WebView is given; tests that use it name it in @Config(shadows). */
    @Implements(WebView.class)
    public static class ScriptLog extends ShadowWebView {
        public static final List<String> SCRIPTS = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            SCRIPTS.add(url);
            super.loadUrl(url);
        }

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            SCRIPTS.add("POST " + url + " " + new String(postData, java.nio.charset.StandardCharsets.UTF_8));
        }
    }

    /** A content provider of the device (media store, contacts): the test sets what it answers. */
    public static class Rows extends android.content.ContentProvider {
        public static String[] columns;
        public static java.util.function.Function<android.net.Uri, Object[][]> rows;
        public static final List<android.database.Cursor> opened = new CopyOnWriteArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String sort) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(columns);
            for (Object[] row : rows.apply(uri)) {
                cursor.addRow(row);
            }
            opened.add(cursor);
            return cursor;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return "image/png";
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Waits for the script a page is answered with through callback, and returns it with its string
     * arguments as the page reads them (the escapes undone).
     */
    public static String answer(String callback, String id) {
        String prefix = "javascript:" + ZiRuConstants.js_callbackName + "." + callback + "('" + id + "'";
        waitFor(() -> ScriptLog.SCRIPTS.stream().anyMatch(s -> s.startsWith(prefix)));
        String script = ScriptLog.SCRIPTS.stream().filter(s -> s.startsWith(prefix)).findFirst().get();
        ScriptLog.SCRIPTS.remove(script);
        StringBuilder read = new StringBuilder();
        for (int i = 0; i < script.length(); i++) {
            char c = script.charAt(i);
            if (c != '\\') {
                read.append(c);
            } else if (script.charAt(++i) == 'x' || script.charAt(i) == 'u') {
                int digits = script.charAt(i) == 'x' ? 2 : 4;
                read.append((char) Integer.parseInt(script.substring(i + 1, i + 1 + digits), 16));
                i += digits;
            } else {
                char e = script.charAt(i);
                read.append(e == 'n' ? '\n' : e == 'r' ? '\r' : e);
            }
        }
        return read.toString();
    }

    private TestSupport() {
    }

    /** A server on a free port, with the app pointed at it; settings come as key, value pairs. */
    public static StubServer startServer(String... settings) throws Exception {
        Properties p = new Properties();
        p.setProperty("port", "0");
        for (int i = 0; i + 1 < settings.length; i += 2) {
            p.setProperty(settings[i], settings[i + 1]);
        }
        StubServer server = new StubServer(p);
        ZiRuConstants.serviceUrl = server.serviceUrl();
        TraceInfoManager.traceHost = server.baseUrl();
        return server;
    }

    /**
     * Starts MainActivity as a new process would find it: the static state an earlier test left
     * (singletons, paths under the earlier test's files folder) is put back first.
     */
    public static MainActivity startApp() throws Exception {
        return startApp(null);
    }

    /** Started by the given intent (a deep link, say). */
    public static MainActivity startApp(android.content.Intent intent) throws Exception {
        freshProcess();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Puts back the static state a new process starts with. */
    public static void freshProcess() throws Exception {
        String base = RuntimeEnvironment.getApplication().getFilesDir().toString();
        setStatic(UpgradeVersionController.class, "BASEURL", base);
        setStatic(UpgradeVersionController.class, "zip_copy_dest_path", base + "/assets.zip");
        setStatic(UpgradeVersionController.class, "zip_download_dest_path", base + "/assets.zip");
        setStatic(UpgradeVersionController.class, "zip_extractor_dest_path", base + "/data/");
        setStatic(UpgradeVersionController.class, "app_init_path", base + "/data/config.json");
        setStatic(UpgradeVersionController.class, "image_download_dest_path", base + "/data/common/img/showPage/sgp.jpg");
        setStatic(UpgradeDialogManager.class, "upgradeDialogManager", null);
        setStatic(UpgradeTasksManager.class, "upgradeTasks", null);
        setStatic(WebViewPool.class, "instance", null);
        setStatic(ResourceCacheManager.class, "instance", null);
        setStatic(com.evtalio.ziru.manager.responsecache.ResponseCacheManager.class, "instance", null);
        setStatic(RequestUtils.class, "encryptor", null);
        setStatic(HardWareInfoUtils.class, "mHardWareInfoUtils", null);
        ZiRuBaseActivity.clientEngine2 = null;
        ScriptLog.SCRIPTS.clear();
        ZiRuConstants.ENCRYPT_KEY = null;
        ZiRuConstants.ENCRYPT_KEY1 = null;
    }

    /**
     * A second start (the guide already seen) against the server the app points at, run until
     * the root page shows; the phone-state request the start makes is refused, as a person would.
     */
    public static MainActivity startToRootPage() throws Exception {
        return startToPage(null, "/data/index/index.htm");
    }

    /** A second start by the intent, run until a web page whose URL ends so shows. */
    public static MainActivity startToPage(android.content.Intent intent, String urlEnd) throws Exception {
        new EncryptedPreferences(RuntimeEnvironment.getApplication()).put("guide_versioncode", "100");
        final MainActivity activity = startApp(intent);
        waitFor(() -> {
            finishPageLoads(activity.getWindow().getDecorView());
            ZiRuForm form = ZiRuBaseActivity.clientEngine2.getZiRuFormViewManager().getCurrentForm();
            return form instanceof ZiRuWebForm && form.getUrl().endsWith(urlEnd);
        });
        refuse(activity, android.Manifest.permission.READ_PHONE_STATE);
        return activity;
    }

    /** Answers the activity's next permission request as a person who refuses it. */
    public static void refuse(android.app.Activity activity, String permission) {
        android.content.Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, android.app.Activity.RESULT_OK, new android.content.Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{android.content.pm.PackageManager.PERMISSION_DENIED}));
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static final Map<WebView, String> FINISHED = new WeakHashMap<>();

    /**
     * Plays the part of the WebView's renderer, which Robolectric doesn't have: each WebView
     * under root whose last loaded URL has not been reported yet is told it finished loading.
     */
    public static void finishPageLoads(View root) {
        if (root instanceof WebView) {
            WebView web = (WebView) root;
            String url = shadowOf(web).getLastLoadedUrl();
            if (url != null && !url.startsWith("javascript:") && !url.equals(FINISHED.get(web))
                    && shadowOf(web).getWebViewClient() != null) {
                FINISHED.put(web, url);
                shadowOf(web).getWebViewClient().onPageFinished(web, url);
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                finishPageLoads(((ViewGroup) root).getChildAt(i));
            }
        }
    }

    /** The top in the window of the shared title above a native form, once the window is laid out. */
    public static int titleTop(View form) {
        waitFor(() -> form.getHeight() > 0);
        int[] at = new int[2];
        ((View) form.findViewById(com.evtalio.gesture.R.id.top_title_text).getParent()).getLocationInWindow(at);
        return at[1];
    }

    /** Runs the main looper for the given time, so that what would come in it has come. */
    public static void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
