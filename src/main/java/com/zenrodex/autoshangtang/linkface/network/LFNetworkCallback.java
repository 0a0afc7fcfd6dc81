/*
 * Network result callback: subclasses must handle success, while failure is optional and ignored
 * by default.
 */
package com.zenrodex.autoshangtang.linkface.network;

/**
 * 描述: 网络请求回调
 */
public abstract class LFNetworkCallback {

    public abstract void completed(String data);

    public void failed(int requestId, String data) {
    }
}
