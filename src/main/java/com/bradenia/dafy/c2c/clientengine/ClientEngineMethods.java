package com.bradenia.dafy.c2c.clientengine;

import com.bradenia.dafy.c2c.thirdmanager.safedata.SecurityInfoUtils;
import com.evtalio.ziru.clientengine.view.ZiRuForm;

/**
 * The app's own synchronous SDK methods, reached as
 * class://native.apk/com.bradenia.dafy.c2c.clientengine.ClientEngineMethods.
 */
public class ClientEngineMethods {

    /** The device and security information (CDO XML) that the page trace sends. */
    public String getSafeMessage(ZiRuForm form, String data) {
        return SecurityInfoUtils.getInstance().getSafeMessage();
    }
}
