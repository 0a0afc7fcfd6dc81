/*
 * Plain holder of eight strings, filled by LFIDCardResultPresenter from one scanned card. Each
 * getter returns what its setter last received, or null if it was never set.
 */
package com.zenrodex.autoshangtang.linkface.viewmodel;

/**
 * An ID card as the result page shows it: the person on the front, the authority on the back.
 */
public class IDCardViewData {

    private String strName;
    private String strSex;
    private String strNation;
    private String strDate;
    private String strAddress;
    /**
     * Filled from the card's number. Together with strAuthority it is the only data
     * LFIDCardResultPresenter checks to decide whether a scan failed.
     */
    private String strID;
    private String strAuthority;
    private String strValidity;

    public String getStrName() { return strName; }
    public void setStrName(String v) { strName = v; }
    public String getStrSex() { return strSex; }
    public void setStrSex(String v) { strSex = v; }
    public String getStrNation() { return strNation; }
    public void setStrNation(String v) { strNation = v; }
    public String getStrDate() { return strDate; }
    public void setStrDate(String v) { strDate = v; }
    public String getStrAddress() { return strAddress; }
    public void setStrAddress(String v) { strAddress = v; }
    public String getStrID() { return strID; }
    public void setStrID(String v) { strID = v; }
    public String getStrAuthority() { return strAuthority; }
    public void setStrAuthority(String v) { strAuthority = v; }
    public String getStrValidity() { return strValidity; }
    public void setStrValidity(String v) { strValidity = v; }
}
