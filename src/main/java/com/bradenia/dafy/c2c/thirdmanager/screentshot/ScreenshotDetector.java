/*
 * Watches the external images MediaStore collection and, when a new image looks like a screenshot,
 * passes its path and the stored activity to ScreenshotManager.drawNewBitmap.
 * registerScreenShotListener stores the activity and registers a ContentObserver. Each change goes
 * through startSDPermission, which either handles the image at once or saves the Uri and resolver
 * and requests the storage permission, resuming in onRequestPermissionsResult. handScreentShot
 * reads the newest row, skips a path equal to the last one saved through clientEngine2, and then
 * filters by path keywords and a time window. The singleton holds the observer, the pending Uri
 * and the activity, so register must run before any change can be handled.
 */
package com.bradenia.dafy.c2c.thirdmanager.screentshot;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.util.Log;

import com.evtalio.ziru.manager.permission.MyOnRequestPermissionsResult;
import com.evtalio.ziru.manager.permission.PermissionListenerManager;
import com.evtalio.ziru.manager.permission.PermissionManager;
import com.bradenia.dafy.c2c.C2cApp;
import com.bellevex.commonlibrary.CommonManager;

/**
 * @des:截屏监听
 */
public class ScreenshotDetector implements MyOnRequestPermissionsResult {

    private static final String TAG = "RxScreenshotDetector";

    //保存截图地址
    private static final String SCREEN_SHOT_SAVE_PATH = "screenShotPath";

    /**
     * An image counts only if DATE_ADDED lies within 10 seconds of now, in either direction: added
     * at 1000 and checked at 1008 gives 8 and passes, while 1011 gives 11 and fails.
     */
    private static final long DEFAULT_DETECT_WINDOW_SECONDS = 10;

    /**
     * Newest first, so moveToFirst picks the most recently added row when the Uri names the whole
     * collection rather than one item.
     */
    private static final String SORT_ORDER = MediaStore.Images.ImageColumns.DATE_ADDED + " DESC";

    /**
     * Item Uris such as the collection Uri plus "/123" also start with this prefix, so they pass
     * the check in handScreentShot.
     */
    private static final String EXTERNAL_CONTENT_URI_MATCHER =
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString();

    private static final String[] PROJECTION = new String[]{
            MediaStore.Images.ImageColumns.DISPLAY_NAME,
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_ADDED,
    };
    /**
     * Created lazily on the first getInstance call, so the observer and pending Uri are shared
     * process-wide.
     */
    private static ScreenshotDetector instance = null;

    ContentObserver contentObserver = null;

    //等待存储权限授予后再处理的截屏图片Uri
    private Uri mUri = null;

    private ContentResolver mContentResolver = null;
    /**
     * Activity later handed to drawNewBitmap; every register or unregister call overwrites it.
     */
    private Activity context;

    public static ScreenshotDetector getInstance() {
        if (instance == null) {
            instance = new ScreenshotDetector();
        }
        return instance;
    }

    public void registerScreenShotListener(Activity context) {
        this.context = context;
        startAfterPermissionGranted(context);
    }

    public void unRegisterScreenShotListener(Activity context) {
        this.context = context;
        if (contentObserver != null) {
            context.getContentResolver().unregisterContentObserver(contentObserver);
        }
    }

    private void startAfterPermissionGranted(final Context context) {
        final ContentResolver contentResolver = context.getContentResolver();
        // A second registration replaces the first observer, which stops watching.
        if (contentObserver != null) {
            contentResolver.unregisterContentObserver(contentObserver);
        }
        // With a null Handler, onChange is not posted to the main looper, so the query and bitmap
        // work below run on the notifying thread.
        contentObserver = new ContentObserver(null) {

            @Override
            public boolean deliverSelfNotifications() {
                return true;
            }

            @Override
            public void onChange(final boolean selfChange, final Uri uri) {
                Log.d(TAG, "onChange: " + selfChange + ", " + uri.toString());
                startSDPermission(uri, contentResolver);
            }
        };
        // The true flag also delivers changes to individual item Uris under the collection, not
        // just the collection Uri itself.
        contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true,
                contentObserver);
    }
    /**
     * Changes are dropped while clientEngine2 has no current activity. While a permission request
     * is pending, a later change overwrites mUri, so only the latest Uri is handled after the
     * grant.
     */
    public void startSDPermission(Uri uri, ContentResolver contentResolver){
        if (CommonManager.clientEngine2.getActivity() != null) {
            if (PermissionManager.getInstance(C2cApp.mContext).getGrantedInfo(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                handScreentShot(uri, contentResolver);
            } else {
                mUri = uri;
                mContentResolver = contentResolver;
                PermissionListenerManager.getInstance().addPermission(PermissionManager.requestCode.get(Manifest.permission.WRITE_EXTERNAL_STORAGE), this);
                PermissionManager.getInstance(C2cApp.mContext).execute(CommonManager.clientEngine2.getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        PermissionManager.requestCode.get(Manifest.permission.WRITE_EXTERNAL_STORAGE));
            }
        }

    }
    private void handScreentShot(Uri uri, ContentResolver contentResolver) {
        if (!uri.toString().startsWith(EXTERNAL_CONTENT_URI_MATCHER)) {
            return;
        }

        Cursor cursor = null;
        try {
            // Queries either the single changed item or the whole collection; in both cases only
            // the first row is used.
            cursor = contentResolver.query(uri, PROJECTION, null, null, SORT_ORDER);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                // Repeated notifications for the same image are ignored this way. The path is
                // saved before the keyword and time checks, so a non-matching image also becomes
                // the last one seen.
                if (CommonManager.clientEngine2.loadData(SCREEN_SHOT_SAVE_PATH).equals(path)) {
                    return;
                }
                CommonManager.clientEngine2.saveData(SCREEN_SHOT_SAVE_PATH, path);
                long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED));
                // Divided to seconds to match the unit of DATE_ADDED.
                long currentTime = System.currentTimeMillis() / 1000;
                Log.d(TAG, "path: " + path + ", dateAdded: " + dateAdded
                        + ", currentTime: " + currentTime);

                if (matchPath(path) && matchTime(currentTime, dateAdded)) {
                    ScreenshotManager.drawNewBitmap(context, path);
                }
            }
        } catch (Exception ignored) {
            // Any failure, including a missing column, is logged and swallowed; the cursor is
            // still closed in finally.
            Log.d(TAG, "open cursor fail");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private boolean matchPath(String path) {
        // English keywords are matched case-insensitively; the Chinese ones are matched literally.
        return (path.toLowerCase().contains("screenshot") || path.contains("截屏") || path
                .contains("截图")
                || path.toLowerCase().contains("screenshots"));
    }

    private boolean matchTime(long currentTime, long dateAdded) {
        return (Math.abs(currentTime - dateAdded) <= DEFAULT_DETECT_WINDOW_SECONDS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the storage request code is handled, and only the first result is read; an empty
        // result array, such as a cancelled dialog, does nothing.
        if(requestCode == PermissionManager.requestCode.get(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            if(requestCode == PermissionManager.requestCode.get(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                if(grantResults.length>0){
                    if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                        // Resumes with the Uri and resolver saved by startSDPermission before the
                        // request.
                        handScreentShot(mUri, mContentResolver);
                    }else {
                        CommonManager.clientEngine2.info("请开启手机存储权限");
                    }
                }
            }
        }
    }
}
