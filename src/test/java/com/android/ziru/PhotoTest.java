/*
 * Drives the photo SDK through the web client engine and checks what it answers to the page. Each
 * test calls getPhoto with JSON options, then plays the user's part on the camera form, the system
 * picker or the menu dialog. It then reads the onSDKResult script for tag "ph" and decodes the
 * file that script names. shoot and confirmCrop are the shared steps: shoot only works once
 * getPhoto has opened the camera form, and confirmCrop once a shot or pick with a target size has
 * opened the crop form. Camera and write-storage permissions are granted before each test.
 */
package com.android.ziru;

import static com.bradenia.dafy.c2c.TestSupport.answer;
import static com.bradenia.dafy.c2c.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.ziru.form.ZRCameraForm;
import com.android.ziru.form.ZRPhotoCropForm;
import com.bradenia.dafy.c2c.RootPageTest;
import com.bradenia.dafy.c2c.TestSupport;
import com.evtalio.ziru.clientengine.ZiRuBaseActivity;
import com.evtalio.ziru.clientengine.view.ZiRuForm;

import cn.finalteam.galleryfinal.R;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Taking, picking, cropping and uploading photos, as pages ask for them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.ScriptLog.class)
public class PhotoTest extends RootPageTest {

    /**
     * Class URL handed to startSDK as the component that serves getPhoto.
     */
    private static final String PHOTO = "class://native.apk/com.android.ziru.PhotoUtils";

    /**
     * Gives any media source a 100 ms duration and no preparation delay, so a sound played during
     * a shot can prepare and finish under Robolectric.
     */
    @Before
    public void grantCameraAndBeep() {
        // The beep's sound file, as the device's media player would find it.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(100, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The form on top of the engine's form stack; tests compare it with root to know the asking
     * page is back in front.
     */
    private static ZiRuForm current() {
        return ZiRuBaseActivity.clientEngine2.getZiRuFormViewManager().getCurrentForm();
    }

    /**
     * Asks for a photo under tag "ph"; the answer comes back later as an onSDKResult('ph', ...)
     * script, which answer reads.
     */
    private void getPhoto(String json) {
        root.getWebClientEngine().startSDK("ph", PHOTO, "getPhoto", json);
    }

    /** Takes a shot on the camera form and saves it. */
    private void shoot() throws Exception {
        // The view must exist before onAnimationEnd can be sent to it.
        waitFor(() -> current() instanceof ZRCameraForm && current().getView() != null);
        // The renderer's part, which Robolectric lacks: the form's opening animation ends, and
        // CameraPictrueView sets itself up then.
        java.lang.reflect.Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(current().getView());
        // The shutter button is looked up only after the setup triggered above.
        waitFor(() -> current().getView().findViewById(R.id.takePhoto) != null);
        View camera = current().getView();
        camera.findViewById(R.id.takePhoto).performClick();
        // Save is clicked only once it shows, which marks the shot as taken.
        waitFor(() -> camera.findViewById(R.id.save).getVisibility() == View.VISIBLE);
        camera.findViewById(R.id.save).performClick();
    }

    @Test
    public void cameraShotAnswersItsPath() throws Exception {
        // nType 0 opens the camera and nIsNeedEdit 0 skips the crop, so the shot is answered
        // directly.
        getPhoto("{\"nType\":\"0\",\"nIsNeedEdit\":\"0\",\"strTitle\":\"t\",\"strServerURL\":\"\",\"lUserId\":\"10001\"}");
        shoot();
        String script = answer("onSDKResult", "ph");
        // The answer is a script call; the JSON between its first '{' and last '}' holds strUrl, a
        // local file path.
        String path = new JSONObject(script.substring(script.indexOf("{"), script.lastIndexOf("}") + 1)).getString("strUrl");
        Bitmap shot = BitmapFactory.decodeFile(path);
        // Whatever the camera's size, the saved shot's longer side must come out at 640 pixels.
        assertEquals(640, Math.max(shot.getWidth(), shot.getHeight()));
        waitFor(() -> current() == root);
    }

    @Test
    public void cameraLeftBeforeItsSetupClosesQuietly() {
        getPhoto("{\"nType\":\"0\",\"nIsNeedEdit\":\"0\",\"strTitle\":\"t\",\"strServerURL\":\"\",\"lUserId\":\"10001\"}");
        // Backs out of the camera form while its view exists but before onAnimationEnd has run its
        // setup.
        waitFor(() -> current() instanceof ZRCameraForm && current().getView() != null);
        ZiRuBaseActivity.clientEngine2.back(2);
        waitFor(() -> current() == root);
        // Lets 300 ms of queued work run; the test passes if nothing in it throws.
        TestSupport.runFor(300);
    }

    /** Confirms the crop form, which fills the form, and returns the page's one answer. */
    private String confirmCrop() {
        // A width above zero means layout has run, so the size checks below compare real measures.
        waitFor(() -> current() instanceof ZRPhotoCropForm && current().getView() != null && current().getView().getWidth() > 0);
        ViewGroup crop = (ViewGroup) current().getView();
        View content = activity.findViewById(android.R.id.content);
        assertEquals(content.getWidth(), crop.getWidth());
        assertEquals(content.getHeight(), crop.getHeight());
        ((Button) crop.getChildAt(1)).performClick();
        // Child 1 of the crop view is clicked as its confirm button just before this; the answer
        // is read right after.
        String script = answer("onSDKResult", "ph");
        waitFor(() -> current() == root);
        // The extra 500 ms shows that nothing reopens another form or sends a second answer after
        // the first.
        TestSupport.runFor(500);
        assertEquals(root, current());
        assertTrue(TestSupport.ScriptLog.SCRIPTS.stream().noneMatch(s -> s.contains("onSDKResult('ph'")));
        return script;
    }

    @Test
    public void albumPickIsCutInTheAskedProportions() throws Exception {
        // Red and green edge columns, which a square cut of this 3:2 picture would lose.
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        // Opaque blue fill; columns 0–39 become red and 260–299 green. At the asked 2:1 ratio the
        // full width fits as a 300×150 cut, and scaling it by a third gives 100×50. Red then lands
        // near x 0–13 and green near x 87–99, where x 3 and x 96 are sampled. A centred 200×200
        // square would span x 50–249 and lose both edges.
        picture.eraseColor(0xFF0000FF);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 40; x++) {
                picture.setPixel(x, y, 0xFFFF0000);
                picture.setPixel(299 - x, y, 0xFF00FF00);
            }
        }
        // Saved as JPEG in the cache dir so its file Uri can serve as the picker's result.
        File image = new File(activity.getCacheDir(), "pick.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        getPhoto("{\"nType\":\"1\",\"nMaxWidth\":\"100\",\"nMaxHeight\":\"50\",\"strTitle\":\"t\",\"strServerURL\":\"\",\"lUserId\":\"10001\"}");
        // nType 1 launches the system image picker for a result, caught here before it is
        // answered.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        assertEquals("image/*", pick.getType());
        // Hands back the file Uri as if a picture had been chosen, which moves the flow on to the
        // crop form.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        String script = confirmCrop();
        Bitmap cropped = BitmapFactory.decodeFile(new JSONObject(script.substring(script.indexOf("{"), script.lastIndexOf("}") + 1)).getString("strUrl"));
        assertEquals(100, cropped.getWidth());
        assertEquals(50, cropped.getHeight());
        // The pixel's hex is the failure message; a threshold of 200 rather than an exact colour
        // allows for JPEG loss and scaling blur.
        assertTrue(Integer.toHexString(cropped.getPixel(3, 25)), android.graphics.Color.red(cropped.getPixel(3, 25)) > 200);
        assertTrue(Integer.toHexString(cropped.getPixel(96, 25)), android.graphics.Color.green(cropped.getPixel(96, 25)) > 200);
    }

    @Test
    public void cameraShotWithCropEndsOnTheAskingPage() throws Exception {
        // A camera shot with a target size goes through the crop form, without nIsNeedEdit set,
        // and comes out at exactly 80×60.
        getPhoto("{\"nType\":\"0\",\"nMaxWidth\":\"80\",\"nMaxHeight\":\"60\",\"strTitle\":\"t\",\"strServerURL\":\"\",\"lUserId\":\"10001\"}");
        shoot();
        String script = confirmCrop();
        Bitmap cropped = BitmapFactory.decodeFile(new JSONObject(script.substring(script.indexOf("{"), script.lastIndexOf("}") + 1)).getString("strUrl"));
        assertEquals(80, cropped.getWidth());
        assertEquals(60, cropped.getHeight());
    }

    @Test
    public void uploadAnswersTheServersUrl() throws Exception {
        // nIsUpload 1 sends the shot to the local server's /upload. The answer carries status
        // '200' and the server's reply JSON, whose slashes arrive escaped as \/.
        getPhoto("{\"nType\":\"0\",\"nIsNeedEdit\":\"0\",\"nIsUpload\":\"1\",\"strTitle\":\"t\",\"strServerURL\":\""
                + server.baseUrl() + "/upload\",\"lUserId\":\"10001\"}");
        shoot();
        String script = answer("onSDKResult", "ph");
        assertTrue(script, script.contains("'200'") && script.contains("\\/files\\/uploads\\/")
                && script.contains("\"nCode\":0") && script.contains("\"strMsg\":\"上传成功\""));
    }

    @Test
    public void menuCancelAnswersMinusOneAndMissingServerUrlNothing() {
        // nType 2 opens MenuDialog; its hide-menu view cancels it, which is answered as '-1'.
        getPhoto("{\"nType\":\"2\",\"strTitle\":\"t\",\"strServerURL\":\"\",\"lUserId\":\"10001\"}");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MenuDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.myself_personalInfo_hideMenu).performClick();
        assertTrue(answer("onSDKResult", "ph").contains("'-1'"));
        // Without strServerURL nothing opens and nothing is answered: after 500 ms root is on top
        // and no onSDKResult('ph' script remains in the log.
        getPhoto("{\"nType\":\"0\",\"strTitle\":\"t\",\"lUserId\":\"10001\"}");
        TestSupport.runFor(500);
        assertEquals(root, current());
        assertNull(TestSupport.ScriptLog.SCRIPTS.stream().filter(s -> s.contains("onSDKResult('ph'")).findFirst().orElse(null));
    }
}
