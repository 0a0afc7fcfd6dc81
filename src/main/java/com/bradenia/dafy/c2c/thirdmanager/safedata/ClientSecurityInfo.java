/*
 * Holds a flat set of client device, network, location and app details as strings, read and
 * written only through paired getters and setters and rendered by toString. Every field starts as
 * an empty string, so an instance built with the no-argument constructor reports "" rather than
 * null for anything not yet set. No method derives, checks or links one field to another. The
 * class only carries values that other code fills and reads.
 */
package com.bradenia.dafy.c2c.thirdmanager.safedata;

public class ClientSecurityInfo {


    /**
     * strPosX : 经度
     * strPosY : 纬度
     * strIMEI : 当前设备的IMEIM码
     * strPlatform : 平台的名字
     * strSysVersion : 系统版本
     * strMacAddress : 当前Mac地址
     * strIP : 内部IP
     * userId : 用户的ID
     * strPhoneModel : 手机的型号
     * strWifiSSID : 当前连接Wifi的网络名称
     * strWifiAddress : Wifi的物理地址
     * strPhoneNumber : 手机号码
     * strStation :基站信息
     * strPhoneLoc : 位置信息
     * strPhoneManufacturer : 设备厂商
     * strAppVersion : 应用版本
     * strDeviceId : 获取设备ID
     * strMoxieDeviceId : 获取设备ID
     * appIdentifier : 应用包名
     * strAppVersionCode : 应用版本code
     */
    private String strPosX = "";
    /**
     * Coordinates are kept as text with no numeric format enforced, so any code that needs numbers
     * must parse them and decide what the empty default means.
     */
    private String strPosY = "";
    private String strIMEI =  "";
    private String strPlatform =  "";
    private String strSysVersion =  "";
    private String strMacAddress =  "";
    private String strIP =  "";
    /**
     * The user id defaults to "" like the device fields and is printed by toString alongside them.
     */
    private String userId =  "";
    private String strPhoneModel =  "";
    private String strWifiSSID =  "";
    private String strWifiAddress =  "";
    private String strPhoneNumber =  "";
    private String strStation =  "";
    private String strPhoneLoc =  "";
    private String strPhoneManufacturer =  "";
    private String strAppVersion =  "";
    /**
     * The two device id fields are independent: setting one never changes the other, and toString
     * prints both.
     */
    private String strDeviceId =  "";
    private String strMoxieDeviceId =  "";
    private String appIdentifier =  "";
    private String strAppVersionCode =  "";
    /**
     * The constructor adds nothing beyond the field initialisers, so every value stays "" until
     * its setter runs.
     */
    public ClientSecurityInfo() {
    }

    public String getAppIdentifier() {
        return appIdentifier;
    }

    /**
     * Like every setter here, this stores the argument exactly as given. Passing null makes the
     * matching getter return null and makes toString print the word null for that field.
     */
    public void setAppIdentifier(String appIdentifier) {
        this.appIdentifier = appIdentifier;
    }

    /**
     * The version code is stored as text, unlike the int returned by getVersionCode in
     * HardWareInfoUtils, and this class does no conversion between the two.
     */
    public String getStrAppVersionCode() {
        return strAppVersionCode;
    }

    public void setStrAppVersionCode(String strAppVersionCode) {
        this.strAppVersionCode = strAppVersionCode;
    }

    public String getStrMoxieDeviceId() {
        return strMoxieDeviceId;
    }

    public void setStrMoxieDeviceId(String strMoxieDeviceId) {
        this.strMoxieDeviceId = strMoxieDeviceId;
    }

    public String getStrPhoneManufacturer() {
        return strPhoneManufacturer;
    }

    public void setStrPhoneManufacturer(String strPhoneManufacturer) {
        this.strPhoneManufacturer = strPhoneManufacturer;
    }

    public String getStrAppVersion() {
        return strAppVersion;
    }

    public void setStrAppVersion(String strAppVersion) {
        this.strAppVersion = strAppVersion;
    }

    public String getStrPhoneModel() {
        return strPhoneModel;
    }

    public void setStrPhoneModel(String strPhoneModel) {
        this.strPhoneModel = strPhoneModel;
    }

    public String getStrWifiSSID() {
        return strWifiSSID;
    }

    public void setStrWifiSSID(String strWifiSSID) {
        this.strWifiSSID = strWifiSSID;
    }

    public String getStrWifiAddress() {
        return strWifiAddress;
    }

    public void setStrWifiAddress(String strWifiAddress) {
        this.strWifiAddress = strWifiAddress;
    }

    public String getStrPhoneNumber() {
        return strPhoneNumber;
    }

    public void setStrPhoneNumber(String strPhoneNumber) {
        this.strPhoneNumber = strPhoneNumber;
    }

    public String getStrPosX() {
        return strPosX;
    }

    /**
     * No range or format check is applied, so any string, including one that is not a number, is
     * kept as the position value.
     */
    public void setStrPosX(String strPosX) {
        this.strPosX = strPosX;
    }

    public String getStrPosY() {
        return strPosY;
    }

    public void setStrPosY(String strPosY) {
        this.strPosY = strPosY;
    }

    public String getStrIMEI() {
        return strIMEI;
    }

    public void setStrIMEI(String strIMEI) {
        this.strIMEI = strIMEI;
    }

    public String getStrPlatform() {
        return strPlatform;
    }

    public void setStrPlatform(String strPlatform) {
        this.strPlatform = strPlatform;
    }

    public String getStrSysVersion() {
        return strSysVersion;
    }

    public void setStrSysVersion(String strSysVersion) {
        this.strSysVersion = strSysVersion;
    }

    public String getStrMacAddress() {
        return strMacAddress;
    }

    public void setStrMacAddress(String strMacAddress) {
        this.strMacAddress = strMacAddress;
    }

    public String getStrIP() {
        return strIP;
    }

    /**
     * The IP is stored exactly as the caller formats it. getIPAdress in HardWareInfoUtils produces
     * a dotted form such as 192.168.0.1.
     */
    public void setStrIP(String strIP) {
        this.strIP = strIP;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }


    public String getStrStation() {
        return strStation;
    }

    public void setStrStation(String strStation) {
        this.strStation = strStation;
    }

    public String getStrPhoneLoc() {
        return strPhoneLoc;
    }

    public void setStrPhoneLoc(String strPhoneLoc) {
        this.strPhoneLoc = strPhoneLoc;
    }

    public String getStrDeviceId() {
        return strDeviceId;
    }

    public void setStrDeviceId(String strDeviceId) {
        this.strDeviceId = strDeviceId;
    }

    @Override
    public String toString() {
        // Builds one line naming every field in declaration order, each value wrapped in single
        // quotes, for example strPosX='' for an unset field. Because it includes the identifiers
        // and the phone number, any output of it written to a log carries those values too.
        return "ClientSecurityInfo{" +
                "strPosX='" + strPosX + '\'' +
                ", strPosY='" + strPosY + '\'' +
                ", strIMEI='" + strIMEI + '\'' +
                ", strPlatform='" + strPlatform + '\'' +
                ", strSysVersion='" + strSysVersion + '\'' +
                ", strMacAddress='" + strMacAddress + '\'' +
                ", strIP='" + strIP + '\'' +
                ", userId='" + userId + '\'' +
                ", strPhoneModel='" + strPhoneModel + '\'' +
                ", strWifiSSID='" + strWifiSSID + '\'' +
                ", strWifiAddress='" + strWifiAddress + '\'' +
                ", strPhoneNumber='" + strPhoneNumber + '\'' +
                ", strStation='" + strStation + '\'' +
                ", strPhoneLoc='" + strPhoneLoc + '\'' +
                ", strPhoneManufacturer='" + strPhoneManufacturer + '\'' +
                ", strAppVersion='" + strAppVersion + '\'' +
                ", strDeviceId='" + strDeviceId + '\'' +
                ", strMoxieDeviceId='" + strMoxieDeviceId + '\'' +
                ", appIdentifier='" + appIdentifier + '\'' +
                ", strAppVersionCode='" + strAppVersionCode + '\'' +
                '}';
    }
}
