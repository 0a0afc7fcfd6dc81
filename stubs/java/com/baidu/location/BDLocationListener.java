/* Stand-in for the Baidu location SDK: told each fix the LocationClient takes. */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
