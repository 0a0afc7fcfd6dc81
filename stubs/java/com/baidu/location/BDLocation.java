/*
 * Stand-in for the Baidu location SDK (a device service, not served by any registry): a fix
 * taken from Android's LocationManager, with the address from Android's Geocoder.
 */
package com.baidu.location;

public class BDLocation {

    double latitude;
    double longitude;
    double altitude;
    float radius;
    String time;
    String city;
    String district;
    String province;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public float getRadius() {
        return radius;
    }

    /** The fix's time as yyyy-MM-dd HH:mm:ss. */
    public String getTime() {
        return time;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getProvince() {
        return province;
    }

    /** Cell id: a device fix carries none, so -1. */
    public int getCid() {
        return -1;
    }

    /** Location area code: a device fix carries none, so -1. */
    public int getLac() {
        return -1;
    }
}
