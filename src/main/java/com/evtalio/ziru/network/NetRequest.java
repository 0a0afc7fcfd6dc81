/*
 * Holds the state of one outgoing request (url, path, HTTP method, parameters, body, status, a
 * payload object and a cancel flag), all stored and read through plain accessors that assign or
 * return the reference with no checks.
 */
package com.evtalio.ziru.network;

import com.evtalio.ziru.network.client.result.RequestMethods;

/*
 * 网络请求类
 */
public class NetRequest {

    private String url;
    private String path;
    private RequestMethods.HttpMethod method;
    // 请求数据
    private Params params;
    // 请求体
    private String body;
    /**
     * Stays 0 until setStatus is called; nothing in this class limits its range.
     */
    private int status;
    // 是否取消当前请求
    private boolean cancelled = false;
    /**
     * Public, so it can be written directly as well as through setData; both write the same field.
     */
    public Object data;

    public String getUrl() {
        return url;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    public void setMethod(RequestMethods.HttpMethod method) {
        this.method = method;
    }

    public void setData(Object object) {
        this.data = object;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setCancelled(boolean isCancelled) {
        this.cancelled = isCancelled;
    }

    public String getBody() {
        return body;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Object getData() {
        return data;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public Params getParams() {
        return params;
    }

    public RequestMethods.HttpMethod getMethod() {
        return method;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Returns false until setCancelled(true) is called; this class only reports the flag and does
     * nothing with it.
     */
    public boolean isCancelled() {
        return cancelled;
    }

}
