/*
 * Names the two HTTP methods the transport chooses between, GET and POST.
 */
package com.evtalio.ziru.network.client.result;

public interface RequestMethods {

    public static enum HttpMethod {
        // GET请求
        GET,
        // POST请求
        POST;
    }
}
