/*
 * Stand-in for the zxing Android client's capture handler (it drives the camera's decoding, a
 * device): quitSynchronously() stops decoding, restartPreviewAndDecode() starts it again. No
 * frames come from the stand-in camera.
 */
package com.google.zxing.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;

import java.util.Vector;

public class CaptureActivityHandlerNew extends Handler {

    private boolean decoding = true;

    public CaptureActivityHandlerNew(Object scanView, Activity activity, Vector<BarcodeFormat> formats, String characterSet) {
        super(Looper.getMainLooper());
    }

    public void quitSynchronously() {
        decoding = false;
        removeCallbacksAndMessages(null);
    }

    public void restartPreviewAndDecode() {
        decoding = true;
    }
}
