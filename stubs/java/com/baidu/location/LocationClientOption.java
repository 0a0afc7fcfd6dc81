/* Stand-in for the Baidu location SDK: the options LocationClient reads. */
package com.baidu.location;

public class LocationClientOption {

    /**
     * This LocationClient never reads coorType, whereas the Baidu SDK converts its fixes to this
     * coordinate system.
     */
    String coorType;
    int scanSpan;
    boolean locationNotify;
    String addrType;
    boolean openGps;

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setLocationNotify(boolean locationNotify) {
        this.locationNotify = locationNotify;
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }
}
