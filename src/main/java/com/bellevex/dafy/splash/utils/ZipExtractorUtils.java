/*
 * Extracts each file entry of a zip archive into an output folder and creates the parent
 * directories as it goes. doZipExtractorWork makes the folder and calls unzip. unzip first checks
 * that the archive has readable bytes, then copies each entry through copy, and afterwards passes
 * the archive path on for deletion. The result is true only when the entry loop finishes without
 * an exception.
 */
package com.bellevex.dafy.splash.utils;

import android.content.Context;

import com.evtalio.ziru.utils.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipExtractorUtils {
    private static final String TAG = "ZipExtractorUtil";

    /**
     * 展开接口
     */
    public static boolean doZipExtractorWork(String file, String outFileString, Context mContext) {
        // root and mOutZipFolder come from the same path, so the second exists check finds the
        // folder the first one made. mkdirs also creates missing parents, and its return value is
        // not used.
        File mZipFile = new File(file);
        File root = new File(outFileString);
        if (!root.exists()) {
            root.mkdirs();
        }

        File mOutZipFolder = new File(outFileString);
        if (!mOutZipFolder.exists()) {
            root.mkdirs();
            mOutZipFolder.mkdirs();
        }

        // Passes both the File and the path string: the File is read, and the string is what is
        // later passed to StreamUtil.deleteFile.
        return unzip(mContext, file, mZipFile, mOutZipFolder);
    }


    /*  解压缩一个文件*/
    @SuppressWarnings("resource")
    private static boolean unzip(Context context, String file, File mZipFile, File mOutZipFolder) {
        // Stays false unless the whole entry loop completes; the boxed Boolean is unboxed on
        // return.
        Boolean result = false;
        FileInputStream fi = null;
        int count = 0;
        if (null == mZipFile) {
            Logger.e("erro", "没有压缩文件");

        } else {
            try {
                // The stream is opened only to read available() as an emptiness test. A missing,
                // unreadable or empty file leaves count at 0, which is logged as no archive, and
                // nothing is passed for deletion.
                fi = new FileInputStream(mZipFile);
                count = fi.available();
            } catch (Exception e1) {
                e1.printStackTrace();
            } finally {
                if (fi != null) {
                    try {
                        fi.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (count == 0) {
                Logger.e("erro", "没有压缩文件");
            } else {

                ZipFile mZip = null;
                try {
                    mZip = new ZipFile(mZipFile);
                    getOriginalSize(mZip);
                    Enumeration<? extends ZipEntry> entries = mZip.entries();
                    ZipEntry entry;
                    long sum = 0;
                    while (entries.hasMoreElements()) {
                        entry = entries.nextElement();
                        if (!entry.isDirectory()) {

                            // Backslashes become slashes, so an entry named "img\a.png" is written
                            // to img/a.png under the output folder.
                            String entryName = entry.getName().replace("\\", "/");
                            Logger.d("解压文件====" + mZip.getName() + "---" + entry.getName() + "---" + entryName);
                            // Canonical paths resolve ".." segments, so an entry such as "../x"
                            // falls outside the folder and is skipped. The trailing separator
                            // stops a sibling folder such as "out2" from matching "out".
                            File target = new File(mOutZipFolder, entryName);
                            // 跳过指向解压目录之外的条目
                            if (!target.getCanonicalPath().startsWith(mOutZipFolder.getCanonicalPath() + File.separator)) {
                                continue;
                            }

                            // Parents are created for each entry because directory entries are
                            // skipped, and an archive need not list its folders.
                            if (!target.getParentFile().exists()) {
                                target.getParentFile().mkdirs();
                            }
                            OutputStream outputStream = new FileOutputStream(target);

                            // copy closes both the entry stream and outputStream through its
                            // buffered wrappers. An IOException leaves the loop, so later entries
                            // are not extracted and result stays false. sum adds up the bytes
                            // written across all entries.
                            sum = sum + copy(mZip.getInputStream(entry), outputStream);
                            outputStream.close();
                        }
                    }
                    result = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // This runs after both success and failure, so the archive path reaches
                    // StreamUtil.deleteFile even when extraction threw.
                    if (file != null) {
                        StreamUtil.deleteFile(file);
                    }
                    Logger.e(TAG, "删除解压完的压缩包 + " + file);

                    // A failure to close the ZipFile is only printed and does not change result.
                    if (mZip != null) {
                        try {
                            mZip.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return result;
    }


    /*
* 统计压缩文件解压后的原始大小
*/
    private static long getOriginalSize(ZipFile file) {
        Enumeration<? extends ZipEntry> entries = file.entries();
        long originalSize = 0;
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            // Entries whose size is unknown report -1 and are left out of the total.
            if (entry.getSize() >= 0) {
                originalSize += entry.getSize();
            }
        }
        return originalSize;
    }

    //复制
    private static int copy(InputStream input, OutputStream output) throws IOException {
        // Copies in 8 KB chunks and returns the byte count; an IOException is printed and thrown
        // on, so the unzip fails. Both streams are closed in every case.
        byte[] buffer = new byte[1024 * 8];
        int count = 0;
        int n = 0;
        BufferedInputStream in = new BufferedInputStream(input, 1024 * 8);
        BufferedOutputStream out = new BufferedOutputStream(output, 1024 * 8);
        try {
            // read returns -1 at the end of the stream; each pass writes the n bytes read, which
            // can be fewer than 8 KB.
            while ((n = in.read(buffer, 0, 1024 * 8)) != -1) {
                out.write(buffer, 0, n);
                count += n;
            }

            out.flush();
        } catch (IOException e) {

            e.printStackTrace();
            throw e;
        } finally {
            try {
                out.close();
            } catch (IOException e) {

                e.printStackTrace();
            }
            try {
                in.close();
            } catch (IOException e) {

                e.printStackTrace();
            }
        }
        return count;
    }

}
