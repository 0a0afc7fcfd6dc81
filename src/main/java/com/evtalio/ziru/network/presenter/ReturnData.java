/*
 * Holds the status code, extra info and status text copied from a reply's "cdoReturn" section, so
 * callbacks can read them without touching the CDO.
 */
package com.evtalio.ziru.network.presenter;

public class ReturnData {
    private int nCode;//返回状态码
    private String strInfo;//返回附加信
    private String strText;//返回状态描述

    public String getStrInfo() {
        return strInfo;
    }

    public String getStrText() {
        return strText;
    }

    public int getnCode() {
        return nCode;
    }

    public void setStrInfo(String strInfo) {
        this.strInfo = strInfo;
    }

    public void setStrText(String strText) {
        this.strText = strText;
    }

    public void setnCode(int nCode) {
        this.nCode = nCode;
    }
}
