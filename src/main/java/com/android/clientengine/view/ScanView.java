/*
 * A camera and gallery QR scanning screen built as a RelativeLayout. When attached, it inflates
 * its layout and checks the camera permission; once the permission is granted, each onResume
 * builds a fresh SurfaceView whose surfaceCreated callback opens the camera and creates the
 * CaptureActivityHandlerNew that decodes frames. Text decoded by the camera through
 * handleDecodeResult, or from a picked image through onActivityResult, goes to setDecodeResult.
 * That method sends the text as a CDO transaction; on success it stores merchant and amount fields
 * and calls the current web form's JavaScript with scanCallbackId. The host, screen-off events and
 * detachment drive the lifecycle, and the back button and the success callback both check the
 * shared backPressed flag before leaving.
 */
package com.android.clientengine.view;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellevex.commonlibrary.CommonManager;
import com.bellevex.commonlibrary.view.MyDialog;
import com.bellevex.dafy.splash.view.LoadingDialog;
import com.bradenia.dafy.c2c.clientengine.MainActivity;
import com.evtalio.ziru.ZiRuConstants;
import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.evtalio.ziru.clientengine.view.ZiRuWebForm;
import com.evtalio.ziru.network.client.result.onTransResult;
import com.evtalio.ziru.manager.activityforresult.ActivityForResultManager;
import com.evtalio.ziru.manager.activityforresult.OnActivityForResult;
import com.evtalio.ziru.manager.permission.MyOnRequestPermissionsResult;
import com.evtalio.ziru.manager.permission.PermissionListenerManager;
import com.evtalio.ziru.manager.permission.PermissionManager;
import com.android.clientengine.myinterface.ActivityLifeInterface;
import com.android.clientengine.myinterface.ScreenListener;
import com.evtalio.ziru.utils.Logger;
import com.android.clientengine.utils.QRUtil;
import com.cdoframework.cdolib.data.cdo.CDO;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.camera.CameraManager;
import com.google.zxing.decoding.CaptureActivityHandlerNew;
import com.google.zxing.view.ViewfinderViewNew;
import com.bradenia.dafy.c2c.C2cApp;
import com.shanfq.dafymobile.R;

import java.io.IOException;
import java.util.Vector;

/**
 * Implements the surface callbacks that open the camera, the activity-result and permission-result
 * listeners registered with their managers, and the host-driven onResume/onPause/onStop/onDestroy
 * lifecycle.
 */
public class ScanView extends RelativeLayout implements SurfaceHolder.Callback,
        OnActivityForResult, MyOnRequestPermissionsResult,ActivityLifeInterface {

    /**
     * Vibration length in milliseconds, passed to Vibrator.vibrate after a camera decode.
     */
    private static final long VIBRATE_DURATION = 200L;
    /**
     * Left and right channel volume, on MediaPlayer's 0 to 1 scale, so the beep plays at a tenth
     * of full volume.
     */
    private static final float BEEP_VOLUME = 0.10f;
    /**
     * Decode handler for the current camera session; it is null before initCamera succeeds and
     * after onPause, and getHandler returns it.
     */
    public CaptureActivityHandlerNew captureHandler;
    /**
     * True only between surfaceCreated and surfaceDestroyed; resetCamera also clears it at the
     * start of every onResume.
     */
    private boolean hasSurface;
    /**
     * onResume nulls this and characterSet, and the camera opens later from surfaceCreated, so the
     * handler is always built with null for both.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private MediaPlayer mediaPlayer;
    /**
     * Set in onResume: true unless the ringer is silent or vibrate-only, and it gates both loading
     * and playing the beep.
     */
    private boolean playBeep;
    private boolean vibrate;
    private ViewfinderViewNew viewfinder;
    protected MyDialog dialog;
    private Activity activity;
    /**
     * Handed back unchanged as the second argument of the JavaScript success callback, so the page
     * can match the result to its request.
     */
    private String scanCallbackId;
    private TextView photoTextView;
    /**
     * Created on first use and shown while the decode transaction runs; the transaction callback
     * dismisses it whatever the result.
     */
    private LoadingDialog loadingDialog = null;
    private LayoutInflater inflater;
    private Button backButton;
    View rootView = null;
    ScreenListener screenListener = null;
    /**
     * Set by whichever path leaves the screen; the back button and the success callback read it so
     * that each of them acts once.
     */
    private boolean backPressed = false;

    public ViewfinderViewNew getViewfinderView() {
        return viewfinder;
    }

    /**
     * Created in the constructor, so posted work runs on the constructing thread's looper.
     */
    private Handler mainHandler;
    /**
     * Holds the single SurfaceView that each onResume creates after clearing the old one.
     */
    RelativeLayout previewContainer = null;

    /**
     * Only stores references and registers the screen listener; the views are built later in
     * onAttachedToWindow.
     */
    public ScanView(Activity activity, String scanCallbackId) {
        super(activity);
        this.activity = activity;
        this.scanCallbackId = scanCallbackId;
        mainHandler = new Handler();
        screenListener = new ScreenListener(activity);
        screenListener.register(new ScreenListener.ScreenStateListener() {
            @Override
            public void onScreenOn() {
            }

            @Override
            public void onScreenOff() {
                // Screen-off runs the pause and stop steps, then leaves through back(2) without
                // setting backPressed.
                Logger.d("scanView", "onScreenOff");
                onPause();
                onStop();
                CommonManager.clientEngine2.back(2);
            }

            @Override
            public void onUserPresent() {
                Logger.d("scanView", "onUserPresent");
                // Unlocking restarts the preview, creating a new SurfaceView.
                onResume();
            }
        });

    }


    /**
     * initViews must run before checkCameraPermission, because a granted permission calls onResume
     * at once and onResume uses previewContainer.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.d("scanView", "onAttachedToWindow");
        initViews();
        checkCameraPermission();
    }

    @Override
    public void onCreate() {

    }


    @Override
    public void onStart() {

    }

    /**
     * Inflating with this view as root puts the layout's children directly inside the ScanView.
     */
    private void initViews() {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.z2_activity_scan, this);
        viewfinder = (ViewfinderViewNew) rootView.findViewById(R.id.viewfinder_view);
        previewContainer = (RelativeLayout) rootView.findViewById(R.id.rl_preview);
        TextView textView = (TextView) rootView.findViewById(R.id.top_title_text);
        textView.setText("扫一扫");
        backButton = (Button) rootView.findViewById(R.id.top_goback);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is handled through mainHandler, and the backPressed check means
                // repeated taps call back(2) only once.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!backPressed) {
                            CommonManager.clientEngine2.back(2);
                            backPressed = true;
                        }
                    }
                });
            }
        });
        photoTextView = (TextView) rootView.findViewById(R.id.tv_qr_photo);
        photoTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is registered under request code 2002 before the picker starts;
                // onActivityResult accepts only that code.
                ActivityForResultManager.getInstance().addListener(2002, ScanView.this);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                intent.setType("image/*");
                // On API 24 and above the intent also requests read access to the returned URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                activity.startActivityForResult(intent, 2002);
            }
        });
    }

    /**
     * Re-initialises CameraManager for this activity and forgets any surface, so the next preview
     * must report surfaceCreated before the camera opens.
     */
    private void resetCamera() {
        CameraManager.init(activity);
        hasSurface = false;
    }

    /**
     * If openDriver throws, for example when the camera is unavailable, the user sees a message
     * and the screen leaves after 1000 ms without building a handler. On success, a handler is
     * created only if none exists; because onPause nulls it, each session gets a fresh one.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (Exception e) {
            CommonManager.clientEngine2.info("请确认相机权限打开");
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CommonManager.clientEngine2.back(2);
                    backPressed = true;
                }
            }, 1000);
            return;
        }
        if (captureHandler == null) {
            captureHandler = new CaptureActivityHandlerNew(ScanView.this, activity, decodeFormats,
                    characterSet);
        }
    }

    /**
     * Overrides View.getHandler to return the decode handler, which may be null, rather than the
     * view's UI handler.
     */
    @Override
    public Handler getHandler() {
        return captureHandler;
    }

    /**
     * Asks the viewfinder overlay to redraw its frame.
     */
    public void resetViewfinder() {
        viewfinder.drawViewfinder();
    }

    /**
     * Builds the beep player only when beeping is allowed and none exists, so repeated resumes
     * reuse one player. The raw resource is prepared synchronously; an IOException sets
     * mediaPlayer to null, which makes playBeepAndVibrate skip the sound.
     */
    private void initBeepSound() {
        if (playBeep && mediaPlayer == null) {
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepCompletionListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }

    /**
     * Called from onStop; nulling the field lets the next onResume build a new player.
     */
    private void releaseBeepSound() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Sound needs both playBeep and a prepared player; vibration depends only on the vibrate flag.
     */
    private void playBeepAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) activity
                    .getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * Starts a preview session; it runs from checkCameraPermission, the user-present event or the
     * host.
     */
    @Override
    public void onResume() {
        Logger.d("scanView_onResume");
        // resetCamera has just cleared hasSurface, so the new SurfaceView below takes the callback
        // path and the camera opens in surfaceCreated.
        resetCamera();
        // Clearing before adding keeps exactly one child, which onPause reaches with
        // getChildAt(0).
        previewContainer.removeAllViews();
        SurfaceView surfaceView = new SurfaceView(activity);
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        previewContainer.addView(surfaceView, layoutParams);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        Logger.d("onResume=======hasSurface=" + hasSurface);
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the
            // camera.
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        decodeFormats = null;
        characterSet = null;

        // Beeping defaults on; RINGER_MODE_SILENT or RINGER_MODE_VIBRATE turns it off, while
        // vibration stays on in every mode.
        playBeep = true;
        AudioManager audioService = (AudioManager) activity
                .getSystemService(Context.AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;
    }

    /**
     * quitSynchronously stops decoding before the camera driver is closed. Nulling captureHandler
     * makes the next initCamera build a new handler and makes the rescan button skip its restart.
     */
    @Override
    public void onPause() {
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        // The camera is closed on every pause. Removing the callback from the SurfaceView added in
        // onResume stops a late surfaceCreated from starting the camera after pause.
        if (CameraManager.get() != null) {
            CameraManager.get().closeDriver();
        }
        if (!hasSurface) {
            if (previewContainer != null && previewContainer.getChildCount() > 0) {
                SurfaceView surfaceView = (SurfaceView) previewContainer
                        .getChildAt(0);
                SurfaceHolder surfaceHolder = surfaceView.getHolder();
                surfaceHolder.removeCallback(this);
            }
        }
        Logger.d("scanView", "onPause");
    }

    /**
     * Releases only the beep player; the camera is closed in onPause.
     */
    @Override
    public void onStop() {
        releaseBeepSound();
        Logger.d("scanView", "onStop");
    }

    /**
     * Dismisses any error dialog still on screen and drops the reference.
     */
    @Override
    public void onDestroy() {
        Logger.d("scanView", "onDestroy");
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /**
     * The hasSurface guard makes the camera open once per surface even if the callback repeats.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            Logger.d("scanView", "surfaceCreated_initCamera");
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        Logger.d("scanView", "surfaceChanged");
    }

    /**
     * Clearing the flag lets a later surfaceCreated open the camera again.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.d("scanView", "surfaceDestroyed");
        hasSurface = false;
    }

    private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // When the beep has finished playing, rewind to queue up another
            // one.
            mp.seekTo(0);
        }
    };

    /**
     * Used for images picked from the gallery: no beep or result bitmap, just the loading dialog
     * and the transaction.
     */
    public void handleDecodedText(String text) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }
        loadingDialog.show();
        setDecodeResult(text);
    }

    /**
     * Called for camera decodes: it gives feedback, freezes the decoded frame on the viewfinder,
     * then sends non-empty text to the transaction. Empty text opens the error dialog, whose
     * rescan button restarts decoding.
     */
    public void handleDecodeResult(Result rawResult, Bitmap barcode) {
        playBeepAndVibrate();
        viewfinder.drawResultBitmap(barcode);
        String text = rawResult.toString();
        if (!TextUtils.isEmpty(text)) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(activity);
            }
            loadingDialog.show();
            setDecodeResult(text);
        } else {
            showErrorDialog("扫描数据获取异常，请重试！");
        }
    }

    /**
     * Builds a CDO request naming ScanCodeService and decryptScanCode, carrying the scanned text
     * and the platform, and raises it; the reply arrives as an XML string in onTransResult.
     */
    public void setDecodeResult(String str) {
        CDO cdo = new CDO();
        cdo.setStringValue("strServiceName", "ScanCodeService");
        cdo.setStringValue("strTransName", "decryptScanCode");
        cdo.setStringValue("strEncode", str);
        cdo.setStringValue("strPlatform", "Android");
        CommonManager.clientEngine2.raiseTrans(
                new onTransResult() {

                    @Override
                    public void onTransResult(final String result) {
                        // The loading dialog is dismissed first so that each later branch,
                        // including the error dialogs, appears without it.
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        CDO resultCdo;
                        try {
                            resultCdo = CDO.fromXML(result);
                            // Reads cdoReturn.nCode. Zero is success; any other code shows the
                            // merchant-QR message. A reply that fails to parse, or lacks one of
                            // these nodes, throws, and the catch shows the server-data error
                            // instead.
                            int nResult = resultCdo.getCDOValue("cdoReturn").getIntegerValue("nCode");
                            if (nResult == 0) {// 扫码成功
                                CDO responseCdo = resultCdo.getCDOValue("cdoResponse");
                                CDO merchantCdo = responseCdo.getCDOValue("cdoMerchant");
                                // The integer lId becomes a string by concatenation; for example
                                // 1024 is saved as "1024". Every other value is saved as the
                                // string it was read as.
                                CommonManager.clientEngine2.saveData("Merchant_lMerchantId", merchantCdo.getIntegerValue("lId") + "");
                                CommonManager.clientEngine2.saveData("Merchant_strName", merchantCdo.getStringValue("strName"));
                                CommonManager.clientEngine2.saveData("Merchant_nIsFinancing", merchantCdo.getStringValue("nIsFinancing"));
                                CommonManager.clientEngine2.saveData("Merchant_strMerchantSn", merchantCdo.getStringValue("strMerchantSn"));
                                CommonManager.clientEngine2.saveData("installmentMinMoney", responseCdo.getStringValue("installmentMinMoney"));
                                CommonManager.clientEngine2.saveData("installmentMaxMoney", responseCdo.getStringValue("installmentMaxMoney"));
                                CommonManager.clientEngine2.saveData("minMoney", responseCdo.getStringValue("minMoney"));
                                CommonManager.clientEngine2.saveData("maxMoney", responseCdo.getStringValue("maxMoney"));
                                // The JavaScript call is posted to mainHandler, and the
                                // backPressed check stops it if the user has already left through
                                // the back button.
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Requires the current form to be a ZiRuWebForm. The call
                                        // runs callbackRichScan('0', scanCallbackId) on the object
                                        // named by ZiRuConstants.js_callbackName; for an id of
                                        // abc, the second argument is 'abc'.
                                        if (!backPressed) {
                                            ((ZiRuWebForm) CommonManager.clientEngine2.getZiRuFormViewManager().getCurrentForm()).getWebClientEngine()
                                                    .backToJs("javascript:" + ZiRuConstants.js_callbackName + ".callbackRichScan('0','" + scanCallbackId + "')");
                                            backPressed = true;
                                        }
                                    }
                                });
                            } else {
                                showErrorDialog("请选择合作商户的二维码扫描");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showErrorDialog("服务器数据异常！");
                        }
                    }
                }, cdo, null);
    }

    /**
     * Any previous dialog is dismissed first, so at most one is tracked in the field.
     * setCancelable(false) leaves only the two buttons as ways to close it.
     */
    public void showErrorDialog(String message) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // The negative button reopens the current form; the positive button asks for a new scan.
        dialog = new MyDialog(activity)
                .setTitle("提示")
                .setMessage(message)
                .setNegativeButton("取消", new MyDialog.OnClickDialogListener() {
                    @Override
                    public void onClick(MyDialog dialog) {
                        dialog.dismiss();
                        // Reopens the current form with its own URL, title, data and open mode.
                        ZiRuForm current = CommonManager.clientEngine2.getZiRuFormViewManager().getCurrentForm();
                        CommonManager.clientEngine2.openForm(current, current.getOrginUrl(), current.getTitle(),
                                current.getnOpenMode(), current.getData(), 1);
                    }
                })
                .setPositiveButton("重新扫描", new MyDialog.OnClickDialogListener() {
                    @Override
                    public void onClick(MyDialog dialog) {
                        dialog.dismiss();
                        // "Rescan" re-enables back and restarts decoding only when a
                        // handler exists. After onPause it does not.
                        backButton.setEnabled(true);
                        if (captureHandler != null)
                            captureHandler.restartPreviewAndDecode();
                    }
                });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * On detach the view tears itself down in pause, stop and destroy order, then stops listening
     * for screen events and clears the activity's scanView reference.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.d("scanView", "onDetachedFromWindow");
        onPause();
        onStop();
        onDestroy();
        screenListener.unregister();
        ((MainActivity) activity).scanView = null;
    }


    /**
     * 检查相机权限
     */
    public void checkCameraPermission() {
        if (PermissionManager.getInstance(C2cApp.mContext).getGrantedInfo(
                Manifest.permission.CAMERA)) {
            onResume();
        } else {
            PermissionListenerManager.getInstance().addPermission(PermissionManager.requestCode.get(Manifest.permission.CAMERA),
                    this);
            PermissionManager
                    .getInstance(C2cApp.mContext)
                    .execute(
                            activity, Manifest.permission.CAMERA,
                            PermissionManager.requestCode.get(Manifest.permission.CAMERA)
                    );
        }
    }


    /**
     * Only a denial under the camera request code is handled: the user sees a message, the screen
     * leaves after 2000 ms, and the activity's scanView reference is cleared at once. An empty
     * grantResults array causes no action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Logger.d("onRequestPermissionsResult==========requestCode" + requestCode + "grat=" + grantResults.toString());
        if (requestCode == PermissionManager.requestCode.get(Manifest.permission.CAMERA)) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                CommonManager.clientEngine2.info("请确认相机权限打开");
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CommonManager.clientEngine2.back(2);
                        backPressed = true;
                    }
                }, 2000);
                ((MainActivity) activity).scanView = null;
            }
        }
    }

    /**
     * Only a successful pick under request code 2002 is handled. The returned URI is resolved to a
     * media-store URI, its DATA column gives a file path, and QRUtil decodes the image at that
     * path. An empty path or an empty decode shows a message and nothing is sent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2002) {
                Uri uri = toMediaStoreUri(data);
                String[] columns = {MediaStore.MediaColumns.DATA};
                Cursor cursor = activity.getContentResolver().query(uri, columns,
                        null, null, null);
                // No row, or no cursor, leaves no path.
                String path = null;
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        path = cursor.getString(cursor.getColumnIndex(columns[0]));
                    }
                    cursor.close();
                }
                if (TextUtils.isEmpty(path)) {
                    CommonManager.clientEngine2.info("获取图片二维码失败");

                } else {
                    String str = QRUtil.decodeImage(path);
                    if (TextUtils.isEmpty(str)) {
                        CommonManager.clientEngine2.info("解析失败");

                    } else {
                        handleDecodedText(str);
                    }
                }
            }
        }
    }

    /**
     * 将file类型的图片uri转换为mediaStore的uri
     */
    public Uri toMediaStoreUri(Intent data) {
        Uri uri = data.getData();
        Uri result = uri;
        String type = data.getType();
        // The picker asked for images, so a file without a type is taken as one.
        if (uri.getScheme().equals("file") && (type == null || type.contains("image/"))) {
            String path = uri.getEncodedPath();
            if (path != null) {
                path = Uri.decode(path);
                ContentResolver cr = activity.getContentResolver();
                // Builds the selection "(_data=?)" and passes the path as its argument instead of
                // placing it in the SQL text.
                StringBuffer buff = new StringBuffer();
                buff.append("(")
                        .append("_data")
                        .append("=")
                        .append("?")
                        .append(")");
                Cursor cur = cr.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.ImageColumns._ID},
                        buff.toString(), new String[]{path}, null);
                int imageId = 0;
                // If several rows match, the loop keeps the last _ID; if none match, imageId stays
                // 0 and the original URI is kept.
                for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                    imageId = cur.getInt(cur
                            .getColumnIndex(MediaStore.Images.ImageColumns._ID));
                }
                if (imageId != 0) {
                    result = Uri.parse("content://media/external/images/media/"
                            + imageId);
                }
            }
        }
        return result;
    }
}
