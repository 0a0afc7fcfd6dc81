/*
 * Robolectric tests of the guide, help page and QR scan screens. The first test builds each
 * activity from an intent and checks its views. The second starts a stub server and the main
 * activity, feeds a scan view a generated QR image through a stubbed media store, and checks what
 * the engine stores, sends and shows. After each test, tearDown stops the server.
 */
package com.android.clientengine;

import static com.bradenia.dafy.c2c.TestSupport.answer;
import static com.bradenia.dafy.c2c.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;

import c2cstub.StubServer;

import com.android.clientengine.ui.ShowNewFunctionActivity;
import com.android.clientengine.ui.VerticalActivity;
import com.android.clientengine.view.ScanView;
import com.bradenia.dafy.c2c.TestSupport;
import com.bradenia.dafy.c2c.clientengine.MainActivity;
import com.evtalio.ziru.clientengine.ZiRuBaseActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.shanfq.dafymobile.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The screens of the older engine: guide, web page and QR scan. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.ScriptLog.class)
public class OlderScreensTest {

    /**
     * Set only by the scan test, which is why tearDown checks for null.
     */
    private StubServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void guideAndWebPageOpenWithTheirLayouts() throws Exception {
        TestSupport.startApp();
        // Built from a rootWindow extra and a staticGuidePage extra holding JSON. With this guide,
        // the pager is expected to hold 4 pages.
        ShowNewFunctionActivity guide = Robolectric.buildActivity(ShowNewFunctionActivity.class,
                new Intent().putExtra("rootWindow", "{}").putExtra("staticGuidePage", "{\"strURI\":\"index/index.htm\"}")).setup().get();
        assertEquals(4, ((ViewPager) guide.findViewById(R.id.viewpager)).getAdapter().getCount());
        VerticalActivity page = Robolectric.buildActivity(VerticalActivity.class,
                new Intent().putExtra("url", "http://a.example/help")).setup().get();
        WebView web = (WebView) page.findViewById(R.id.df_vertical_screen_webView);
        // shadowOf gives the URL passed to the last loadUrl, so the page must load the url extra
        // exactly.
        assertEquals("http://a.example/help", shadowOf(web).getLastLoadedUrl());
        // The intent holds no title, so this checks the fixed text the activity sets by itself.
        assertEquals("\u5728\u7ebf\u5ba2\u670d", ((TextView) page.findViewById(R.id.top_title_text)).getText().toString());
        // Without an engine the page still pauses and resumes, again and again.
        ZiRuBaseActivity.clientEngine2 = null;
        // With clientEngine2 cleared, the activity goes through pause, resume, pause and stop; the
        // test only requires that nothing throws.
        Robolectric.buildActivity(VerticalActivity.class, new Intent().putExtra("url", "http://a.example/help"))
                .setup().pause().resume().pause().stop();
    }

    @Test
    public void scanDecodesAPickedQrImageAndStoresTheMerchant() throws Exception {
        server = TestSupport.startServer();
        MainActivity activity = TestSupport.startToRootPage();
        // Encodes M0001 as a 200 by 200 QR matrix and copies it pixel by pixel into a bitmap,
        // black for set modules and white otherwise.
        BitMatrix matrix = new QRCodeWriter().encode("M0001", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap qr = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                qr.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        // Saved as a PNG in the cache dir so the stubbed media store can hand back its path.
        File file = new File(activity.getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            qr.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The stub provider answers every query under the media store authority with one row
        // holding the file's path in the DATA column.
        TestSupport.Rows.columns = new String[]{MediaStore.MediaColumns.DATA};
        TestSupport.Rows.rows = uri -> new Object[][]{{file.getPath()}};
        Robolectric.setupContentProvider(TestSupport.Rows.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Every media source gets a duration of 100 and no preparation delay, so any playback the
        // scan starts prepares at once.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(100, 0));

        // Attached to the activity and its content view so the click and the result below reach
        // it.
        ScanView scan = new ScanView(activity, "scan1");
        activity.scanView = scan;
        ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).addView(scan);
        // The photo button must start an ACTION_PICK for a result. receiveResult then returns a
        // content URI, which the view resolves through the stub to the QR file.
        scan.findViewById(R.id.tv_qr_photo).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // Answering the page's callbackRichScan with 0 must leave the merchant name and id in the
        // engine's data, and the stub server must receive a decryptScanCode call.
        answer("callbackRichScan", "0");
        assertEquals("示例商户", ZiRuBaseActivity.clientEngine2.loadData("Merchant_strName"));
        assertEquals("3001", ZiRuBaseActivity.clientEngine2.loadData("Merchant_lMerchantId"));
        waitFor(() -> server.received.stream().anyMatch(r -> r.startsWith("ScanCodeService.decryptScanCode")));
        // A picked file with no type is looked up in the media store; a pick with no row is refused.
        TestSupport.Rows.columns = new String[]{MediaStore.MediaColumns.DATA, MediaStore.Images.ImageColumns._ID};
        // The rows now carry an _ID as well. A file URI to the same image must still decode, and
        // the callback must name scan2, the id this view was created with.
        TestSupport.Rows.rows = uri -> new Object[][]{{file.getPath(), 7}};
        ScanView again = new ScanView(activity, "scan2");
        again.onActivityResult(2002, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(true, answer("callbackRichScan", "0").contains("'scan2'"));
        // With no rows the lookup fails, and the view must show a toast instead of calling back.
        TestSupport.Rows.rows = uri -> new Object[0][];
        again.onActivityResult(2002, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        assertEquals("获取图片二维码失败", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The camera is closed on pause, with the preview surface still there.
        scan.onResume();
        // surfaceCreated is called by hand with the holder of the preview's first child, which
        // opens the shared CameraManager.
        scan.surfaceCreated(((android.view.SurfaceView) ((android.view.ViewGroup) scan.findViewById(R.id.rl_preview)).getChildAt(0)).getHolder());
        assertEquals(true, com.google.zxing.camera.CameraManager.get().isOpen());
        scan.onPause();
        assertEquals(false, com.google.zxing.camera.CameraManager.get().isOpen());
    }
}
