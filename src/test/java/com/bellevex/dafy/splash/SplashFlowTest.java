/*
 * Runs the app's start sequence against a local StubServer and checks where it ends. It covers
 * package unpacking, the advert, update dialogs and download failures, plus the percent,
 * host-retry and unzip helpers. start brings the server up before launching the app, and tearDown
 * stops the server after each test, so every test assigns server. current completes pending page
 * loads before reading the top form, so URL checks on web pages see loaded URLs. awaitAnswered
 * waits with the main looper held, while waitForDialog lets it run.
 */
package com.bellevex.dafy.splash;

import static com.bradenia.dafy.c2c.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import c2cstub.StubServer;

import com.bradenia.dafy.c2c.TestSupport;
import com.bradenia.dafy.c2c.clientengine.MainActivity;
import com.evtalio.ziru.ZiRuConstants;
import com.evtalio.ziru.clientengine.ZiRuBaseActivity;
import com.evtalio.ziru.clientengine.view.ZiRuForm;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The opening flow against the stand-in server: update check, packages, guide, first page. */
@RunWith(RobolectricTestRunner.class)
public class SplashFlowTest {

    /**
     * Assigned by every test before tearDown stops it.
     */
    private StubServer server;
    private MainActivity activity;

    /**
     * Settings are key/value pairs in order, e.g. start("apk.version", "2"); the server is started
     * before the app so the app can be pointed at it.
     */
    private MainActivity start(String... settings) throws Exception {
        server = TestSupport.startServer(settings);
        activity = TestSupport.startApp();
        return activity;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Finishing page loads first lets WebView-backed forms report their loaded URL, which several
     * checks compare.
     */
    private ZiRuForm current() {
        TestSupport.finishPageLoads(activity.getWindow().getDecorView());
        return ZiRuBaseActivity.clientEngine2.getZiRuFormViewManager().getCurrentForm();
    }

    /**
     * Reads a file under the app's files dir as UTF-8, where unpacked packages land.
     */
    private String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(activity.getFilesDir(), path).toPath()), "UTF-8");
    }

    @Test
    public void firstStartUnpacksTheNewerPackageAndEndsOnTheRootPage() throws Exception {
        // With default settings the app unpacks the server's newer package, whose index.htm
        // carries the server's page text, before the guide shows.
        start();
        waitFor(() -> current() instanceof com.bellevex.guide.GuideForm);
        assertTrue(read("data/index/index.htm").contains("stand-in server"));
        assertEquals(server.serviceUrl(), ZiRuConstants.serviceUrl);

        // Opening the advert form directly takes the place of passing the guide; from there the
        // app moves on to the root page at the unpacked index.htm.
        ZiRuBaseActivity.clientEngine2.openForm(null, "form://native.apk/com.bellevex.advertisement.AdvertisementForm", "", 1, "", 1);
        waitFor(() -> current() != null && String.valueOf(current().getUrl()).endsWith("/files/data/index/index.htm"));
    }

    @Test
    public void advertFillsTheScreenAndItsTapOpensTheLinkAboveTheRootPage() throws Exception {
        server = TestSupport.startServer();
        // The advert's link points at the server's echo path, so the opened page is recognisable
        // by its URL.
        server.settings.setProperty("image.link", server.baseUrl() + "/echo/advert");
        // A stored guide version makes this start show the advert form rather than the guide,
        // which the wait below expects.
        new com.evtalio.ziru.manager.EncryptedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).put("guide_versioncode", "100");
        activity = TestSupport.startApp();
        waitFor(() -> current() instanceof com.bellevex.advertisement.AdvertisementForm && current().getView().getWidth() > 0);
        View image = current().getView();
        View content = activity.findViewById(android.R.id.content);
        assertEquals(content.getWidth(), image.getWidth());
        assertEquals(content.getHeight(), image.getHeight());
        // Tapping the full-screen image opens the link, leaving two forms: the root page at index
        // 0 and the link above it.
        image.performClick();
        waitFor(() -> current() != null && String.valueOf(current().getUrl()).endsWith("/echo/advert"));
        com.evtalio.ziru.clientengine.enginemanager.FormListManager stack = ZiRuBaseActivity.clientEngine2.getZiRuFormViewManager().getListManager();
        assertEquals(2, stack.size());
        assertTrue(stack.get(0).getUrl().endsWith("/files/data/index/index.htm"));
    }

    @Test
    public void md5MismatchOffersTheDownloadAgainOrExits() throws Exception {
        // A private copy of the site lets the test change a file mid-run without touching
        // stubs/server/site.
        File site = Files.createTempDirectory("site").toFile();
        copy(new File("stubs/server/site"), site);
        start("site", site.getPath());
        // The version answer is given before the edit, so the package fetched afterwards no longer
        // matches what was announced, and the app shows error 20004.
        awaitAnswered("AppUpVersionService.getAppUpVersion");
        Files.write(new File(site, "web/index/index.htm").toPath(), "changed after the announcement".getBytes("UTF-8"));
        waitForDialog("(20004)");
        assertTrue(current() instanceof SplashZRForm);
        assertTrue(server.received.contains("GET /files/assets-2.zip"));
        // The mismatching package was not unpacked, so the old index.htm stays.
        assertTrue(!read("data/index/index.htm").contains("changed"));
        // 退出 ends the app: the activity finishes and the process exits (stopped here at exit).
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.df_dialog_button_cancel).performClick();
            org.junit.Assert.fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadErrorOffersToContinue() throws Exception {
        start();
        awaitAnswered("AppUpVersionService.getAppUpVersion");
        // Stopping the server after the version answer makes the package download fail, which
        // brings up the next control with the text checked below.
        server.stop();
        waitFor(() -> current().getView().findViewById(R.id.tv_splash_next).getVisibility() == View.VISIBLE);
        TextView next = (TextView) current().getView().findViewById(R.id.tv_splash_next);
        assertEquals("继续下载", next.getText().toString());
    }

    @Test
    public void newerApkShowsTheUpdateDialog() throws Exception {
        // apk.version 2 announces a newer app; the update dialog comes before any package request,
        // as the absent assets-2.zip GET shows.
        start("apk.version", "2");
        waitForDialog("立即更新");
        assertTrue(current() instanceof SplashZRForm);
        assertTrue(!server.received.contains("GET /files/assets-2.zip"));
    }

    @Test
    public void updateFromTheSettingsScreenDownloadsOnceStorageIsAllowed() throws Exception {
        start("apk.version", "2");
        waitForDialog("立即更新");
        // READ_PHONE_STATE is refused and external storage reported mounted before the confirm
        // click; the later refusal of WRITE_EXTERNAL_STORAGE brings the storage-permission dialog.
        TestSupport.refuse(activity, android.Manifest.permission.READ_PHONE_STATE);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ShadowDialog.getLatestDialog().findViewById(R.id.df_dialog_button_confirm).performClick();
        TestSupport.refuse(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        waitForDialog("请开启手机存储权限");
        ShadowDialog.getLatestDialog().findViewById(R.id.df_dialog_button_confirm).performClick();
        // That dialog's confirm opens the app's details settings for a result.
        android.content.Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The user allows storage there; the settings screen always answers cancelled.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Though the result is cancelled, the permission granted just before leads to the apk
        // download request.
        shadowOf(activity).receiveResult(settings, android.app.Activity.RESULT_CANCELED, null);
        waitFor(() -> server.received.contains("GET /files/c2c.apk"));
    }

    @Test
    public void resumedProgressPastTwentyOneMegabytesAndUnzipFailureContinue() throws Exception {
        start();
        SplashZRForm splash = (SplashZRForm) current();
        TextView percent = (TextView) splash.getView().findViewById(R.id.tv_right);
        java.util.List<Integer> codes = new java.util.ArrayList<>();
        // Total 40,000,000 bytes with 25,000,000 already present; each update is counted from that
        // start, so 25M+5M = 30M of 40M gives 75%. Both 30M and 35M exceed 21,474,836, past which
        // multiplying a byte count by 100 in an int overflows.
        splash.showDownloadProgressDialog(activity, 40000000, 25000000);
        splash.updateProgressDialog(5000000);
        assertEquals("75%", percent.getText().toString());
        // Each error dialog gets codes::add as its callback; after both, one tap on next records a
        // single code, 3001.
        splash.showNetErrorDialog(com.bellevex.dafy.splash.upgrade.UpgradeVersionController.DOWNLOAD_ZIPVERSION, codes::add);
        // Not added to the earlier update: 25M+10M = 35M of 40M is 87.5%, shown rounded as 88%.
        splash.updateProgressDialog(10000000);
        assertEquals("88%", percent.getText().toString());
        splash.showNetErrorDialog(com.bellevex.dafy.splash.upgrade.UpgradeVersionController.APP_ZIPEXTRACTOR, codes::add);
        splash.getView().findViewById(R.id.tv_splash_next).performClick();
        assertEquals("[3001]", codes.toString());
    }

    @Test
    public void percentsHostSwitchAndABrokenArchive() throws Exception {
        server = TestSupport.startServer();
        TestSupport.freshProcess();
        // Whole percents come back without a % sign or padding.
        assertEquals("14", com.bellevex.dafy.splash.utils.Utils.fmtPercent(14, 100));
        assertEquals("7", com.bellevex.dafy.splash.utils.Utils.fmtPercent(7, 100));
        // No configuration: the built-in hosts, and a failed download moves on to the next one.
        com.bellevex.dafy.splash.upgrade.UpgradeUrlManager.initUpgradeURL();
        com.bellevex.dafy.splash.upgrade.UpgradeUrlManager.changeDownloadHost("http://download1.app-vendor.example/files/a.zip");
        assertEquals("http://download2.app-vendor.example", com.evtalio.ziru.network.domainretry.ServiceRetryHelper.urlInfos
                .get("http://download1.app-vendor.example").getCurrentUrl());
        com.evtalio.ziru.network.domainretry.ServiceRetryHelper.clearRetryData();
        // An entry whose compressed data is broken fails the unzip.
        File zip = Files.createTempFile("broken", ".zip").toFile();
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zip))) {
            out.putNextEntry(new java.util.zip.ZipEntry("a.htm"));
            out.write(new byte[4096]);
            out.closeEntry();
        }
        byte[] bytes = Files.readAllBytes(zip.toPath());
        // The local header is 30 fixed bytes, then the name (5 bytes for a.htm) and the extra
        // field, whose length is the little-endian value at offsets 28–29. Their sum is the first
        // compressed byte, and 0xFF there sets deflate block type 3, which is invalid.
        bytes[30 + 5 + (bytes[28] & 0xFF) + ((bytes[29] & 0xFF) << 8)] = (byte) 0xFF;
        Files.write(zip.toPath(), bytes);
        File out = Files.createTempDirectory("unzip").toFile();
        // The extractor reports the broken entry by returning false rather than throwing.
        assertEquals(false, com.bellevex.dafy.splash.utils.ZipExtractorUtils.doZipExtractorWork(zip.getPath(), out.getPath(), null));
    }

    /** Waits, with the main looper held, until the server has answered; the app hasn't seen it yet. */
    private void awaitAnswered(String transaction) throws InterruptedException {
        // Up to 1000 sleeps of 10 ms, about 10 s; sleeping the test thread leaves main-looper work
        // unrun, so the app has not yet handled the answer when this returns.
        for (int i = 0; i < 1000 && !server.received.contains(transaction); i++) {
            Thread.sleep(10);
        }
        assertTrue(server.received.contains(transaction));
    }

    /** Waits until the showing dialog holds the text. */
    private static void waitForDialog(String expected) {
        // Only a showing dialog counts; its texts are joined with '|' and searched for the
        // expected piece.
        waitFor(() -> {
            if (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()) {
                return false;
            }
            StringBuilder text = new StringBuilder();
            collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
            return text.toString().contains(expected);
        });
    }

    /**
     * Depth-first walk appending each TextView's text; other leaf views add nothing.
     */
    private static void collect(View view, StringBuilder text) {
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('|');
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /**
     * Copies a directory tree recursively; Files.copy throws if a target file already exists.
     */
    private static void copy(File from, File to) throws Exception {
        for (File f : from.listFiles()) {
            File dest = new File(to, f.getName());
            if (f.isDirectory()) {
                dest.mkdirs();
                copy(f, dest);
            } else {
                Files.copy(f.toPath(), dest.toPath());
            }
        }
    }
}
