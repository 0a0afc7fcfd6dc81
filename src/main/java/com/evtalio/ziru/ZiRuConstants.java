/*
 * Global mutable settings (service URL, encryption keys, file paths, root window, status bar
 * height, common page URL, JS callback name), most of which ClientEngine2 overwrites at start-up.
 */
package com.evtalio.ziru;

public class ZiRuConstants {

    // 请求的服务器URL
    public static String serviceUrl = "https://upgrade.service.example/handleTrans.cdo";

    // 数据加密Key

    public static String ENCRYPT_KEY;
    public static String ENCRYPT_KEY1;

    public static String BasePath = "";// 文件保存路径

    public static String rootWindow = "";// window名

    public static String zipPath = "";// 解压后的窗口存放路径

    public static int StatuHeight = 0;

    public static String commomPageUrl = "";

    public static String js_callbackName = "_thisFormClient_";//js回调方法名
}
