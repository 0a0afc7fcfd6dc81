/*
 * Shared string constants: two service endpoint addresses and one three-character service code.
 */
package com.bellevex.commonlibrary;

public class Constants {
    public final static String urlAddress = "http://file.example/Servlet/imageUpload.svl";
    /**
     * 引导页服务代码
     */
    public static final String GUIDE_CODE = "100";
    public static final String BACKUP_URL = "https://datamobile.example/MmsServlet.svl";

}
