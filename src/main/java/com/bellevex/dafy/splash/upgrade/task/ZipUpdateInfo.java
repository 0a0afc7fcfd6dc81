/*
 * Serializable value holder for the metadata of one update package, read and written through plain
 * getters and setters that do no validation or conversion.
 */
package com.bellevex.dafy.splash.upgrade.task;

import java.io.Serializable;

public class ZipUpdateInfo implements Serializable {

    /**
     * Size is an int, so values above 2,147,483,647 cannot be held.
     */
    private int nHFileSize;
    /**
     * strMD5 starts as an empty string rather than null, so a digest that was never set reads as
     * ""; the other string fields start as null.
     */
    private String strMD5 = "";
    /**
     * Upgrade mode is a bare int with no range enforced here, and it defaults to 0.
     */
    private int nUpgradingModel;
    //HTML url
    private String strHTMLURL;
    //HTML版本号码
    private String strHVersionCode;
    //HTML版本名称
    private String strHVersionName;
    private String strHupdateContent;
    /**
     * Modification time is kept as a string, not a number, so any parsing is left to callers.
     */
    private String lModifyTime;

    //文件MD5
    public String getStrMD5() {
        return strMD5;
    }

    public void setStrMD5(String strMD5) {
        this.strMD5 = strMD5;
    }

    //文件最后修改时间
    public String getlModifyTime() {
        return lModifyTime;
    }

    public void setlModifyTime(String lModifyTime) {
        this.lModifyTime = lModifyTime;
    }

    //文件大小
    public int getnHFileSize() {
        return nHFileSize;
    }

    public void setnHFileSize(int nHFileSize) {
        this.nHFileSize = nHFileSize;
    }

    //升级模式
    public int getnUpgradingModel() {
        return nUpgradingModel;
    }

    public void setnUpgradingModel(int nUpgradingModel) {
        this.nUpgradingModel = nUpgradingModel;
    }

    public String getStrHTMLURL() {
        return strHTMLURL;
    }

    public void setStrHTMLURL(String strHTMLURL) {
        this.strHTMLURL = strHTMLURL;
    }

    public String getStrHVersionCode() {
        return strHVersionCode;
    }

    public void setStrHVersionCode(String strHVersionCode) {
        this.strHVersionCode = strHVersionCode;
    }

    public String getStrHVersionName() {
        return strHVersionName;
    }

    public void setStrHVersionName(String strHVersionName) {
        this.strHVersionName = strHVersionName;
    }

    public String getStrHupdateContent() {
        return strHupdateContent;
    }

    public void setStrHupdateContent(String strHupdateContent) {
        this.strHupdateContent = strHupdateContent;
    }
}
