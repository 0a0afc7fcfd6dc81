/*
 * Stand-in for the zxing Android client's camera manager (a device, its members obfuscated as
 * the scan page calls them): a(Context) sets it up, a() gives it, a(SurfaceHolder) opens the
 * camera (it needs the camera permission), b() closes it.
 */
package com.google.zxing.camera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraManager {

    private static CameraManager instance;
    private final Context context;
    private boolean open;

    private CameraManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void a(Context context) {
        instance = new CameraManager(context);
    }

    public static CameraManager a() {
        return instance;
    }

    public void a(SurfaceHolder holder) throws IOException {
        if (context.checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            throw new IOException("camera permission");
        }
        open = true;
    }

    public void b() {
        open = false;
    }

    public boolean isOpen() {
        return open;
    }
}
