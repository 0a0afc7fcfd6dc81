/*
 * Sends scan data to the cloud as a multipart POST. initClient sets the base URL. postDecodeCard
 * and postLivenessDecodeCard both go through post and differ only in the name of the file part.
 * The outcome is posted to the main looper, so LFNetworkCallback always runs on the main thread.
 */
package com.zenrodex.autoshangtang.linkface.network;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts scan data to the LinkFace cloud: the credentials and the data as a multipart form, the
 * answer handed to the callback on the main thread. cloudHost, when set (scheme://host:port),
 * takes the place of the host of the URL given to initClient.
 */
public class LFHttpRequestUtils {

    /**
     * Read on every request, so it can be changed between calls.
     */
    public static String cloudHost;
    /**
     * Must be set through initClient before any post, because target reads it.
     */
    private static String url;
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler main = new Handler(Looper.getMainLooper());

    public static void initClient(String baseUrl) {
        url = baseUrl;
    }

    private static String target() {
        if (cloudHost == null) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return cloudHost + url.substring(path);
    }

    public static void postDecodeCard(String apiId, String apiSecret, byte[] cardResult, LFNetworkCallback callback) {
        post(apiId, apiSecret, "file", cardResult, callback);
    }

    public static void postLivenessDecodeCard(String apiId, String apiSecret, byte[] data, LFNetworkCallback callback) {
        post(apiId, apiSecret, "liveness_data_file", data, callback);
    }

    private static void post(String apiId, String apiSecret, String part, byte[] data, final LFNetworkCallback callback) {
        // The part name is used both as the form field and as the file name, for example
        // liveness_data_file. The bytes go as application/octet-stream.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("api_id", apiId).addFormDataPart("api_secret", apiSecret)
                .addFormDataPart(part, part, RequestBody.create(MediaType.parse("application/octet-stream"), data))
                .build();
        // enqueue returns at once, and the request runs on OkHttp's threads.
        client.newCall(new Request.Builder().url(target()).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // A network failure is reported with code -1 and the exception message.
                        // String.valueOf turns a null message into the text "null".
                        callback.failed(-1, String.valueOf(e.getMessage()));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int code = response.code();
                // The body is read here on the worker thread, because string() does blocking I/O.
                // Only the finished text is posted to the main thread.
                final String text = response.body().string();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only exactly 200 counts as success. Any other status, 201 included, goes
                        // to failed with that status and the raw body.
                        if (code == 200) {
                            callback.completed(text);
                        } else {
                            callback.failed(code, text);
                        }
                    }
                });
            }
        });
    }
}
