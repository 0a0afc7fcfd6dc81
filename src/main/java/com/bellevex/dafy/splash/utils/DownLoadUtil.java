/*
 * Fetches a URL with HttpURLConnection into a file. It writes to a sibling .part file, so destPath
 * receives content only through the rename after the whole body has arrived.
 */
package com.bellevex.dafy.splash.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Synchronous download of one file (callers run it off the main thread).
 */
public class DownLoadUtil {

    /** Saves url to destPath; returns destPath, or "" when the download fails. */
    public static String downLoadFile(String destPath, String url) {
        File dest = new File(destPath);
        File part = new File(destPath + ".part");
        try {
            dest.getParentFile().mkdirs();
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Any status other than 200 counts as a failure, and no body is read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                return "";
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                conn.disconnect();
            }
            return part.renameTo(dest) ? destPath : "";
        } catch (Exception e) {
            e.printStackTrace();
            // On an exception the partial file is removed and the caller gets "", the same result
            // as for a bad status or a failed rename.
            part.delete();
            return "";
        }
    }
}
