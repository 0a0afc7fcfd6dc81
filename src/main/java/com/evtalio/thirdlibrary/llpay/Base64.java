package com.evtalio.thirdlibrary.llpay;

/**
 * Base64 of the standard-pay order the page sends.
 */
public class Base64 {

    public static byte[] decode(String text) {
        return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
    }
}
