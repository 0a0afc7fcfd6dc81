/*
 * Receives request lifecycle messages on the thread of its Looper and turns them into calls on
 * empty hook methods that subclasses override. The message's what field picks the stage: 0 start,
 * 1 server status, 2 failure, 3 finish. Status codes and exceptions become user-facing text passed
 * to onSuccess or onFailure, with arg2 forwarded as the status argument. handleMessage is final,
 * so the hooks are the only place to add behaviour.
 */
package com.evtalio.ziru.network.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * 请求结果响应类
 */
public class HttpCallback extends Handler {
    /**
     * The number in parentheses of each text equals a constant in ErrorCode; for example, 10003 is
     * UNKNOWN_HOST_EXCEPTION there.
     */
    private static final String ERROR_DEFAULT = "网络出现异常，请重新检查网络并重试 !(10000)";

    private static final String UNKNOWN_HOST_EXCEPTION = "网络出现异常，请重新检查网络并重试 !(10003)";
    private static final String HTTPHOST_CONNECT_EXCEPTION = "网络出现异常，请重新检查网络并重试 !(10002)";
    private static final String CONNECTTIONTIME_EXCEPTION = "网络出现异常，请重新检查网络并重试 !(10011)";
    private static final String SOCKET_EXCEPTION = "网络出现异常，请重新检查网络并重试 !(10007)";
    private static final String SOCKET_TIMEOUT_EXCEPTION = "网络出现异常，请重新检查网络并重试 !(10012)";
    private static final String SSL_EXCEPTION = "网络出现异常，请重新检查网络并重试 !(10006)";
    private static final String CONNECT_EXCEPTION = "网络出现异常，请重新检查网络并重试 !(10008)";
    private static final String CONNECTPOOL_TIME_EXCEPTION = "网络出现异常，请重新检查网络并重试 !(10010)";
    private static final String NOHTTPRESPONSE_EXCEPTION = "网络出现异常，请重新检查网络并重试 !(1009)";
    private static final String SERVICECANTFIND_EXCEPTION = "网络出现异常，请重新检查网络并重试 !(10013)";

    private static final String REDIRECT = "请求的服务器地址已发生改变";
    private static final String MAINTENANCE = "请求的服务器维护中";
    private static final String SERVERDATA_WRONG = "服务器返回数据有误";

    public void onStart() {
    }

    public void onSuccess(int status, String response) {
    }

    public void onProgress(long current, long total, long status) {
    }

    public void onFinish() {
    }

    public void onFailure(int status, String msg) {
    }

    public HttpCallback(Looper looper) {
        super(looper);
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {

            case 0:

                onStart();

                break;

            case 1:

                handleServerStatus(msg);

                break;

            case 2:

                handleException(msg);

                break;

            case 3:

                onFinish();
                break;

            // Other what values are ignored; onFinish runs only when a what-3 message is sent.
            default:
                break;
        }
    }

    /**
     * 处理异常
     */
    private void handleException(Message msg) {

        // A String in msg.obj becomes the failure text unchanged; otherwise the first exception
        // type that matches picks the text, and anything unmatched falls back to the 10000 text.
        String exception = "";
        if (msg.obj instanceof String) {

            exception = (String) msg.obj;
        } else if (msg.obj instanceof UnknownHostException) {

            exception = UNKNOWN_HOST_EXCEPTION;
        } else if (msg.obj instanceof HttpHostConnectException) {

            exception = HTTPHOST_CONNECT_EXCEPTION;
        } else if (msg.obj instanceof ConnectTimeoutException && !(msg.obj instanceof ConnectionPoolTimeoutException)) {

            // ConnectionPoolTimeoutException extends ConnectTimeoutException in Apache HttpClient,
            // so the condition above excludes it to let it reach its own 10010 branch.
            exception = CONNECTTIONTIME_EXCEPTION;
        } else if (msg.obj instanceof SocketException && !(msg.obj instanceof ConnectException)) {

            // ConnectException is a SocketException subclass, and the exclusion above sends it to
            // the 10008 branch; HttpHostConnectException, itself a ConnectException, was already
            // matched earlier.
            exception = SOCKET_EXCEPTION;
        } else if (msg.obj instanceof SocketTimeoutException) {

            exception = SOCKET_TIMEOUT_EXCEPTION;
        } else if (msg.obj instanceof SSLException) {

            exception = SSL_EXCEPTION;
        } else if (msg.obj instanceof ConnectException) {

            exception = CONNECT_EXCEPTION;
        } else if (msg.obj instanceof ConnectionPoolTimeoutException) {

            exception = CONNECTPOOL_TIME_EXCEPTION;
        } else if (msg.obj instanceof NoHttpResponseException) {

            exception = NOHTTPRESPONSE_EXCEPTION;
        }

        else {

            exception = ERROR_DEFAULT;
        }

        onFailure(msg.arg2, exception);
    }

    /**
     * 处理状态码
     */
    private void handleServerStatus(Message msg) {
        // arg1 selects the outcome. A 0 with a non-null obj is a success, and obj must be a String
        // or the cast throws. A 0 with a null obj, or any value other than 0 and 4 to 7, produces
        // no callback.
        switch (msg.arg1) {
            case 0:
                if (msg.obj != null) {

                    onSuccess(msg.arg2, (String) msg.obj);
                }
                break;

            case 4:

                onFailure(msg.arg2, SERVERDATA_WRONG);
                break;

            case 5:

                onFailure(msg.arg2, SERVICECANTFIND_EXCEPTION);
                break;

            case 6:

                onFailure(msg.arg2, REDIRECT);
                break;

            case 7:
                onFailure(msg.arg2, MAINTENANCE);
                break;

            default:

                break;
        }
    }
}
