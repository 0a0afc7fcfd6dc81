/*
 * Callback that returns a value with its variable name and form GUID.
 */
package com.evtalio.gesture;

public interface GesturePasswordCallBack {

    void callBack(String value, String variableName,String formGuid);
}
