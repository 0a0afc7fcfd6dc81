/*
 * Holds fixed strings for the splash and upgrade code: an encryption setting, the app name sent to
 * the server, a backup servlet endpoint, four pairs of version-check and file-download addresses,
 * and the key name for locally recorded version codes.
 */
package com.bellevex.dafy.splash;

/**
 * 
 * <p>参数地址储存类
 */
public class SpConstants {

	/** 加密方式 */
	public static final String ENCRYPTION = "YOUR_ENCRYPTION_KEY";
	/** 应用名称 */
	public static final String REQUEST_SERVER_APPNAME = "shopapp";
	public static final String BACKUP_URL = "https://datamobile.example/MmsServlet.svl";

    /**
     * 下载地址
     */
	public static final String DOWNLOAD_VERSION_ADRESS = "https://upgrade.example/handleTrans.cdo";
	public static final String DOWNLOAD_FILE_ADRESS = "http://download.example";
	/**
	 * The numbered pairs _1 to _3 follow the unnumbered pair, each a version-check address on
	 * HTTPS with a matching plain HTTP file host.
	 */
	public static final String DOWNLOAD_VERSION_ADRESS_1 = "https://upgrade1.example/handleTrans.cdo";
	public static final String DOWNLOAD_FILE_ADRESS_1 = "http://download1.example";
	public static final String DOWNLOAD_VERSION_ADRESS_2 = "https://upgrade2.example/handleTrans.cdo";
	public static final String DOWNLOAD_FILE_ADRESS_2 = "http://download2.example";
	public static final String DOWNLOAD_VERSION_ADRESS_3 = "https://upgrade3.example/handleTrans.cdo";
	public static final String DOWNLOAD_FILE_ADRESS_3 = "http://download3.example";


	/**
	 * 本地版本记录
	 */
	public static final String LOCAL_VERSION_CODES = "localVersionCodes";

}
