/*
 * Stand-in for the camera view library (a device): a plain frame in place of the preview. start()
 * needs the camera permission; takePicture() hands the callbacks a JPEG of a plain frame of the
 * picture size, on the main thread.
 */
package com.android.cameraview.java;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.android.cameraview.base.Size;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout {

    public abstract static class Callback {
        public void onCameraOpened(CameraView cameraView) {
        }

        public void onCameraClosed(CameraView cameraView) {
        }

        public void onPictureTaken(CameraView cameraView, byte[] data) {
        }
    }

    private final List<Callback> callbacks = new ArrayList<>();
    private final Size pictureSize = new Size(640, 480);
    private int facing;
    private int flash;
    private boolean opened;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void setFacing(int facing) {
        this.facing = facing;
    }

    public int getFacing() {
        return facing;
    }

    /**
     * The flash mode is only stored here and nothing reads it, whereas the real view applies it to
     * the camera.
     */
    public void setFlash(int flash) {
        this.flash = flash;
    }

    public Size getPictureSize() {
        return pictureSize;
    }

    public void start() {
        if (getContext().checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("camera permission");
        }
        opened = true;
        for (Callback callback : callbacks) {
            callback.onCameraOpened(this);
        }
    }

    public void stop() {
        if (opened) {
            opened = false;
            for (Callback callback : callbacks) {
                callback.onCameraClosed(this);
            }
        }
    }

    /**
     * The real view refuses a picture when start() has not opened the camera; this stub makes one
     * even when stopped.
     */
    public void takePicture() {
        Bitmap frame = Bitmap.createBitmap(pictureSize.getWidth(), pictureSize.getHeight(), Bitmap.Config.ARGB_8888);
        frame.eraseColor(facing == 1 ? Color.rgb(120, 144, 156) : Color.rgb(69, 90, 100));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        final byte[] data = jpeg.toByteArray();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Callback callback : new ArrayList<>(callbacks)) {
                    callback.onPictureTaken(CameraView.this, data);
                }
            }
        });
    }
}
