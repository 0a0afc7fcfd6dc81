/*
 * Robolectric tests of the auto-recognition provider, started as a page would start it, through
 * page().startSDK with a JSON of serviceUrl, type, scanOuttime and mode. Type 1 is a bank card,
 * type 2 an ID card (mode 1 the front, mode 0 the back) and type 0 liveness. Each test waits for
 * the activity the provider starts, builds it with Robolectric, fills its fields and taps it, and
 * then reads the onSDKResult script through answer(). The static cloud host points at the test
 * server before each test and is reset afterwards; server, activity and page() come from
 * RootPageTest.
 */
package com.zenrodex.autoshangtang;

import static com.bradenia.dafy.c2c.TestSupport.answer;
import static com.bradenia.dafy.c2c.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.bradenia.dafy.c2c.RootPageTest;
import com.bradenia.dafy.c2c.TestSupport;
import com.evtalio.ziru.manager.permission.PermissionManager;
import com.linkface.liveness.LivenessActivity;
import com.linkface.ocr.card.CardScanActivity;
import com.zenrodex.autoshangtang.linkface.network.LFHttpRequestUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Card and face recognition, scanned, parsed by the cloud and uploaded, as pages ask for them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.ScriptLog.class)
public class AutoCreditTest extends RootPageTest {

    private static final String AUTO = "class://native.apk/com.zenrodex.autoshangtang.AutoCreditProvider";

    @Before
    public void pointTheCloudAtTheServer() {
        // The cloud host is static, so card parsing goes to the stub server here, and cloudBack
        // clears it so later tests do not inherit it.
        LFHttpRequestUtils.cloudHost = server.baseUrl();
        // Permission requests the start made are not scans.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            continue;
        }
    }

    @After
    public void cloudBack() {
        LFHttpRequestUtils.cloudHost = null;
    }

    private void recognize(int type, int mode) {
        // Granting the camera and storage permissions first lets the provider start scanning at
        // once instead of asking for them, as refusedCameraStartsNoScan shows it does without
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page().startSDK(
                "auto", AUTO, "raiseAutoRecognize", "{\"serviceUrl\":\"" + server.baseUrl() + "/upload\",\"type\":" + type
                        + ",\"scanOuttime\":30,\"mode\":" + mode + "}");
    }

    private CardScanActivity scanner() {
        // The provider starts the scanner asynchronously, so the test waits for it before taking
        // the intent off the queue.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // setup() takes the activity through create, start and resume with the provider's intent,
        // so its inputs exist.
        return Robolectric.buildActivity(CardScanActivity.class, intent).setup().get();
    }

    private static void scan(CardScanActivity scanner) {
        // The fields extra lists the scanner's input names; the test treats the last child of the
        // first input's parent layout as the control that completes the scan.
        ViewGroup layout = (ViewGroup) scanner.input(scanner.getIntent().getStringArrayExtra("fields")[0]).getParent();
        layout.getChildAt(layout.getChildCount() - 1).performClick();
    }

    @Test
    public void bankCardIsParsedByTheCloudAndUploaded() {
        recognize(1, 1);
        CardScanActivity scanner = scanner();
        scanner.input("number").setText("6222021234567890123");
        scan(scanner);
        String script = answer("onSDKResult", "auto");
        // The slash in the upload path is escaped as \/ inside the JSON of the script, which is
        // why the path is matched as \\/files\\/uploads\\/.
        assertTrue(script, script.contains("\"strState\":\"0\",\"errorCode\":\"0\",\"type\":\"1\"")
                && script.contains("\"bankName\":\"中国工商银行\"") && script.contains("\\/files\\/uploads\\/"));
        // This log entry shows that the bank name came from the cloud parse on the stub server.
        assertTrue(server.received.contains("linkface /ocr/parse_bankcard_ocr_result"));
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void idCardFrontAndBack() {
        recognize(2, 1);
        CardScanActivity front = scanner();
        front.input("name").setText("张三");
        front.input("id").setText("110101199001011234");
        scan(front);
        String script = answer("onSDKResult", "auto");
        assertTrue(script, script.contains("\"name\":\"张三\"") && script.contains("\"id\":\"110101199001011234\"")
                && script.contains("\"errorCode\":\"0\""));
        // The back of the card is a separate provider call (mode 0) with a scanner of its own and
        // different fields.
        recognize(2, 0);
        CardScanActivity back = scanner();
        back.input("authority").setText("北京市公安局");
        scan(back);
        assertTrue(answer("onSDKResult", "auto").contains("\"authority\":\"北京市公安局\""));
    }

    @Test
    public void livenessDataIsCheckedAndUploaded() {
        recognize(0, 1);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Liveness starts its own activity rather than the card scanner, and the test taps the
        // first child of its content view.
        LivenessActivity live = Robolectric.buildActivity(LivenessActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ((ViewGroup) live.findViewById(android.R.id.content)).getChildAt(0).performClick();
        String script = answer("onSDKResult", "auto");
        assertTrue(script, script.contains("\"strState\":\"0\"") && script.contains("\"passed\":true"));
        // Exactly two requests starting with "upload [" must reach the server for one liveness
        // check.
        assertTrue(server.received.stream().filter(r -> r.startsWith("upload [")).count() == 2);
    }

    @Test
    public void refusedCameraStartsNoScan() {
        // No permissions are granted here, unlike in recognize(), so the provider must ask for the
        // camera; the serviceUrl "x" is never reached.
        page().startSDK(
                "auto", AUTO, "raiseAutoRecognize", "{\"serviceUrl\":\"x\",\"type\":1,\"scanOuttime\":30,\"mode\":1}");
        // Waits until the last permission request asks first for the camera; the null check covers
        // the time before any request is made.
        waitFor(() -> Manifest.permission.CAMERA.equals(String.valueOf(shadowOf(activity).getLastRequestedPermission() == null
                ? null : shadowOf(activity).getLastRequestedPermission().requestedPermissions[0])));
        // Denies the request using the request code that PermissionManager keeps for the camera,
        // so the provider's own result handler runs.
        activity.onRequestPermissionsResult(PermissionManager.requestCode.get(Manifest.permission.CAMERA),
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请开启相机权限", ShadowToast.getTextOfLatestToast());
        Intent next;
        // Drains every started activity; none may be a linkface scanner, and an intent without a
        // component also passes.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            assertTrue(next.getComponent() == null || !next.getComponent().getClassName().startsWith("com.linkface"));
        }
    }
}
