/*
 * Holds the static engine reference, null until assigned, that every UserInfoManager method uses.
 */
package com.bellevex.commonlibrary;

import com.evtalio.ziru.clientengine.ClientEngine2;

public class CommonManager {
    /**
     * 引擎
     */
    public static ClientEngine2 clientEngine2 = null;
}
