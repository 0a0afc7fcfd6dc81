/*
 * Shows a camera preview inside a view that an activity adds, takes one still picture, shows it
 * turned upright for review, and writes it as a JPEG that is handed to the GalleryFinal callback.
 * Setup is deferred: attaching adds only an empty black container, and the first animation end
 * builds the layout and starts the camera through onCreate and then onResume. A shot goes from the
 * take button to takePicture, then to the camera callback, then to the main-thread handler, which
 * decodes, rotates and displays the bitmap. From there, save ends the request and back retakes.
 * The isPreview and flag_save flags and the bitmap_result field are shared by these steps and
 * decide what each button does.
 */
package com.android.cameraview.camera;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.R;
import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.finalteam.galleryfinal.utils.Utils;
import cn.finalteam.galleryfinal.widget.LoadingDialog;
import cn.finalteam.toolsfinal.DateUtils;
import cn.finalteam.toolsfinal.io.FileUtils;

import com.android.cameraview.base.Size;
import com.android.cameraview.java.CameraView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Date;

public class CameraPictrueView extends LinearLayout implements View.OnClickListener {

    private static final String TAG = "CameraPictrueView";
    /**
     * Message code the camera callback posts along with the JPEG bytes; the handler acts on no
     * other code.
     */
    public static final int CAMERA_STOPPRE = 2000;
    /**
     * Spinner shown from the take tap until the picture is handled or the camera restarts; it is
     * created in onCreate, so it is null before setup.
     */
    LoadingDialog loaddialog = null;
    // flash modes: auto, off, on
    private static final int[] FLASH_OPTIONS = {
        3,
        0,
        1,
    };

    /**
     * Same order as FLASH_OPTIONS; the single index mCurrentFlash picks from both arrays, so the
     * icon and the mode always match.
     */
    private static final int[] FLASH_ICONS = {
        R.drawable.camera_flash_auto,
        R.drawable.camera_flash_off,
        R.drawable.camera_flash_on,
    };

    /**
     * Starts at 0; each flash tap advances it and wraps from 2 back to 0.
     */
    private int mCurrentFlash;

    private CameraView mCameraView;

    /**
     * Picture under review; set by handBitmapData, read by save, and recycled and nulled by
     * restartCamera.
     */
    Bitmap bitmap_result = null;
    /**
     * Created on the first picture and reused for every later one.
     */
    ImageView imageView_result = null;
    LinearLayout parent;

    /**
     * Set when a save starts, so repeated taps write only once; it is cleared only when a save
     * fails.
     */
    boolean flag_save = false;

    /**
     * Bound to the main looper, so the decode and all view changes run on the UI thread whatever
     * thread delivers the picture.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CAMERA_STOPPRE:
                    Object obj = msg.obj;
                    if (loaddialog != null && loaddialog.isShowing()) {
                        loaddialog.dismiss();
                    }
                    // With no data the view returns to preview; restartCamera sets isPreview
                    // again, so the take button works.
                    if (obj == null) {
                        Toast.makeText(activity, "图片数据异常，请重试！", Toast.LENGTH_LONG).show();
                        restartCamera();
                        return;
                    }
                    try {
                        byte[] data = (byte[]) obj;
                        handBitmapData(data);
                        if (bitmap_result != null) {
                            // Built once, sized to the camera view's current width and height, and
                            // put first in parent so it sits where the hidden camera frame was.
                            if (imageView_result == null) {
                                int valueH = mCameraView.getHeight();
                                int valueW = mCameraView.getWidth();
                                imageView_result = new ImageView(activity);
                                imageView_result.setScaleType(ImageView.ScaleType.FIT_XY);
                                imageView_result.setLayoutParams(new LinearLayout.LayoutParams(valueW, valueH));
                                parent.addView(imageView_result, 0);
                            }
                            camera_ff.setVisibility(View.GONE);
                            imageView_result.setImageBitmap(bitmap_result);
                            imageView_result.setVisibility(View.VISIBLE);

                            image_save.setVisibility(View.VISIBLE);
                        } else {
                            // Data that decodes to no picture goes back to the preview, as missing data does.
                            Toast.makeText(activity, "图片数据异常，请重试！", Toast.LENGTH_LONG).show();
                            restartCamera();
                        }

                    } catch (Exception e) {
                        // A failed cast or an error while rotating also lands here and sends the
                        // view back to preview.
                        e.printStackTrace();
                        Toast.makeText(activity, "图片数据异常，请重试！", Toast.LENGTH_LONG).show();
                        restartCamera();
                    }
                    break;
            }
        }
    };

    private CameraView.Callback mCallback
        = new CameraView.Callback() {

        @Override
        public void onCameraOpened(CameraView cameraView) {
            Log.d(TAG, "onCameraOpened");
        }

        @Override
        public void onCameraClosed(CameraView cameraView) {
            Log.d(TAG, "onCameraClosed");
        }

        @Override
        public void onPictureTaken(CameraView cameraView, final byte[] data) {
            // Stopping before posting freezes the preview while the handler decodes; restartCamera
            // starts it again.
            cameraView.stop();
            playBeepSound();
            // Null data is passed on as it is; the handler treats it as a failed shot.
            handler.obtainMessage(CAMERA_STOPPRE, data).sendToTarget();
        }

    };

    ImageView image_save = null;


    FrameLayout camera_ff;
    private LayoutInflater inflater;
    View view;            // rootview
    Button btn_takePhoto = null;
    ImageButton openLight;
    View bootomRly;
    boolean isSwitch = true;// 是否可以切换

    /**
     * One-shot guard so setup runs on the first animation end only.
     */
    boolean isEnter = false;
    RelativeLayout relativeLayout = null;


    /**
     * Rewinds after each beep so the next start plays from the beginning.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };
    private static final float BEEP_VOLUME = 0.5f;

    private Activity activity;

    private boolean isPreview;
    private boolean playBeep;
    private MediaPlayer mediaPlayer;
    /**
     * True while paused by onVisibilityChanged, so a return to VISIBLE resumes the camera only
     * after such a pause.
     */
    boolean isvisible = false;

    public CameraPictrueView(Activity context) {
        super(context);
        this.activity = context;
    }

    /**
     * One camera or none disables both switching and starting on the front camera in onCreate.
     */
    public boolean hasTwoCamera() {
        int cameraLen = Camera.getNumberOfCameras();
        if (cameraLen > 1) {
            return true;
        }
        return false;
    }


    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        if (!isEnter) {
            isEnter = true;
            // Setup is posted 10 ms later on the main looper instead of running inside the
            // animation callback.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onCreate();
                    onResume();
                }
            }, 10);
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Every later view goes into this container, so onCreate depends on attaching having
        // happened before the animation end.
        relativeLayout = new RelativeLayout(activity);
        relativeLayout.setBackgroundColor(Color.parseColor("#000000"));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.addView(relativeLayout, lp);
    }


    /**
     * Order matters here: the camera view gets its callback and facing before initView wires the
     * buttons, and the loading dialog is made last.
     */
    protected void onCreate() {

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.activity_camera_picture, null);// 获得rootview

        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        relativeLayout.addView(view, p);

        mCameraView = (CameraView) view.findViewById(R.id.camera);
        if (mCameraView != null) {
            mCameraView.addCallback(mCallback);
        }

        // The path is fixed once per setup and kept in the static imageUri, so all instances share
        // the most recent one.
        imageUri = initFileUri();
        // The config may ask for switching or for the front camera, but with a single camera both
        // are forced off.
        isSwitch = GalleryFinal.getFunctionConfig().isCameraSwitch();
        isFrontCamera = GalleryFinal.getFunctionConfig().isFrontCamera();
        if (!hasTwoCamera()) {
            isSwitch = false;
            isFrontCamera = false;
        }

        // facing: 1 = front, 0 = back
        if (isFrontCamera) {
            mCameraView.setFacing(1);
        } else {
            mCameraView.setFacing(0);
        }

        initView();
        loaddialog = new LoadingDialog(activity, "");
        loaddialog.setTextViewInVisible();
        loaddialog.setAlpha(0.4f);
    }

    private static String imageUri;
    boolean isFrontCamera;

    /**
     * Creates the take-photo folder if it is missing and returns a path named IMG plus a
     * yyyyMMddHHmmss timestamp plus .jpg; two setups within the same second get the same name.
     */
    private String initFileUri() {
        File saveFolder = GalleryFinal.getCoreConfig().getTakePhotoFolder();
        if (!saveFolder.exists()) {
            FileUtils.mkdirs(saveFolder);
        }
        String imgName = "IMG" + DateUtils.format(new Date(), "yyyyMMddHHmmss") + ".jpg";
        File file = new File(saveFolder, imgName);
        return Uri.fromFile(file).getPath();
    }


    private void initView() {
        openLight = (ImageButton) view.findViewById(R.id.openLight);
        bootomRly = view.findViewById(R.id.bootomRly);
        ImageView image_back = (ImageView) view.findViewById(R.id.back);
        image_save = (ImageView) view.findViewById(R.id.save);
        // Save stays hidden until the handler shows a picture.
        image_save.setVisibility(View.INVISIBLE);
        btn_takePhoto = (Button) view.findViewById(R.id.takePhoto);
        ImageButton cameraSwitch = (ImageButton) view.findViewById(R.id.cameraSwitch);
        if (!isSwitch) {
            cameraSwitch.setVisibility(View.INVISIBLE);
        }

        image_back.setOnClickListener(this);
        image_save.setOnClickListener(this);
        btn_takePhoto.setOnClickListener(this);
        openLight.setOnClickListener(this);
        cameraSwitch.setOnClickListener(this);
        camera_ff = (FrameLayout) view.findViewById(R.id.camera_ff);
        parent = (LinearLayout) view.findViewById(R.id.ll_parent);
    }

    protected void onResume() {
        try {
            // If start throws, failure is reported to the callback and the method returns before
            // isPreview is set, so the take button stays inert.
            mCameraView.start();
        } catch (Exception e) {
            e.printStackTrace();
            GalleryFinal.getCallback().onHanlderFailure(GalleryFinal.getRequestCode(), "请确认相机权限打开！");
            return;
        }
        isPreview = true;
        playBeep = true;
        AudioManager audioService = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Any ringer mode other than normal, such as silent or vibrate, turns the shutter beep
        // off.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();

    }

    protected void onPause() {
        // The camera view exists only once the delayed setup has run.
        if (mCameraView != null) {
            mCameraView.stop();
        }
        isPreview = false;
    }

    /**
     * Only releases the beep player; stopping the camera is left to onPause.
     */
    protected void onStop() {
        releaseBeepSound();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {// 返回

            // In preview, back cancels the whole request; while reviewing, it discards the picture
            // and returns to preview.
            if (isPreview) {
                GalleryFinal.getCallback().onHandlerCancle(GalleryFinal.getRequestCode(), "");
            } else {
                restartCamera();
            }

        } else if (id == R.id.save) {// 保存

            if (bitmap_result == null || flag_save) {
                return;
            }
            flag_save = true;
            saveImage(activity, bitmap_result);

        } else if (id == R.id.takePhoto) {// 拍照

            // isPreview is cleared at once, so a second tap before the picture arrives can't call
            // takePicture again.
            if (isPreview) {
                isPreview = false;
                if (loaddialog != null && !loaddialog.isShowing()) {
                    loaddialog.show();
                }
                mCameraView.takePicture();
            }

        } else if (id == R.id.openLight) {// 设置闪光灯

            if (mCameraView != null) {
                // Example: index 0 (auto, mode 3) goes to 1 (off, mode 0), then 2 (on, mode 1),
                // then back to 0.
                mCurrentFlash = (mCurrentFlash + 1) % FLASH_OPTIONS.length;
                openLight.setImageResource(FLASH_ICONS[mCurrentFlash]);
                mCameraView.setFlash(FLASH_OPTIONS[mCurrentFlash]);
            }

        } else if (id == R.id.cameraSwitch) {// 切换相机

            if (mCameraView != null) {
                // Toggles between facing 1 and 0; an exception reports a cancel to the callback.
                int facing = mCameraView.getFacing();
                try {
                    mCameraView.setFacing(facing == 1 ?
                        0 : 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    GalleryFinal.getCallback().onHandlerCancle(GalleryFinal.getRequestCode(), "请确认手机相机权限打开！");
                }
            }
        }
    }


    /**
     * Leaves review for preview. If the camera fails to start, the request is cancelled and the
     * method returns early, leaving the review views untouched.
     */
    private void restartCamera() {
        if (loaddialog != null && loaddialog.isShowing()) {
            loaddialog.dismiss();
        }

        try {
            mCameraView.start();
        } catch (Exception e) {
            e.printStackTrace();
            GalleryFinal.getCallback().onHandlerCancle(GalleryFinal.getRequestCode(), "请确认相机权限打开！");
            return;
        }
        if (imageView_result != null) {
            imageView_result.setVisibility(View.GONE);
        }
        image_save.setVisibility(View.INVISIBLE);
        // The bitmap is recycled only after its view has been hidden, and dropped so a failed
        // next decode can't show it.
        recycleBitmap(bitmap_result);
        bitmap_result = null;
        camera_ff.setVisibility(View.VISIBLE);
        isPreview = true;
    }


    /**
     * 保存图片
     *
     * @param context 上下文
     * @param bmp     bitmap对象
     */
    public void saveImage(Context context, Bitmap bmp) {

        // Uses the path fixed in onCreate, so every save after one setup writes to the same file.
        File imageFile = new File(imageUri);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imageFile);
            // Encodes the rotated bitmap at quality 100 rather than writing the camera's own
            // bytes.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            PhotoInfo photoInfo = new PhotoInfo();
            // The id comes from Utils.getRandom with the bounds 10000 and 99999, and the list
            // passed to the callback holds only this photo.
            photoInfo.setPhotoId(Utils.getRandom(10000, 99999));
            photoInfo.setPhotoPath(imageUri);
            ArrayList<PhotoInfo> mSelectPhotoList = new ArrayList<>();
            mSelectPhotoList.add(photoInfo);
            GalleryFinal.getCallback().onHanlderSuccess(GalleryFinal.getRequestCode(), mSelectPhotoList);
        } catch (Exception e) {
            // On failure the user is told, the camera restarts, and flag_save is cleared so a
            // later shot can be saved.
            e.printStackTrace();
            Toast.makeText(activity, "保存图片失败,请重试！", Toast.LENGTH_LONG).show();
            restartCamera();
            flag_save = false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Null is ignored; a recycled bitmap must not be drawn again, which is why callers hide its
     * view first.
     */
    public void recycleBitmap(Bitmap mBitmap) {

        if (mBitmap != null) {
            mBitmap.recycle();
            System.gc();
        }
    }


    private void initBeepSound() {
        // The player is made only when the beep is on and none exists yet, so repeated onResume
        // calls reuse it.
        if (playBeep && mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_SYSTEM);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                // Dropping the player makes playBeepSound skip silently.
                mediaPlayer = null;
            }
        }
    }


    public void releaseBeepSound() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void playBeepSound() {
        // Does nothing when the beep is off or the player was never made.
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
    }


    /**
     * Decodes the camera bytes and stores an upright bitmap in bitmap_result; when decoding gives
     * null the field is not touched, and the handler then sees it as null because restartCamera
     * cleared it.
     */
    private void handBitmapData(byte[] data) {
        Bitmap bmp = decodeImg(data);
        if (bmp != null) {
            Matrix matrix = new Matrix();
            // A landscape decode such as 4000x3000 becomes 3000x4000. The back camera turns it 90
            // degrees; the front turns it -90 degrees and then mirrors it left to right.
            if (bmp.getWidth() > bmp.getHeight()) {
                if (mCameraView.getFacing() == 1) {
                    matrix.preRotate(-90);
                    matrix.postScale(-1, 1);
                } else {
                    matrix.preRotate(90);
                }

                bitmap_result = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                if (bmp != null) {
                    bmp.recycle();
                }
            } else {

                // For the front camera, preRotate puts the 180-degree turn before the mirror, so
                // (x, y) goes to (-x, -y) and then to (x, -y): a flip from top to bottom. A
                // portrait back-camera image is used as decoded, without a copy.
                if (mCameraView.getFacing() == 1) {
                    matrix.postScale(-1, 1);
                    matrix.preRotate(180);
                    bitmap_result = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                    if (bmp != null) {
                        bmp.recycle();
                    }
                } else {
                    bitmap_result = bmp;
                }
            }
        }
    }


    /**
     * Returns null when decoding yields nothing or throws; the stream is closed either way.
     */
    private Bitmap decodeImg(byte[] imgByte) {
        Bitmap result = null;
        InputStream bitIn = null;
        try {
            bitIn = new ByteArrayInputStream(imgByte);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The sample size is based on the camera's picture size against a 1080 by 1920 target.
            opts.inSampleSize = calculateInSampleSize(1080, 1920);
            SoftReference<Bitmap> softReference = new SoftReference<Bitmap>(BitmapFactory.decodeStream(bitIn, null, opts));
            result = softReference.get();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bitIn != null) {
                try {
                    bitIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * 根据拍照尺寸与所需尺寸的比例计算采样因子
     *
     * @param reqWidth  所需要的宽度
     * @param reqHeight 所需要的高度
     * @return 具体的采样因子 即inSampleSize
     */
    public int calculateInSampleSize(int reqWidth, int reqHeight) {
        // Compares the picture width with reqHeight and its height with reqWidth. Example: a
        // 4000x3000 picture against 1080 and 1920 gives round(2.08) = 2 and round(2.78) = 3, so 2
        // is returned; a picture no larger than 1920x1080 returns 1.
        int inSampleSize = 1;
        Size size = mCameraView.getPictureSize();
        int width = size.getWidth();
        int height = size.getHeight();
        // 这里取最小值，是为了保证不失真
        if (width > reqHeight || height > reqWidth) {

            try {
                final int widthRatio = Math.round((float) width / reqHeight);
                final int heightRatio = Math.round((float) height / reqWidth);
                inSampleSize = widthRatio < heightRatio ? widthRatio : heightRatio;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return inSampleSize;
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            if (isvisible) {
                onResume();
                isvisible = false;
            }
        } else {
            onPause();
            isvisible = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Tears everything down: the camera stops, the beep player is released and the shown
        // bitmap is recycled.
        super.onDetachedFromWindow();
        Log.d("scanView", "onDetachedFromWindow");
        onPause();
        onStop();
        recycleBitmap(bitmap_result);
    }

}
