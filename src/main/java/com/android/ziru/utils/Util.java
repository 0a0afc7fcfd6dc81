package com.android.ziru.utils;

import com.evtalio.ziru.utils.ImageCompressUtils;

import java.io.File;

/**
 * Photo helpers of the upload path.
 */
public class Util {

    /** Compresses src to at most width x height into dst: 100 when done, -1 when it failed. */
    public static int compress(String src, String dst, int width, int height) {
        String compressed = ImageCompressUtils.compressImage(src, width, height);
        return compressed != null && new File(compressed).renameTo(new File(dst)) ? 100 : -1;
    }
}
