/*
 * Covers BaiDuLocationProvider, its merchant map form, GPSLocationUtils and the screenshot
 * watcher, all on top of a running root page. Before each test the GPS provider is enabled on the
 * shadow LocationManager. grant() and fix() then give the location permissions and a last-known
 * GPS location stamped with the current time. Page answers are read with TestSupport.answer, while
 * GPS and screenshot results are caught through callbacks, content observers and files.
 */
package com.evtalio.thirdlibrary.location;

import static com.bradenia.dafy.c2c.TestSupport.answer;
import static com.bradenia.dafy.c2c.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.bradenia.dafy.c2c.RootPageTest;
import com.bradenia.dafy.c2c.TestSupport;
import com.bradenia.dafy.c2c.thirdmanager.gpslocation.GPSLocationUtils;
import com.evtalio.thirdlibrary.R;
import com.evtalio.ziru.clientengine.ZiRuBaseActivity;
import com.evtalio.ziru.clientengine.enginemanager.barstyle.BarStyles;
import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.evtalio.ziru.manager.permission.PermissionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Location, the merchant map, GPS and screenshots, as pages and the host reach them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.ScriptLog.class)
public class LocationTest extends RootPageTest {

    private static final String PROVIDER = "class://native.apk/com.evtalio.thirdlibrary.location.BaiDuLocationProvider";
    private LocationManager locations;

    @Before
    public void enableGps() {
        // Each test starts with the GPS provider on, so only the permissions and the fixes vary
        // between tests.
        locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private void fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    @Test
    public void locationComesFromTheDeviceOnce() {
        grant();
        fix(39.9, 116.4);
        // The device fix 39.9, 116.4 comes back as numbers. The 1.5-second wait after it finds no
        // second answer, because answer() already took the first one from the log.
        page().startSDK("loc", PROVIDER, "getLocationMessage", "3000");
        String script = answer("onSDKResult", "loc");
        assertTrue(script, script.endsWith("'200','{\"latitude\":39.9,\"longitude\":116.4}')"));
        TestSupport.runFor(1500);
        assertTrue(TestSupport.ScriptLog.SCRIPTS.stream().noneMatch(s -> s.contains("onSDKResult('loc'")));
    }

    @Test
    public void refusedPermissionAnswers400() {
        // Without grant() the provider requests location; the code kept for coarse location is
        // used to deliver a refusal, which is answered 400.
        page().startSDK("loc", PROVIDER, "getLocationMessage", "3000");
        waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
        int code = PermissionManager.requestCode.get(Manifest.permission.ACCESS_COARSE_LOCATION);
        activity.onRequestPermissionsResult(code, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(answer("onSDKResult", "loc").contains("'400'"));
    }

    @Test
    public void mapFormShowsTheMerchantAndTheDevice() {
        grant();
        fix(39.91, 116.41);
        // The merchant is at 39.9, 116.4 and the device at 39.91, 116.41, so a myLocation of 39.91
        // shows the map took the device's fix, not the merchant's point.
        page().startSDK("map", PROVIDER, "openMapWithCoordinate2D",
                "{\"latitude\":\"39.9\",\"longitude\":\"116.4\",\"strMerchantName\":\"示例商户\",\"strMerchantAddress\":\"长安街1号\"}");
        waitFor(() -> ZiRuBaseActivity.clientEngine2.getZiRuFormViewManager().getCurrentForm() instanceof CooperationShopsMapLocationForm
                && ZiRuBaseActivity.clientEngine2.getZiRuFormViewManager().getCurrentForm().getView() != null);
        ZiRuForm form = ZiRuBaseActivity.clientEngine2.getZiRuFormViewManager().getCurrentForm();
        assertTrue(BarStyles.barHeight > 0);
        assertEquals(BarStyles.barHeight, TestSupport.titleTop(form.getView()));
        BaiduMap map = ((MapView) form.getView().findViewById(R.id.bmapView)).getMap();
        waitFor(() -> map.myLocation != null);
        assertEquals(39.91, map.myLocation.latitude, 1e-9);
        assertEquals("示例商户", ((TextView) map.infoWindow.view().findViewById(R.id.map_title)).getText().toString());
        assertEquals(2, map.markers.size());
        // The go-to button starts an activity whose data is a geo: URI.
        form.getView().findViewById(R.id.map_goto).performClick();
        assertEquals("geo", shadowOf(activity).getNextStartedActivity().getData().getScheme());
    }

    @Test
    public void gpsAnswersTheFixOrTimesOut() {
        grant();
        AtomicReference<String> result = new AtomicReference<>();
        // With no last-known location the request ends in the timeout answer: code 2 with an empty
        // location.
        GPSLocationUtils.getInstance().getGPSLocation("gps", root, (n, code, json) -> result.set(json.toString()));
        waitFor(() -> result.get() != null);
        assertEquals("{\"code\":\"2\",\"location\":\"\"}", result.get());
        // The timeout stops the GPS updates.
        assertTrue(shadowOf(locations).getLocationUpdateListeners().stream()
                .noneMatch(l -> l.getClass().getName().startsWith(GPSLocationUtils.class.getName())));
        // Once there is a fix, the answer is code 0 with latitude and longitude joined by a
        // hyphen, so 30.5 and 114.3 give 30.5-114.3.
        fix(30.5, 114.3);
        result.set(null);
        GPSLocationUtils.getInstance().getGPSLocation("gps", root, (n, code, json) -> result.set(json.toString()));
        waitFor(() -> result.get() != null);
        assertEquals("{\"code\":\"0\",\"location\":\"30.5-114.3\"}", result.get());
        // A later request whose permission is refused is answered too.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        result.set(null);
        GPSLocationUtils.getInstance().getGPSLocation("gps", root, (n, code, json) -> result.set(json.toString()));
        // The refusal goes through the activity's next permission request, and the answer is code
        // 1.
        TestSupport.refuse(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
        waitFor(() -> result.get() != null);
        assertEquals("{\"code\":\"1\",\"location\":\"\"}", result.get());
    }

    @Test
    public void newScreenshotGetsAWatermarkedCopy() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A repeated registration, as a second resume makes, leaves one watcher.
        com.bradenia.dafy.c2c.thirdmanager.screentshot.ScreenshotDetector.getInstance().registerScreenShotListener(activity);
        // Exactly one observer must be left on the external images URI after the second
        // registration.
        assertEquals(1, shadowOf(activity.getContentResolver()).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size());
        File shot = new File(activity.getCacheDir(), "Screenshot_1.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // A real 60 by 100 PNG is written, so the copy step has an image to decode.
            Bitmap.createBitmap(60, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Rows answers one row: the file's path and a DATE_ADDED in seconds, hence the division by
        // 1000.
        TestSupport.Rows.columns = new String[]{MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED};
        TestSupport.Rows.rows = uri -> new Object[][]{{shot.getPath(), System.currentTimeMillis() / 1000}};
        // Rows is registered under the media store authority, so queries through the resolver
        // reach it.
        Robolectric.setupContentProvider(TestSupport.Rows.class, MediaStore.AUTHORITY);
        // A change under the external images URI wakes the observer; the wait below looks for
        // exactly one file in files/screenshot that decodes as an image.
        activity.getContentResolver().notifyChange(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), null);
        File folder = new File(activity.getFilesDir(), "screenshot");
        waitFor(() -> folder.listFiles() != null && folder.listFiles().length == 1);
        assertNotNull(android.graphics.BitmapFactory.decodeFile(folder.listFiles()[0].getPath()));
    }
}
