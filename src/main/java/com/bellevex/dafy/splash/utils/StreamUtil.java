/*
 * Gathers static helpers for Android file, stream and bitmap work: reading and writing text in
 * app-private storage or at any path, copying asset files and asset folders to disk, deleting
 * files and folder trees, saving serialized objects and Parcel-marshalled lists, and shaping
 * bitmaps. The copy and read methods pass their streams to the overloaded close methods, which
 * skip nulls and log failures instead of throwing. Several methods report success through the
 * static fields isDone and copyAssetDirResult, so those fields hold the outcome of whichever call
 * last assigned them. The two asynchronous asset copiers do their work in an AsyncTask and call
 * the synchronous copiers from that background thread.
 */
package com.bellevex.dafy.splash.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import com.evtalio.ziru.utils.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.util.List;

public class StreamUtil {

    /**
     * Log tag passed to every Logger.i call in this class.
     */
    private static String TAG = "StreamUtil";
    /**
     * Success flag shared by both writeDataToApplication overloads and copyAssetsToApplication;
     * each of them assigns it and then returns it.
     */
    private static boolean isDone;
    /**
     * Destination folder of the latest top-level copyAssetsDir call; recursive calls (selfCallback
     * true) leave it unchanged.
     */
    private static File assetRootDir;
    /**
     * Outcome flag set by copyAssetFile and by a failed folder listing in copyAssetsDir;
     * copyAssetsDir returns whatever value it holds when its task is queued.
     */
    private static boolean copyAssetDirResult;
    private static StringBuilder tempSb;

    /**
     * 显示所有文件夹内的文件
     *
     * @param context
     * @return
     */
    public static String[] getApplicationFileList(Context context) {
        // Context.fileList returns the names of the private files in the app's files directory,
        // not full paths.
        return context.fileList();
    }

    /**
     * 删除程序内指定名称的文件
     *
     * @param context
     * @param fileName
     * @return
     */
    public static boolean deleteApplicationFile(Context context, String fileName) {
        // Context.deleteFile resolves the name inside the app's files directory and returns true
        // only if a file there was removed.
        return context.deleteFile(fileName);
    }

    /**
     * 保存字符串到程序内private成员中，永久保存到手机上<br> <br> 另外相关范围常量如下：<br>
     * MODE_PRIVATE：为默认操作模式，代表该文件是私有数据，只能被应用本身访问，在该模式下，写入的内容会覆盖原文件的内容，如果想把新写入的内容追加到原文件中。可以使用MODE_APPEND
     * MODE_APPEND：模式会检查文件是否存在，存在就往文件追加内容，否则就创建新文件。 MODE_WORLD_READABLE：表示当前文件可以被其他应用读取。
     * MODE_WORLD_WRITEABLE：表示当前文件可以被其他应用写入。
     *
     * @param context
     * @param fileName
     * @param strData
     * @return
     */
    public static boolean writeDataToApplication(Context context, String fileName, String strData) {
        // Reset first, so a caught exception leaves the shared flag false.
        isDone = false;
        try {
            // MODE_PRIVATE truncates an existing file, so each call replaces the whole content
            // rather than appending.
            FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            byte[] buffer = strData.getBytes();
            fos.write(buffer);
            fos.close();
            isDone = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            isDone = false;
        } catch (IOException e) {
            e.printStackTrace();
            isDone = false;
        }
        return isDone;
    }

    /**
     * 保存字符串到指定的文件中
     *
     * @param context
     * @param file
     * @param strData
     * @return
     */
    public static boolean writeDataToApplication(Context context, File file, String strData) {
        // The context parameter plays no part here; the stream opens the given File directly,
        // creating it or truncating it.
        isDone = false;
        try {
            FileOutputStream fos = new FileOutputStream(file);
            byte[] buffer = strData.getBytes();
            fos.write(buffer);
            fos.close();
            isDone = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            isDone = false;
        } catch (IOException e) {
            e.printStackTrace();
            isDone = false;
        }
        return isDone;
    }

    /**
     * 读取指定文件中的字符串
     *
     * @param filename
     * @return
     */
    public static String readDataByName(String filename) {
        // readLine strips line terminators and the lines are appended without a separator, so a
        // file holding "a\nb" yields "ab".
        StringBuilder sb = new StringBuilder();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(new File(filename)));
            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            // Any failure, a missing file included, is only logged; the text gathered so far is
            // returned, which is "" for a missing file.
            Logger.e("[BRK] read line error", e.getMessage());
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    Logger.e("[BRK] close stream error", e.getMessage());
                }
            }
        }
        return sb.toString();
    }

    /**
     * 读取文件路径内部字符串
     *
     * @param filepath
     * @return
     */
    public static String readDataByPath(String filepath) {
        // Unlike readDataByName, this returns null when the path does not exist, and "" for an
        // existing empty file.
        File file = new File(filepath);
        String returnValue = null;
        if (file.exists()) {
            StringBuilder sb = new StringBuilder();
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(file));
                String line = "";
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
            } catch (Exception e) {
                Logger.e("[BRK] read line error", e.getMessage());
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        Logger.e("[BRK] close stream error", e.getMessage());
                    }
                }
            }
            returnValue = sb.toString();
        }
        return returnValue;
    }

    /**
     * 获取应用名称
     *
     * @param context
     * @return
     */
    public static String getApplicationName(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getApplicationContext()
                .getPackageManager();
            // Flags 0 ask for no extra metadata; the label is looked up for this app's own
            // package.
            applicationInfo = packageManager.getApplicationInfo(
                context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // getApplicationLabel returns a CharSequence, which is cast to String here.
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    /**
     * 复制assets中的文件到指定路径
     *
     * @param context
     * @param assetFileName
     * @param targetPath
     * @return
     */
    public static boolean copyAssetsToApplication(Context context, String assetFileName,
        String targetPath) {
        Logger.i(TAG, "开始复制文件");
        InputStream in = null;
        try {
            in = context.getResources()
                .getAssets()
                .open(assetFileName);
        } catch (Exception e) {
            // A missing asset is caught here and reported as false before any target file is
            // touched.
            e.printStackTrace();
            return false;
        }
        if (in == null && targetPath == null) {
            Logger.i(TAG, "复制文件时缺少参数 FileUtils.copyFile()");
            return false;
        }
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            Logger.i(TAG, "is.available() = " + in.available());
            Logger.i(TAG, "savePath = " + targetPath);
            bufferedInputStream = new BufferedInputStream(in);
            File file = new File(targetPath);
            // Any existing target is deleted and replaced with a fresh empty file, so the copy
            // always overwrites; createNewFile throws when the parent folder is missing, and that
            // IOException ends as false.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
            // Copies in 1 KB chunks until read returns -1 at the end of the asset.
            byte[] b = new byte[1024];
            int len = 0;
            while ((len = bufferedInputStream.read(b)) != -1) {
                bufferedOutputStream.write(b, 0, len);
            }
            // Pushes the last buffered bytes to the file before the streams are closed in finally.
            bufferedOutputStream.flush();
            Logger.i(TAG, "成功复制文件");
            isDone = true;
        } catch (IOException e) {
            isDone = false;
            e.printStackTrace();
        } finally {
            // The raw asset stream is passed too, so it is still closed when the exception came
            // before the buffered wrapper existed and the wrapper is null.
            close(bufferedInputStream, in);
            close(bufferedOutputStream);
        }
        return isDone;
    }

    public static File getRootPath() {
        // Root of external storage; copyFile(InputStream, String) resolves its relative target
        // path against it.
        return Environment.getExternalStorageDirectory();
    }

    /**
     * 复制文件（savePath为目标文件）
     *
     * @param in
     * @param savePath
     */
    public static void copyFile(InputStream in, File savePath) {
        if (in == null && savePath == null) {
            Logger.i(TAG, "复制文件时缺少参数 FileUtils.copyFile()");
            return;
        }
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            Logger.i(TAG, "is.available() = " + in.available());
            Logger.i(TAG, "savePath = " + savePath);
            bufferedInputStream = new BufferedInputStream(in);
            // Parent folders are created only when the target does not exist yet; FileOutputStream
            // then creates the file or truncates it.
            File parentDir = savePath.getParentFile();
            if (!savePath.exists() && parentDir != null) {
                parentDir.mkdirs();
            }
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(savePath));
            byte[] b = new byte[1024];
            int len = 0;
            // No explicit flush is needed: closing the buffered stream in finally writes out the
            // remaining bytes.
            while ((len = bufferedInputStream.read(b)) != -1) {
                bufferedOutputStream.write(b, 0, len);
            }
            Logger.i(TAG, "成功复制文件");
        } catch (IOException e) {
            // Failures are only printed; this method gives the caller no success status.
            e.printStackTrace();
        } finally {
            close(bufferedInputStream, in);
            close(bufferedOutputStream);
        }
    }

    /**
     * 复制文件到外部存储根目录下的savePath
     *
     * @param in
     * @param savePath
     */
    public static void copyFile(InputStream in, String savePath) {
        if (in == null && savePath == null) {
            Logger.i(TAG, "复制文件时缺少参数 FileUtils.copyFile()");
            return;
        }
        Logger.i(TAG, "开始复制文件");
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            Logger.i(TAG, "is.available() = " + in.available());
            Logger.i(TAG, "savePath = " + savePath);
            bufferedInputStream = new BufferedInputStream(in);
            // The target is relative to external storage, e.g. "docs/a.txt" becomes
            // <root>/docs/a.txt; no folders are created here, so createNewFile needs the parent
            // folder to exist already.
            File file = new File(getRootPath(), savePath);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
            byte[] b = new byte[1024];
            int len = 0;
            while ((len = bufferedInputStream.read(b)) != -1) {
                bufferedOutputStream.write(b, 0, len);
            }
            bufferedOutputStream.flush();
            Logger.i(TAG, "成功复制文件");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(bufferedInputStream, in);
            close(bufferedOutputStream);
        }
    }

    /**
     * 将assets中的协议文件拷贝到程序files目录（异步）
     */
    public static void copyProtocolHtml(final Context context, final String filename) {
        // The copy runs on a background thread; the caller returns at once and may not find the
        // file yet.
        AsyncTask<Void, Integer, Void> task = new AsyncTask<Void, Integer, Void>() {
            private InputStream in;

            @Override
            protected Void doInBackground(Void... params) {
                File systemFile = new File(context.getFilesDir(), filename);
                // A copy is skipped only when a non-empty regular file is already in place, so a
                // zero-length leftover gets copied again.
                if (systemFile.isFile() && systemFile.length() > 0) {
                    Logger.i(TAG, "目标文件已存在，不用复制");
                } else {
                    try {
                        in = context.getAssets().open(filename);
                        if (in != null) {
                            // copyFile closes the stream itself; the close in finally covers the
                            // path where copyFile is never reached.
                            copyFile(in, systemFile);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        close(in);
                    }
                }
                return null;
            }
        };
        task.execute();
    }

    /**
     * 将assets中的文件拷贝到指定路径
     *
     * @param context
     * @param assetFileName 拷贝的文件名称
     * @param targetPath    需要拷贝的路径
     * @return
     */
    public static boolean copyAssetFile(Context context, String assetFileName, String targetPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets()
                .open(assetFileName);
            Logger.i(TAG, "in.available() = " + in.available());
            // Logs the size of the same-named file in the app's files directory, whatever
            // targetPath is, for comparison with the asset size.
            Logger.i(TAG, "data/ 下的大小为 = "
                + new File(context.getFilesDir(), assetFileName).length());
            // The asset name is appended to targetPath, e.g. asset "web/a.html" with targetPath
            // "/x" is written to "/x/web/a.html", so its folders must already exist.
            out = new FileOutputStream(targetPath + File.separator + assetFileName);
            // The buffer is sized from available(); the loop keeps reading chunks of that size,
            // and for an empty asset the zero-length buffer makes read return 0, so nothing is
            // written and the file stays empty.
            byte[] buf = new byte[in.available()];
            int count = 0;
            while ((count = in.read(buf)) > 0) {
                out.write(buf, 0, count);
            }
            // The outcome goes into the shared field, which copyAssetsDir also returns.
            copyAssetDirResult = true;
        } catch (IOException e) {
            copyAssetDirResult = false;
        } finally {
            close(in);
            close(out);
        }
        return copyAssetDirResult;
    }

    /**
     * 将assets中的文件夹及其内部文件拷贝到指定路径（异步）
     *
     * @param context
     * @param dirName      拷贝的文件夹名称
     * @param savePath     需要拷贝的路径
     * @param selfCallback 是否为递归调用
     */
    public static boolean copyAssetsDir(final Context context, final String dirName, final String savePath, final boolean selfCallback) {
        AsyncTask<Void, Integer, Void> task = new AsyncTask<Void, Integer, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Mirrors the asset folder under savePath, e.g. dirName "h5" with savePath
                    // "/x" gives "/x/h5".
                    File saveFilePath = new File(savePath + File.separator + dirName);
                    if (!selfCallback) {
                        assetRootDir = saveFilePath;
                    }
                    // The folder must exist before copyAssetFile writes savePath + "/" + name into
                    // it, because name is dirName + "/" + fileName and so lands inside this
                    // folder.
                    if (!saveFilePath.exists()) {
                        saveFilePath.mkdirs();
                    }
                    // AssetManager.list returns child names relative to dirName, which is why each
                    // one is joined with dirName below.
                    String[] fileNames = context.getAssets()
                        .list(dirName);
                    for (String fileName : fileNames) {
                        String name = dirName + File.separator + fileName;
                        try {
                            // 能打开则为文件，否则按文件夹递归拷贝
                            InputStream is = context.getAssets()
                                .open(name);
                            is.close();
                            copyAssetFile(context, name, savePath);
                        } catch (Exception e) {
                            // Each subfolder recurses with the joined name and the same savePath,
                            // so "h5/img" ends up at "/x/h5/img"; every recursive call queues its
                            // own AsyncTask with selfCallback true.
                            copyAssetsDir(context, name, savePath, true);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    copyAssetDirResult = false;
                }
                return null;
            }
        };
        task.execute();
        // Returns the shared flag as it stands when the task is queued, before the background copy
        // has run.
        return copyAssetDirResult;
    }

    /**
     * 删除文件夹
     *
     * @param pathString
     * @return
     */
    public static boolean deleteDir(String pathString) {
        // Returns false for a null or missing path; otherwise delegates to the File overload.
        if (pathString != null) {
            File filePath = new File(pathString);
            if (filePath.exists()) {
                return deleteDir(filePath);
            }
        }
        return false;
    }

    /**
     * 删除文件夹
     *
     * @param pathFile
     * @return
     */
    public static boolean deleteDir(File pathFile) {
        boolean isOK = false;
        // Only existing directories are handled; a plain file or a null argument returns false
        // without deleting anything.
        if (pathFile != null && pathFile.exists() && pathFile.isDirectory()) {
            // Children are removed first because File.delete removes only empty folders;
            // subfolders recurse through the String overload.
            for (File file : pathFile.listFiles()) {
                if (file.isDirectory()) {
                    deleteDir(file.getPath());
                } else {
                    file.delete();
                }
            }
            try {
                // isOK becomes true once delete returns without throwing, whatever its boolean
                // result.
                pathFile.delete();
            } catch (Exception e) {
                Logger.i(TAG, "文件夹删除失败，删除时出现异常 " + pathFile.getPath());
                return isOK;
            }
            Logger.i(TAG, "文件夹删除成功] " + pathFile.getPath());
            isOK = true;
        }
        return isOK;
    }

    /**
     * 递归删除文件或文件夹
     *
     * @param file
     */
    public static void recursionDeleteFile(File file) {
        // A plain file is deleted at once, ending that branch of the recursion.
        if (file.isFile()) {
            Logger.i(TAG, "文件夹删除成功+++ " + file.getPath());
            file.delete();
            return;
        }
        if (file.isDirectory()) {
            File[] childFile = file.listFiles();
            // listFiles returns null when the folder cannot be listed; both that case and an empty
            // folder go straight to deleting the folder itself.
            if (childFile == null || childFile.length == 0) {
                file.delete();
                return;
            }
            // Depth-first: every child is removed before the folder, so the final delete sees an
            // empty folder; a path that does not exist matches neither branch and is left alone.
            for (File f : childFile) {
                recursionDeleteFile(f);
            }
            file.delete();
        }
    }

    /**
     * 刪除文件
     *
     * @param pathString
     * @return
     */
    public static boolean deleteFile(String pathString) {
        boolean isOK = false;
        File filePath = new File(pathString);
        // Only existing regular files are passed on; a folder is logged as not existing.
        if (filePath.exists() && filePath.isFile()) {
            isOK = deleteFile(filePath);
        } else {
            Logger.i(TAG, "删除失败，文件不存在 " + filePath.getPath());
        }
        return isOK;
    }

    /**
     * 刪除文件
     *
     * @param pathFile
     * @return
     */
    public static boolean deleteFile(File pathFile) {
        boolean isOK = false;
        if (pathFile == null) {
            Logger.i(TAG, "删除失败，文件不存在");
        } else if (pathFile.exists() && pathFile.isFile()) {
            try {
                // Success needs both a true result from delete and the file being gone afterwards.
                if (pathFile.delete()) {
                    if (pathFile.exists()) {
                        Logger.i(TAG, "文件数据已清空，但文件仍然存在 " + pathFile.getPath());
                    } else {
                        Logger.i(TAG, "文件删除成功 " + pathFile.getPath());
                        isOK = true;
                    }
                }
            } catch (Exception e) {
                Logger.i(TAG, "文件删除失败，删除时出现异常 " + pathFile.getPath());
            }
        }
        return isOK;
    }

    /**
     * 利用bufr对象的特殊方法，按行读取进行拷贝
     *
     * @param input
     * @param output
     * @param isEncrytion 为true时先对内容进行解码
     */
    public static void textCacheToLocal(String input, String output, boolean isEncrytion) {
        BufferedReader bufr = null;
        BufferedWriter bufw = null;
        try {
            if (isEncrytion) {
                // Decoding comes before writing, so the output file holds the decoded text.
                input = DESCryptUtil.getDecodeData(input);
            }
            // Reading by line and writing newLine after each one turns every line ending into the
            // platform separator and always ends the file with one, e.g. "a\r\nb" becomes
            // "a\nb\n".
            bufr = new BufferedReader(new StringReader(input));
            // FileWriter truncates an existing output file.
            bufw = new BufferedWriter(new FileWriter(output));
            String line = null;
            while ((line = bufr.readLine()) != null) {
                bufw.write(line);
                bufw.newLine();
                bufw.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(bufr);
            close(bufw);
        }
    }

    /**
     * 读取本地文件
     *
     * @param userInfoCachePath 本地地址
     * @param isEncrypt         是否加密
     * @return
     */
    public static String readLocalText(String userInfoCachePath, boolean isEncrypt) {
        String mLocalText = null;
        BufferedReader br = null;
        try {
            // Lines are joined without separators before decoding; a missing file or read error
            // leaves the result null.
            br = new BufferedReader(new FileReader(userInfoCachePath));
            StringBuffer sb = new StringBuffer();
            String eachLine;
            while ((eachLine = br.readLine()) != null) {
                sb.append(eachLine);
            }
            mLocalText = sb.toString();
            if (isEncrypt) {
                mLocalText = DESCryptUtil.getDecodeData(mLocalText);
            }
        } catch (FileNotFoundException e) {
            Logger.i(TAG, "登录信息文件未找到：" + e.toString());
        } catch (IOException e) {
            Logger.i(TAG, "登录信息文件数据读取失败：" + e.toString());
        } finally {
            close(br);
        }
        return mLocalText;
    }

    /**
     * 关闭流
     *
     * @param ios
     */
    public static void close(Reader... ios) {
        try {
            // The try wraps the whole loop, so an IOException on one element skips the elements
            // after it.
            for (int i = 0; i < ios.length; i++) {
                if (ios[i] != null) {
                    ios[i].close();
                    // Nulling the slot clears only the varargs array, not the caller's variable.
                    ios[i] = null;
                }
            }
        } catch (IOException e) {
            Logger.i(TAG, "关闭读取流(Reader)失败: " + e.toString());
        }
    }

    /**
     * 关闭流
     *
     * @param ios
     */
    public static void close(Writer... ios) {
        try {
            // Same pattern as the Reader overload, applied to Writers.
            for (int i = 0; i < ios.length; i++) {
                if (ios[i] != null) {
                    ios[i].close();
                    ios[i] = null;
                }
            }
        } catch (IOException e) {
            Logger.i(TAG, "关闭写入流(Writer)失败: " + e.toString());
        }
    }

    /**
     * 关闭流
     *
     * @param ios
     */
    public static void close(InputStream... ios) {
        try {
            // Same pattern as the Reader overload, applied to InputStreams.
            for (int i = 0; i < ios.length; i++) {
                if (ios[i] != null) {
                    ios[i].close();
                    ios[i] = null;
                }
            }
        } catch (IOException e) {
            Logger.i(TAG, "关闭输入流(InputStream)失败: " + e.toString());
        }
    }

    /**
     * 关闭流
     *
     * @param ios
     */
    public static void close(OutputStream... ios) {
        try {
            // Same pattern for OutputStreams; passing a wrapper before its inner stream closes the
            // wrapper first, so it flushes into the inner stream before that stream is closed.
            for (int i = 0; i < ios.length; i++) {
                if (ios[i] != null) {
                    ios[i].close();
                    ios[i] = null;
                }
            }
        } catch (IOException e) {
            Logger.i(TAG, "关闭输出流(OutputStream)失败: " + e.toString());
        }
    }

    /**
     * 从文件储存读取数据
     *
     * @param c
     * @param fileName
     * @param isDecrtyText 是否需要对内容进行解密
     * @return
     */
    public static String readTextFromAccess(Context c, String fileName, boolean isDecrtyText) {
        InputStream in = null;
        try {
            in = c.openFileInput(fileName);
            // The buffer is sized from available(); for a zero-length file it is empty, read
            // returns 0 and the loop ends at once with an empty string.
            byte[] buf = new byte[in.available()];
            while (in.read(buf) > 0) {
                // 有数据则继续读取
            }
            String encodeText = new String(buf, "utf-8");
            if (isDecrtyText) {
                // Decrypts the UTF-8 text with DESCryptUtil.decrypt using the fixed key string
                // given here.
                encodeText = DESCryptUtil.decrypt(encodeText, "DES_KEY_PLACEHOLDER");
            }
            return encodeText;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(in);
        }
        // Any exception, a missing file included, yields null.
        return null;
    }

    /**
     * 加载本地图片<br>
     * 注：该方法不能读取assets中的文件
     *
     * @param url
     * @return
     */
    public static Bitmap getLoacalBitmap(String url) {
        if (url == null) {
            // A null path is only logged and gives null.
            Logger.i(TAG, "userIconUrl = " + url);
        } else {
            try {
                FileInputStream fis = new FileInputStream(url);
                // decodeStream returns null when the data cannot be decoded as an image.
                return BitmapFactory.decodeStream(fis);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * 从输入流加载图片（该方法可以读取assets中的文件）
     *
     * @param inputStream
     * @return
     */
    public static Bitmap getLoacalBitmap(InputStream inputStream) {
        // The caller keeps ownership of the stream; it is not closed here.
        if (inputStream == null) {
            return null;
        }
        return BitmapFactory.decodeStream(inputStream);
    }

    /**
     * 获取图片的真实大小
     *
     * @param bitmap
     * @return
     */
    @SuppressLint("NewApi")
    public static int getBitmapSize(Bitmap bitmap) {
        // A null bitmap counts as 0 bytes.
        if (bitmap == null) {
            return 0;
        }
        // HC-MR1 and later
        if (Build.VERSION.SDK_INT >= 12) {
            // From API 12 on, getByteCount is used; on older versions rowBytes times height gives
            // the same figure, e.g. a 100x50 ARGB_8888 bitmap has 400 row bytes and 20000 bytes in
            // total.
            return bitmap.getByteCount();
        }
        // Pre HC-MR1
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * 获取圆角位图
     *
     * @param bitmap
     * @param pixels 圆角半径
     * @return
     */
    public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
        // ARGB_4444 keeps an alpha channel, so the cut-off corners stay transparent, but it holds
        // only 4 bits per channel.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
            bitmap.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(output);
        final int color = 0xffffffff;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;
        paint.setAntiAlias(true);
        // Clears the new canvas to fully transparent before the mask is drawn.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // Draws an opaque white rounded rectangle as the mask; with pixels = 20 each corner is
        // rounded with a 20px radius.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // SRC_IN keeps source pixels only where the mask is opaque, so the bitmap drawn next is
        // clipped to the rounded shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * 将可序列化的对象写入文件
     *
     * @param serializeObj
     * @param filePath
     * @return
     */
    public static boolean writeObjectToCache(Object serializeObj, String filePath) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // FileOutputStream truncates the file; an object that is not Serializable raises
            // NotSerializableException, which is caught and gives false.
            fos = new FileOutputStream(filePath);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(serializeObj);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The ObjectOutputStream goes first so its buffered data reaches fos before fos
            // closes; a close failure is only logged, so true is still returned.
            close(oos, fos);
        }
    }

    /**
     * 从文件读取可序列化的对象。文件不存在时返回null
     *
     * @return
     */
    public static Object readObjectFromCache(String filePath) {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = new FileInputStream(filePath);
            ois = new ObjectInputStream(fis);
            // The caller must cast the result; any failure, including a missing file or an unknown
            // class, gives null.
            return ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(ois, fis);
        }
        return null;
    }

    @SuppressLint("Recycle")
    public static boolean writeParcelableList(Context context, String fileName, List<Parcelable> listObj) {
        boolean writeResult = false;
        FileOutputStream fos = null;
        try {
            // Holds for any non-null list, so a null list skips the write and returns false.
            if (listObj instanceof List) {
                fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                Parcel p = Parcel.obtain();
                // writeList records each element with its type so readParcelableList can rebuild
                // the list with readArrayList.
                p.writeList(listObj);
                byte[] data = p.marshall();
                // The marshalled bytes replace the whole file, since MODE_PRIVATE truncates it.
                fos.write(data);
                writeResult = true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(fos);
        }
        return writeResult;
    }

    @SuppressLint("Recycle")
    public static List<Parcelable> readParcelableList(Context context, String fileName, ClassLoader listClassLoader) {
        List<Parcelable> parcelable = null;
        FileInputStream in = null;
        ByteArrayOutputStream bos = null;
        try {
            in = context.openFileInput(fileName);
            if (in != null) {
                bos = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                int bytesRead = 0;
                // Collects the whole file in 4 KB chunks, because unmarshall needs the complete
                // byte array.
                while ((bytesRead = in.read(b)) != -1) {
                    bos.write(b, 0, bytesRead);
                }
                byte[] data = bos.toByteArray();
                Parcel parcel = Parcel.obtain();
                parcel.unmarshall(data, 0, data.length);
                // Rewinds to the start, which readArrayList needs to read the elements from the
                // beginning of the data.
                parcel.setDataPosition(0);
                // The class loader must be able to load every element class written by
                // writeParcelableList.
                parcelable = parcel.readArrayList(listClassLoader);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(in);
            close(bos);
        }
        return parcelable;
    }

    public static boolean writeTextToFile(String textString, File file) {
        boolean writeResult = false;
        FileOutputStream fos = null;
        try {
            // createNewFile needs the parent folder to exist; otherwise its IOException returns
            // false.
            if (!file.exists()) {
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
            // getBytes uses the platform default charset, UTF-8 on Android.
            byte[] byteContent = textString.getBytes();
            fos.write(byteContent);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return writeResult;
        } catch (IOException e) {
            e.printStackTrace();
            return writeResult;
        } finally {
            close(fos);
        }
        // Reached only after a full write; a failure while closing is only logged and does not
        // change the result.
        return true;
    }

    public static String readTextFromFile(File textCacheFile) {
        // A null or missing file gives null.
        if (textCacheFile != null && textCacheFile.exists()) {
            String encodeText = null;
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(textCacheFile);
                if (fis != null) {
                    // Reads in 1 KB chunks until read returns -1, gathering the bytes in memory.
                    byte[] buffer = new byte[1024];
                    ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
                    while (true) {
                        int readLength = fis.read(buffer);
                        if (readLength != -1) {
                            arrayOutputStream.write(buffer, 0, readLength);
                        } else {
                            fis.close();
                            arrayOutputStream.close();
                            // The bytes can still be read after close, since closing a
                            // ByteArrayOutputStream has no effect; they are decoded with the
                            // default charset.
                            encodeText = new String(arrayOutputStream.toByteArray());
                            break;
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                // Runs again after the explicit close on success; closing a FileInputStream a
                // second time has no effect.
                close(fis);
            }
            return encodeText;
        }
        return null;
    }
}
