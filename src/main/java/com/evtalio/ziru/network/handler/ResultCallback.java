/*
 * Dispatches request lifecycle messages on its Looper's thread to overridable hooks, as the
 * status-code handler beside it does, but reports each failure twice: as plain text to onError and
 * as an XML document built from DEFAULT_XML to onErrorXml. The what field selects the stage (0
 * start, 1 result, 2 failure), and onFinish runs after every message. A result with arg1 7 reaches
 * no hook and instead opens a form through ZiRuBaseActivity.clientEngine2.
 */
package com.evtalio.ziru.network.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evtalio.ziru.clientengine.ZiRuBaseActivity;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class ResultCallback extends Handler {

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
    private static final String SERVERDATA_WRONG = "服务器返回数据有误";

    /**
     * Fixed failure document whose single %s receives the message text through String.format;
     * nCode and strInfo are the same for every failure.
     */
    private static final String DEFAULT_XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<CDO>"
            + "<CDOF N=\"cdoReturn\">"
            + "<CDO>"
            + "<NF N=\"nCode\" V=\"-90000\"/>"
            + "<STRF N=\"strText\" V=\"%s\"/>"
            + "<STRF N=\"strInfo\" V=\"failure\"/>"
            + "</CDO>"
            + "</CDOF>"
            + "<CDOF N=\"cdoResponse\">"
            + "<CDO></CDO>"
            + "</CDOF>"
            + "</CDO>";

    public void onStart() {
    }

    public void onSuccess(String response) {
    }

    /**
     * Both error hooks receive the whole Message as obj, so an override can read what, arg1, arg2
     * or obj from it.
     */
    public void onError(String error, Object obj) {

    }

    public void onErrorXml(String errorInfo, Object obj, String xml) {

    }

    public void onFinish() {

    }

    public ResultCallback(Looper looper) {
        super(looper);
    }

    @Override
    public final void handleMessage(Message msg) {

        // A null message is reported as bad server data, with null passed as the obj argument.
        if (msg == null) {
            onError(SERVERDATA_WRONG, msg);
            onErrorXml(SERVERDATA_WRONG, msg, String.format(DEFAULT_XML, SERVERDATA_WRONG));
        } else {

            switch (msg.what) {

                case 0:

                    onStart();

                    break;

                case 1:

                    handleResult(msg);

                    break;

                case 2:

                    handleError(msg);

                    break;
                default:
                    break;
            }
        }

        // Runs after every branch, including null and unknown messages, so subclasses see onFinish
        // once per message.
        onFinish();

    }

    /**
     * 处理异常
     */
    private void handleError(Message msg) {

        String exception = "";
        // A String in msg.obj becomes the text unchanged; otherwise the first matching branch
        // wins, so an exception that subclasses an earlier-listed type gets that type's text.
        if (msg.obj instanceof String) {

            exception = (String) msg.obj;
        } else if (msg.obj instanceof UnknownHostException) {

            exception = UNKNOWN_HOST_EXCEPTION;
        } else if (msg.obj instanceof HttpHostConnectException) {

            exception = HTTPHOST_CONNECT_EXCEPTION;
        } else if (msg.obj instanceof ConnectTimeoutException) {

            exception = CONNECTTIONTIME_EXCEPTION;
        } else if (msg.obj instanceof SocketException) {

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
        onError(exception, msg);
        // Only this path escapes the text, because a String taken from msg.obj may contain & or
        // quotes that would break the V attribute. The fixed constants used elsewhere contain none
        // of these characters.
        onErrorXml(exception, msg, String.format(DEFAULT_XML, escapeXml(exception)));
    }

    /**
     * 转义XML属性值中的特殊字符
     */
    private static String escapeXml(String text) {
        // Example: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
        StringBuilder builder = new StringBuilder(text.length());
        // Each of the five XML special characters is replaced by its entity and every other char
        // is copied; text must be non-null, which handleError guarantees.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    builder.append("&amp;");
                    break;
                case '<':
                    builder.append("&lt;");
                    break;
                case '>':
                    builder.append("&gt;");
                    break;
                case '"':
                    builder.append("&quot;");
                    break;
                case '\'':
                    builder.append("&apos;");
                    break;
                default:
                    builder.append(c);
                    break;
            }
        }
        return builder.toString();
    }

    /**
     * 处理返回结果
     */
    private void handleResult(Message msg) {
        // arg1 chooses the outcome. A 0 with a non-null obj calls onSuccess after casting obj to
        // String, and a null obj calls no hook. Values other than 0 and 4 to 7 are ignored, though
        // onFinish still follows.
        switch (msg.arg1) {
            case 0:
                if (msg.obj != null) {

                    onSuccess((String) msg.obj);
                }
                break;

            case 4:

                onError(SERVERDATA_WRONG, msg);
                onErrorXml(SERVERDATA_WRONG, msg, String.format(DEFAULT_XML, SERVERDATA_WRONG));
                break;

            case 5:
                onError(SERVICECANTFIND_EXCEPTION, msg);
                onErrorXml(SERVICECANTFIND_EXCEPTION, msg, String.format(DEFAULT_XML, SERVICECANTFIND_EXCEPTION));

                break;

            case 6:
                onError(REDIRECT, msg);
                onErrorXml(REDIRECT, msg, String.format(DEFAULT_XML, REDIRECT));
                break;

            case 7:
                // Opens a native form through the static engine instead of calling a hook, so
                // neither error hook hears of this case. clientEngine2 must be non-null when this
                // runs.
                ZiRuBaseActivity.clientEngine2.openForm(null,
                        "form://native.apk/com.evtalio.ziru.network.ServiceMaintenaceForm",
                        "服务端维护中", 2, "", 1);
                break;

            default:
                break;
        }
    }

}
