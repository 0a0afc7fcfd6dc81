/*
 * Collects static helpers: Android version checks, connectivity checks through
 * ConnectivityManager, file and stream copying, launching an AsyncTask, opening a plain HTTP GET,
 * returning to the home screen, formatting cents and phone numbers, and reporting storage size of
 * the data partition. Apart from constants, the only shared state is the DecimalFormat used by
 * formatCents.
 */
package com.evtalio.ziru.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;

public class AndroidUtils {

	private static final int BUFFER_SIZE = 8192;
	static DecimalFormat decimalFormat = new DecimalFormat("0.00");

	/** Has jelly bean */
	public static boolean hasJellyBean() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	/** Has ics */
	public static boolean hasIceCreamSandwich() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	/** Has honeycomb */
	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/** Has gingerbread */
	public static boolean hasGingerbread() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	/** Has froyo */
	public static boolean hasFroyo() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	/** Is external storage mounted */
	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/** Is network connected */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, getActiveNetworkInfo returns null, which reads as not connected.
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnected();
	}

	/** Is Wifi connected */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	/** Is Mobile connected */
	public static boolean isMobileConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return info != null && info.isConnected();
	}

	/**
	 * Performs the same Wi-Fi check as isWifiConnected.
	 */
	public static boolean isWifiNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	/**
	 * 如果无网络连接提示toast并返回true，有网络连接的话返回false
	 */
	public static boolean showNoNetworkToastIfDisconnected(Context mActivity) {
		boolean noNetwork = false;
		// Only mobile and Wi-Fi are checked, so any other connection type still counts as no
		// network here.
		if (!isMobileConnected(mActivity) && !isWifiNetworkConnected(mActivity)) {
			Toast.makeText(mActivity, "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e\uff01",
					Toast.LENGTH_SHORT).show();
			noNetwork = true;
		}
		return noNetwork;
	}

	/**
	 * The same test as showNoNetworkToastIfDisconnected but without the toast; VerticalActivity
	 * calls it before loading its page.
	 */
	public static boolean isNetworkUnavailable(Context context) {
		return !isMobileConnected(context) && !isWifiNetworkConnected(context);
	}

	/**
	 * 文件拷贝
	 */
	public static void copyFile(File sourceFile, File targetFile)
			throws IOException {
		// If the target cannot be opened, the already opened source is closed before the exception
		// is rethrown.
		FileInputStream inStream = new FileInputStream(sourceFile);
		FileOutputStream outStream;
		try {
			outStream = new FileOutputStream(targetFile);
		} catch (IOException e) {
			inStream.close();
			throw e;
		}
		FileChannel inc = inStream.getChannel();
		FileChannel outc = outStream.getChannel();
		try {
			// Copies the whole source, from offset 0 for its full size, channel to channel; the
			// finally block closes both channels even when the transfer throws.
			inc.transferTo(0, inc.size(), outc);
		} finally {
			if (inc != null) {
				inc.close();
			}
			if (outc != null) {
				outc.close();
			}
		}
		inStream.close();
		outStream.close();
	}

	/** Write stream */
	public static int copyStream(InputStream in, OutputStream out)
			throws IOException {
		// Reads in 8 KB chunks until read returns -1 and writes exactly the bytes read; neither
		// stream is closed, so the caller owns them. The total is an int, so it wraps for streams
		// over Integer.MAX_VALUE bytes.
		int bytesCopied = 0;
		final byte[] buffer = new byte[BUFFER_SIZE];
		for (;;) {
			final int read = in.read(buffer);
			if (-1 == read) {
				break;
			}
			out.write(buffer, 0, read);
			bytesCopied += read;
		}
		return bytesCopied;
	}

	/** Async task */
	@SafeVarargs
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static <T> void executeAsyncTask(AsyncTask<T, ?, ?> task,
			T... params) {
		// From Honeycomb on, plain execute runs tasks one after another, so the thread-pool
		// executor is used to let tasks run in parallel.
		if (hasHoneycomb()) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else
			task.execute(params);
	}

	/** Http open stream */
	public static InputStream openUrlStream(String url) throws IOException {
		HttpURLConnection conn = createConnection(url);
		conn.connect();
		// The caller must close the returned stream; the connection itself is not disconnected
		// here.
		return conn.getInputStream();
	}

	/** Http create connection */
	public static HttpURLConnection createConnection(String url)
			throws IOException {
		disableKeepAliveIfOld();
		URL uri = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
		// Reads time out after 10 seconds, and connecting times out after 15 seconds.
		conn.setReadTimeout(10000);
		conn.setConnectTimeout(15000);
		conn.setDoInput(true);
		conn.setRequestMethod("GET");
		return conn;
	}

	/** Http disable keep alive */
	public static void disableKeepAliveIfOld() {
		// Before Froyo, HTTP keep-alive is turned off for the whole process through a system
		// property.
		if (!AndroidUtils.hasFroyo()) {
			System.setProperty("http.keepAlive", "false");
		}
	}

	/** Go home screen */
	public static void goToHomeScreen(Context context) {
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		// NEW_TASK is needed because the given context may not be an Activity.
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startMain.addCategory(Intent.CATEGORY_HOME);
		context.startActivity(startMain);
	}

	/** Format cents */
	public static String formatCents(long cents) {
		// Divides by 100.0 and prints exactly two decimals; 12345 becomes "123.45" and 5 becomes
		// "0.05".
		return decimalFormat.format(cents / 100.0);
	}

	/**
	 * Mask phone number and return like 134****3333
	 * 
	 * @param phoneNumber
	 * @return
	 */
	public static String maskPhoneNumber(String phoneNumber) {
		// Keeps characters 0-2 and 7-10 of the trimmed number, so "13412345678" becomes
		// "134****5678". Input shorter than 11 characters throws StringIndexOutOfBoundsException,
		// anything after the 11th character is dropped, and null throws NullPointerException.
		String phoneNo = phoneNumber.trim();
		return (phoneNo.substring(0, 3) + "****" + phoneNo.substring(7, 11));
	}

	@SuppressWarnings("deprecation")
	public static String getTotalStorageText(Context context) {
		StatFs stat = new StatFs(Environment
				.getDataDirectory().getPath());
		long blockSize;
		long totalBlocks;
		// API 18 added long getters, and older releases use the int versions; the product is taken
		// in long either way, so large partitions do not overflow.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			blockSize = stat.getBlockSizeLong();
			totalBlocks = stat.getBlockCountLong();
		} else {
			blockSize = stat.getBlockSize();
			totalBlocks = stat.getBlockCount();
		}
		return Formatter.formatFileSize(context, blockSize
				* totalBlocks);
	}

	/**
	 * Same calculation as getTotalStorageText, but it returns raw bytes and needs no Context.
	 */
	public static long getTotalStorageBytes() {
		StatFs stat = new StatFs(Environment
				.getDataDirectory().getPath());
		long blockSize;
		long totalBlocks;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			blockSize = stat.getBlockSizeLong();
			totalBlocks = stat.getBlockCountLong();
		} else {
			blockSize = stat.getBlockSize();
			totalBlocks = stat.getBlockCount();
		}
		return blockSize * totalBlocks;
	}

	@SuppressWarnings("deprecation")
	public static String getAvailableStorageText(Context context) {
		StatFs stat = new StatFs(Environment
				.getDataDirectory().getPath());
		long blockSize;
		long availableBlocks;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			blockSize = stat.getBlockSizeLong();
			// Counts only the free blocks available to apps, not the total.
			availableBlocks = stat.getAvailableBlocksLong();
		} else {
			blockSize = stat.getBlockSize();
			availableBlocks = stat.getAvailableBlocks();
		}
		return Formatter.formatFileSize(context, blockSize
				* availableBlocks);
	}

}
