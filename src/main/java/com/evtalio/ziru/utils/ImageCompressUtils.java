/*
 * Downsamples an image file and re-encodes it into a new file under "ziruimage" in external
 * storage. It returns that file's path, or null when any step throws, including a failed decode.
 * The bounds pass, the sample size and the quality step run in that order, because each step uses
 * the result of the one before.
 */
package com.evtalio.ziru.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ImageCompressUtils {

    public static String compressImage(String srcFilePath, int width, int height) {
        String compressedPath = null;
        String ziruImagePath = Environment.getExternalStorageDirectory() + "/ziruimage/";
        File ziruImageFile = new File(ziruImagePath);
        if(!ziruImageFile.exists()){
            ziruImageFile.mkdirs();
        }
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG; // 创建图片文件的格式
        try {
            compressedPath = ziruImagePath + System.currentTimeMillis() + ".png";
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            // The first decode fills only outWidth and outHeight, so the full-size pixels are
            // never loaded in this pass.
            newOpts.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(srcFilePath, newOpts);// 此时返回bm为空

            int w = newOpts.outWidth;
            int h = newOpts.outHeight;
            newOpts.inJustDecodeBounds = false;

            float wr = w / (float) width;
            float hr = h / (float) height;

            // Subsampling happens only when the source exceeds the target on both sides. For
            // example, 4000x3000 into 1000x1000 gives ratios 4 and 3, so inSampleSize becomes 3.
            if (hr > 1 && wr > 1) {
                newOpts.inSampleSize = Math.round(Math.min(wr, hr));
            } else {
                newOpts.inSampleSize = 1;
            }
            Bitmap bmp = BitmapFactory.decodeFile(srcFilePath, newOpts);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            // Quality scales inversely with the full-quality size in KB. An 800 KB encode gives
            // 40000/800 = 50. Anything under 400 KB gives more than 100, which is clamped below.
            // Under 1 KB, max(1, ...) prevents division by zero.
            int options = 40000 / Math.max(1, baos.toByteArray().length / 1024);

            try {
                FileOutputStream out = new FileOutputStream(new File(compressedPath));
                if (options > 100) {
                    bmp.compress(format, 100, out);
                } else {
                    bmp.compress(format, options, out);
                }
                out.close();
            } finally {
                // Recycling in finally frees the pixel memory even when writing the file fails.
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            compressedPath = null;
        }

        return compressedPath;
    }
}
