/*
 * Turns a screenshot into a watermarked, shareable PNG. drawNewBitmap decodes the image at the
 * given path, or captures the activity's decor view if decoding fails. It redraws the image onto a
 * new bitmap with a translucent top strip, an ID line and any stored error message. saveMyBitmap
 * writes the result under the app's files directory and then calls share on the UI thread, which
 * passes the file path to an SDK call through clientEngine2. Both bitmaps are recycled along the
 * way, and exceptions are printed and swallowed, so a failed step means no file is saved or
 * shared.
 */
package com.bradenia.dafy.c2c.thirdmanager.screentshot;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import com.evtalio.ziru.clientengine.enginemanager.sdk.onSDKResult;
import com.evtalio.ziru.network.domainretry.ExceptionManager;
import com.evtalio.ziru.utils.Logger;
import com.bellevex.commonlibrary.CommonManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreenshotManager {

    private static final String TAG = "ScreenshotManager";

    /**
     * @param activity
     * @param path     图片的路径
     */
    public static void drawNewBitmap(Activity activity, String path) {
        try {
            Logger.d("screenShot_path=", path);
            // 读取存储的图片
            Bitmap bitmap = null;
            Logger.e("path:" + path);
            if (path != null && !TextUtils.isEmpty(path)) {
                // decodeFile returns null for a missing or unreadable file; the null check below
                // then falls back to capturing the live window.
                bitmap = BitmapFactory.decodeFile(path);
            }
            if (null == bitmap) {
                bitmap = activityShot(activity);
            }

            //设置截屏图宽高
            int width = bitmap.getWidth();
            int hight = bitmap.getHeight();
            // RGB_565 drops alpha and uses 2 bytes per pixel, so a 1080x2340 image takes 2,527,200
            // × 2 ≈ 5 MB.
            Bitmap icon = Bitmap.createBitmap(width, hight, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(icon);

            //截屏原图在画布中的位置
            Paint photoPaint = new Paint();
            photoPaint.setDither(true);
            photoPaint.setFilterBitmap(true);
            Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // Source and destination rectangles are the same size, so the image is copied 1:1
            // without scaling.
            Rect dst = new Rect(0, 0, width, hight);
            canvas.drawBitmap(bitmap, src, dst, photoPaint);

            //设置截屏水印位置
            int _x = 0;
            // _y is both the height of the dark strip and the baseline of the ID text; error lines
            // are placed below it at _y plus a multiple of the line height.
            int _y = 60;

            //设置截屏水印背景色
            Paint rectPaint = new Paint();
            rectPaint.setAntiAlias(true);
            // ARGB value with alpha 0x88 (136/255, about 53%), i.e. translucent black.
            rectPaint.setColor(Color.parseColor("#88000000"));
            canvas.drawRect(new Rect(0, 0, width, _y), rectPaint);

            //设置截屏水印文字样式
            Paint text_paint = new Paint(Paint.DEV_KERN_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            text_paint.setTextSize(52.0f);
            text_paint.setTypeface(Typeface.DEFAULT);//设置字体
            text_paint.setColor(Color.GRAY);
            // The ID line is drawn only when a stored value exists. getSystemData must then parse
            // as a JSON array with at least three entries, otherwise the JSONException skips all
            // remaining steps, including saving and sharing.
            String strScreenshotID = CommonManager.clientEngine2.loadData("strScreenshotID");
            if (!TextUtils.isEmpty(strScreenshotID)) {
                String systemDate = CommonManager.clientEngine2.getSystemData();
                JSONArray array = new JSONArray(systemDate);
                // Appends the array's element at index 2 after a hyphen, giving "<id>-<element>".
                strScreenshotID = strScreenshotID + "-" + array.getString(2);
                canvas.drawText(strScreenshotID, _x, _y, text_paint);
            }

            if (!TextUtils.isEmpty(ExceptionManager.getInstance().getErrorMessage())) {
                String strScreenshotError = ExceptionManager.getInstance().getErrorMessage();
                // Error lines start at position 1, one line below the ID baseline, and can run
                // past the 60-pixel strip.
                drawErrorMessage(bitmap, canvas, _x, _y, text_paint, strScreenshotError, 1);
            }

            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
            Logger.e("图片：" + icon.toString());
            // The source bitmap is freed once drawn; icon is freed later inside saveMyBitmap.
            bitmap.recycle();
            saveMyBitmap(activity, icon, System.currentTimeMillis() + "");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void drawErrorMessage(Bitmap bitmap, Canvas canvas, int _x, int _y, Paint text_paint, String data, final int position) {
        try {
            if (!TextUtils.isEmpty(data)) {
                // breakText counts how many leading characters fit in the bitmap's width. If 40 of
                // 100 fit, those 40 are drawn and the remaining 60 recurse with position + 1, one
                // line lower.
                int index = text_paint.breakText(data, true, bitmap.getWidth(), null);
                String error = data.substring(0, index);
                Paint.FontMetrics fm = text_paint.getFontMetrics();
                int textHeight = (int) Math.ceil(fm.descent - fm.top) + 2; //行间距
                canvas.drawText(error, _x, textHeight * position + _y, text_paint);
                if (!error.equals(data)) {
                    data = data.substring(index);
                    drawErrorMessage(bitmap, canvas, _x, _y, text_paint, data, position + 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final String SAVE_REAL_PATH = "/screenshot/";

    /**
     * 保存图片
     *
     * @param context
     * @param bmp
     * @param bitName
     */
    public static void saveMyBitmap(final Activity context, Bitmap bmp, String bitName) {
        // Internal files directory; SAVE_REAL_PATH ends with a slash so the file name can be
        // appended directly.
        String path = context.getFilesDir().toString() + SAVE_REAL_PATH;

        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        // bitName is the current time in milliseconds, so each saved screenshot gets its own file.
        final String fileName = path + bitName + ".png";
        File f = new File(fileName);
        try {
            f.createNewFile();
            FileOutputStream fOut = new FileOutputStream(f);
            // PNG is lossless, so the quality argument 60 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 60, fOut);
            fOut.flush();
            fOut.close();
            // Frees the watermarked bitmap passed in; callers must not use it afterwards.
            bmp.recycle();
            // Sharing is posted to the UI thread and is reached only if writing the file did not
            // throw.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    share(context, fileName);
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //截取当前Activity画面（去掉状态栏）
    public static Bitmap activityShot(Activity activity) {
        // 获取windows中最顶层的view
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        // 获取状态栏高度
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);
        // The top of the visible frame equals the status bar height, which is cropped off below.
        int statusBarHeights = rect.top;
        Display display = activity.getWindowManager().getDefaultDisplay();
        // 获取屏幕宽和高
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int widths = displayMetrics.widthPixels;
        int heights = displayMetrics.heightPixels;
        // The crop starts below the status bar: a 2340-pixel-high display with a 63-pixel bar
        // yields 2277 rows.
        Bitmap bmp = Bitmap.createBitmap(view.getDrawingCache(), 0, statusBarHeights, widths,
                heights - statusBarHeights);
        // 销毁缓存信息
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(false);
        return bmp;
    }

    /**
     * 截屏分享图片
     *
     * @param strPath
     */
    public static void share(Context context, String strPath) {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("imagePath", strPath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Target passed to startSDK along with the method name "shareImage" and the JSON
        // {"imagePath": path}.
        String strClassClientPath = "class://native.apk/com.evtalio.umshare.ShareProvider";

        // The result callback is empty, so the outcome of sharing is ignored.
        CommonManager.clientEngine2.startSDK(CommonManager.clientEngine2.getZiRuFormViewManager().getCurrentForm(),
                "share", strClassClientPath, "shareImage", jobj.toString(), new onSDKResult() {
                    @Override
                    public void onSDKForResult(String strFormName, int iResultID, JSONObject jResult) {

                    }
                });
    }
}
