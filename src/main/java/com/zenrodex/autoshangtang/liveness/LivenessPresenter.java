/*
 * Uploads liveness data to a remote detection service and passes the raw reply string to the
 * caller. Construction sets up the shared HTTP client. getLivenessData then posts the bytes with
 * the app credentials, and its LFNetworkCallback maps success, empty replies and failures onto a
 * ResultCallback without parsing the reply.
 */
package com.zenrodex.autoshangtang.liveness;

import android.text.TextUtils;
import android.util.Log;

import com.zenrodex.autoshangtang.linkface.network.LFHttpRequestUtils;
import com.zenrodex.autoshangtang.linkface.network.LFNetworkCallback;
import com.zenrodex.autoshangtang.linkface.utils.LFLog;

/**
 * 描述: 活体检测基础信息
 */
public class LivenessPresenter {
    private static final String TAG = "LivenessPresenter";

    private static final String BASE_URL = "https://cloudapi.linkface.cn/hackness/liveness_hack_detect";
    private static final String APP_ID = "YOUR_APP_ID";
    private static final String APP_SECRET = "YOUR_APP_SECRET";

    public LivenessPresenter() {
        LFLog.i(TAG, TAG, "online");
        LFHttpRequestUtils.initClient(BASE_URL);
    }

    public void getLivenessData(byte[] videoData, final ResultCallback resultCallback) {
        LFNetworkCallback callback = new LFNetworkCallback() {
            @Override
            public void completed(String result) {
                // Unlike the bank card presenter, the reply is not parsed, so any non-empty string
                // counts as success.
                if (!TextUtils.isEmpty(result)) {
                    if (resultCallback != null) {
                        resultCallback.callback(result);
                    }
                } else {
                    if (resultCallback != null) {
                        resultCallback.fail("解析数据失败");
                    }
                }
            }

            @Override
            public void failed(int requestId, String result) {
                // The base failed body is empty, so this call does nothing.
                super.failed(requestId, result);
                Log.d(TAG, "decodeCardResult" + "failed" + "error" + result);
                if (resultCallback != null) {
                    resultCallback.fail(result);
                }
            }
        };
        // Posts the bytes with the credential pair; the outcome reaches the caller only through
        // the callback built above.
        LFHttpRequestUtils.postLivenessDecodeCard(APP_ID, APP_SECRET, videoData, callback);
    }

    public interface ResultCallback {
        void callback(String data);
        void fail(String msg);
    }
}
