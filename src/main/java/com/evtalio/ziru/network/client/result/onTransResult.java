/*
 * Callback that receives a single transport result as a string.
 */
package com.evtalio.ziru.network.client.result;

public interface onTransResult {
    void onTransResult(final String str);
}
