/*
 * Runs HTTP requests on a shared background pool and reports results through an HttpCallback. get,
 * postForm and postRaw fill a NetRequest and hand it to submit. submit calls onStart on the
 * caller's thread and queues a task that runs executeGet or executePost synchronously. Responses
 * go to RequestUtils.handleResponse and failures to RequestUtils.postMessage. postMultipart,
 * download and upload build their own tasks on the same executor. Each instance owns one
 * OkHttpClient with 10-second timeouts and the given cookie jar, while the static executor is
 * shared by all instances.
 */
package com.evtalio.ziru.network.client.okhttpclient.request;

import android.content.Context;
import android.text.TextUtils;

import com.evtalio.ziru.network.ErrorCode;
import com.evtalio.ziru.network.NetRequest;
import com.evtalio.ziru.network.Params;
import com.evtalio.ziru.network.client.RequestUtils;
import com.evtalio.ziru.network.client.okhttpclient.DFParameter;
import com.evtalio.ziru.network.client.okhttpclient.ZRParameterList;
import com.evtalio.ziru.network.client.okhttpclient.cookie.InMemoryCookieJar;
import com.evtalio.ziru.network.client.result.RequestMethods.HttpMethod;
import com.evtalio.ziru.network.handler.HttpCallback;
import com.evtalio.ziru.utils.AndroidUtils;
import com.evtalio.ziru.utils.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * @Description 请求管理器
 */

public class OkHttpManager {

    private static OkHttpManager instance = null;
    /**
     * A ThreadPoolExecutor adds threads beyond its core only when the queue refuses a task, and
     * this LinkedBlockingQueue is unbounded. So in practice at most two requests from all managers
     * run at once, and the rest wait in FIFO order.
     */
    private static ThreadPoolExecutor executor =
            new ThreadPoolExecutor(
                    2,
                    Integer.MAX_VALUE,
                    60,
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    new ThreadPoolExecutor.DiscardOldestPolicy());
    public static final MediaType jsonType = MediaType.parse("application/json; charset=utf-8");
    private OkHttpClient client = null;
    public MediaType formType = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    private Context context;
    private InMemoryCookieJar cookieJar;

    public OkHttpManager(Context context, InMemoryCookieJar cookieJar) {
        this.context = context;
        this.cookieJar = cookieJar;
        // All three timeouts start at 10 seconds. Cookies from responses are saved to the supplied
        // cookie jar and loaded from it for each request this client makes.
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .cookieJar(cookieJar).build();
    }

    /**
     * 按照 application/x-www-form-urlencode 格式封装发送参数
     */
    private String encodeParams(Params params) {
        // Returns null for null params and an empty string for empty ones. Otherwise each entry
        // becomes key=value, the pairs are joined by '&', and their order follows
        // params.entrySet().
        String sParams = null;
        if (params != null) {
            StringBuffer sb = new StringBuffer();
            Set<Map.Entry<String, Object>> entries = params.entrySet();
            for (Map.Entry<String, Object> entry : entries) {
                String key = entry.getKey();
                // Values must be Strings; any other type throws ClassCastException here, which
                // postForm's catch block reports as invalid parameters.
                String value = (String) entry.getValue();
                try {
                    // Empty values are appended without encoding, so {a: ""} yields "a=&".
                    // Non-empty ones are URL-encoded, so "x y" becomes "x+y".
                    if (TextUtils.isEmpty(value)) {
                        sb.append(URLEncoder.encode(key, "UTF-8") + "=" + value + "&");
                    } else {
                        sb.append(URLEncoder.encode(key, "UTF-8") + "=" +
                                URLEncoder.encode(value, "UTF-8") + "&");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // Cuts the trailing '&', for example "a=1&b=x+y&" becomes "a=1&b=x+y".
            sParams = sb.length() > 0 ? sb.toString().substring(0, sb.toString().lastIndexOf("&")) : sb.toString();
        }
        return sParams;
    }


    /**
     * Runs on a pool thread and blocks until the response arrives. The path already carries the
     * query string built in get(), so no parameters are added here.
     */
    private void executeGet(NetRequest netRequest, HttpCallback callback) {
        //参数输入
        Request.Builder reqBuilder = new Request.Builder().url(netRequest.getPath());
        Request request = reqBuilder.build();
        Call call = client.newCall(request);
        Response response = null;
        // A transport failure is reported and returns early, so handleResponse is reached here
        // only with a non-null response.
        try {
            response = call.execute();
        } catch (Exception e) {
            e.printStackTrace();
            RequestUtils.postMessage(2, e, callback, 0, -1);
            return;
        }
        RequestUtils.handleResponse(netRequest, response, callback);
    }


    /**
     * Same blocking flow as executeGet, but the NetRequest body is sent as a POST.
     */
    private void executePost(NetRequest netRequest, String bodyType, HttpCallback callback) {
        Logger.i("url", netRequest.getPath());
        // bodyType becomes the media subtype: "x-www-form-urlencoded" gives
        // "application/x-www-form-urlencoded; charset=utf-8", and "json" gives
        // "application/json; charset=utf-8".
        RequestBody requestBodyPost = RequestBody.create(MediaType.parse("application/" + bodyType + "; charset=utf-8"), netRequest.getBody());

        //参数输入
        Request.Builder requestBuilder = new Request.Builder().url(netRequest.getPath());
        requestBuilder.post(requestBodyPost);
        //请求构造完成
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        Response response = null;
        try {
            response = call.execute();
        } catch (Exception e) {
            e.printStackTrace();
            RequestUtils.postMessage(2, e, callback, 0, -1);
            return;
        }
        RequestUtils.handleResponse(netRequest, response, callback);
    }


    /**
     * 封装请求的参数到 Multipart Body 中
     *
     * @param parameters 存放参数的集合
     * @return MultipartBody
     */
    private static MultipartBody buildMultipartBody(ZRParameterList parameters) {
        // Returns null for a null list. Otherwise each String or Integer value becomes a
        // text/plain form field, and each byte[] becomes an octet-stream file part whose filename
        // is the parameter name. Null entries and values of other types, such as Long or File, are
        // skipped.
        MultipartBody.Builder multipartBuilder = null;
        if (null != parameters) {
            MultipartBody.Builder builder = new MultipartBody.Builder();
            for (DFParameter parameter : parameters) {
                if (null != parameter) {
                    if (parameter.value instanceof String) {
                        RequestBody body = RequestBody.create(MediaType.parse("text/plain; charset=UTF-8"), (String) parameter.value);
                        builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + parameter.name + "\""), body);
                    }
                    else if (parameter.value instanceof Integer) {
                        RequestBody body = RequestBody.create(MediaType.parse("text/plain; charset=UTF-8"), String.valueOf(parameter.value));
                        builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + parameter.name + "\""), body);
                    }
                    else if (parameter.value instanceof byte[]) {
                        RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), (byte[]) parameter.value);
                        builder.addFormDataPart(parameter.name, parameter.name, requestBody);
                    }
                }
            }
            multipartBuilder = builder;
            multipartBuilder.setType(MultipartBody.FORM);
        }
        // OkHttp's MultipartBody.Builder.build() throws IllegalStateException when no part was
        // added, as with an empty list or one holding only skipped types.
        return multipartBuilder == null ? null : multipartBuilder.build();
    }

    /**
     * onStart fires synchronously on the caller's thread before the task is queued. Inside the
     * task only POST goes to executePost; every other method, including null, goes to executeGet,
     * so bodyType matters only for POST.
     */
    private void submit(final NetRequest netRequest, final String bodyType, final HttpCallback callback) {
        // 任务开始
        callback.onStart();
        Runnable task = new Runnable() {
            @Override
            public void run() {

                //参数输入
                if (netRequest.getMethod() == HttpMethod.POST) {
                    executePost(netRequest, bodyType, callback);
                }
                //get请求
                else {
                    executeGet(netRequest, callback);
                }
            }
        };
        executor.execute(task);
    }

    /**
     *创建一个带有监听器的ProgressRequestBody
     * @return 返回一个带有监听器的ProgressRequestBody
     */
    public RequestBody createProgressBody(MediaType mediaType, File file, HttpCallback callback){
        // The body streams the file in 2048-byte reads and reports progress about every hundredth
        // of its length. For a 1,000,000-byte file, step is 10,000, so after five reads fsize is
        // 10,240 and onProgress(10240, 1000000, 10240) fires before fsize resets.
        return new RequestBody() {
            int progressSteps = 100;

            @Override
            public MediaType contentType() {
                return mediaType;
            }

            @Override
            public long contentLength() {
                return file.length();
            }
            @Override
            public void writeTo(BufferedSink sink) {
                Source source = null;
                try {
                    source = Okio.source(file);
                    Buffer buf = new Buffer();
                    long total = contentLength();
                    // A file under 100 bytes gives step 0, so every read reports progress.
                    long step = total / progressSteps;
                    long read, sum = 0;
                    long fsize = 0;
                    while ((read = source.read(buf, 2048)) != -1) {
                        sink.write(buf, read);
                        sum += read;
                        fsize += read;
                        if (fsize >= step) {
                            callback.onProgress(sum,total,fsize);
                            fsize = 0;
                        }
                    }
                } catch (Exception e) {
                    // Read and write failures are reported to the callback here instead of being
                    // rethrown to OkHttp.
                    e.printStackTrace();
                    RequestUtils.postMessage(2, e, callback, 0, -1);
                } finally {
                    okhttp3.internal.Util.closeQuietly(source);
                }
            }
        };
    }

    /**
     * https和http网络get请求
     *  @param url    URL
     * @param params 参数
     * @param callback  返回
     */

    public void get(String url, Params params, HttpCallback callback) {

        NetRequest netRequest = new NetRequest();
        try {
            // The query string is appended only when params is not null. Unlike postForm and
            // postRaw, get makes no connectivity check.
            String path = params != null ? url + "?" + params.getUrlParams(true) : url;
            netRequest.setPath(path);
            netRequest.setUrl(url);
            netRequest.setMethod(HttpMethod.GET);
            netRequest.setParams(params);
            submit(netRequest, null, callback);
        } catch (Exception e) {
            // Any exception while building the path is reported with this URL-encoding message,
            // including one thrown by callback.onStart inside submit.
            RequestUtils.postMessage(2, "请求参数进行URL编码失败", callback, 0, -1);
        }
    }

    /**
     * post上传文件
     *  @param url    URL
     * @param params 提交的参数
     * @param callback  请求回调对象
     */

    public void postMultipart(final String url, final ZRParameterList params, final HttpCallback callback) {
        // Unlike submit, this path neither calls onStart nor checks connectivity, and it passes a
        // null NetRequest to handleResponse.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Request.Builder reqBuilder = new Request.Builder();
                MultipartBody body = buildMultipartBody(params);
                // With a null parameter list no body is set, so the request goes out as a GET.
                if (null != body) {
                    reqBuilder.post(body);
                }
                reqBuilder.url(url);
                Request request = reqBuilder.build();
                Call call = client.newCall(request);
                Response response = null;
                try {
                    response = call.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                    RequestUtils.postMessage(2, e, callback, 0, -1);
                    return;
                }
                RequestUtils.handleResponse(null, response, callback);
            }
        };

        executor.execute(task);
    }

    /**
     * 下载文件
     * @param fileUrl    文件完整路径
     * @param destFile 要保存在本地的路径
     * @param callback  请求回调对象
     */
    public void download(final String fileUrl, final File destFile, final HttpCallback callback) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    Request request = new Request.Builder().url(fileUrl).build();
                    Call call = client.newCall(request);
                    Response response = null;
                    try {
                        // A failed execute is only printed here; response stays null, so the
                        // code() call below throws and the outer catch reports the failure.
                        response = call.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Any status other than exactly 200, for example 204, is reported with its
                    // code and nothing is written to destFile.
                    if (response.code() != 200) {
                        RequestUtils.postMessage(2, response, callback, 4, response.code());
                        return;
                    }

                    is = response.body().byteStream();
                    long total = response.body().contentLength();
                    // contentLength() is -1 when the length is unknown, and -1 / 100 is 0 in
                    // integer division. In that case, as for bodies under 100 bytes, every read
                    // triggers onProgress.
                    long step = total / 100;
                    long fsize = 0;
                    long sum = 0;
                    fos = new FileOutputStream(destFile);
                    // onStart comes only after a 200 response and an opened destination file, so
                    // earlier failures reach the callback without a preceding onStart.
                    callback.onStart();
                    while ((len = is.read(buf)) != -1) {
                        fsize += len;
                        sum += len;
                        fos.write(buf, 0, len);
                        if (fsize >= step) {
                            callback.onProgress(sum,total,fsize);
                            fsize = 0;
                        }
                    }
                    fos.flush();
                    //通知最后一波
                    RequestUtils.postMessage(1, "", callback, 0, 200);
                } catch (Exception e) {
                    RequestUtils.postMessage(2, e, callback, 0, -1);
                } finally {
                    // A close failure on the response stream is ignored and one on the file stream
                    // is only printed; neither reaches the callback.
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        executor.execute(task);
    }


    /**
     * https和http post json请求
     *  @param url    URL
     * @param bodyType 请求体类型，如 json
     * @param jsonStr  json
     * @param callback  返回
     */
    public void postRaw(String url, String bodyType, String jsonStr, HttpCallback callback) {
        NetRequest netRequest = new NetRequest();
        try {
            netRequest.setPath(url);
            // bodyType names the subtype, e.g. "json".
            netRequest.setBody(jsonStr);
            netRequest.setMethod(HttpMethod.POST);
            netRequest.setUrl(url);
            // Connectivity is checked before submit, so onStart is never called when offline.
            // Error code NETWORK_UNAVAIBLE is reported instead.
            if (!AndroidUtils.isNetworkConnected(context)) {
                RequestUtils.postMessage(2, "网络出现异常，请重新检查网络并重试 !(10001)", callback, ErrorCode.NETWORK_UNAVAIBLE, -1);
                return;
            }
            submit(netRequest, bodyType, callback);
        } catch (Exception e) {
            // Exceptions from the setters, or from callback.onStart inside submit, are reported as
            // an invalid-parameter message.
            RequestUtils.postMessage(2, "请求参数不合法", callback, 0, -1);
        }
    }

    /**
     * https和http网络post表单请求
     *  @param url      url
     * @param params 参数
     * @param callback  返回
     */

    public void postForm(String url, Params params, HttpCallback callback) {
        NetRequest netRequest = new NetRequest();

        try {
            netRequest.setPath(url);
            // The form string comes from encodeParams, for example "a=1&b=x+y", and becomes the
            // POST body in executePost.
            netRequest.setBody(encodeParams(params));
            netRequest.setMethod(HttpMethod.POST);
            netRequest.setUrl(url);
            // As in postRaw, an offline device gets NETWORK_UNAVAIBLE before submit, so onStart is
            // not called.
            if (!AndroidUtils.isNetworkConnected(context)) {
                RequestUtils.postMessage(2, "网络出现异常，请重新检查网络并重试 !(10001)", callback, ErrorCode.NETWORK_UNAVAIBLE, -1);
                return;
            }
            submit(netRequest, "x-www-form-urlencoded", callback);
        } catch (Exception e) {
            RequestUtils.postMessage(2, "请求参数不合法", callback, 0, -1);
        }

    }

    /**
     * Like postMultipart, upload skips onStart and the connectivity check, and passes a null
     * NetRequest to handleResponse.
     */
    public void upload(final String url, final File file, final HttpCallback callback) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // A missing file is answered here once and never sent.
                if (!file.isFile()) {
                    RequestUtils.postMessage(2, new FileNotFoundException(file.getPath()), callback, 0, -1);
                    return;
                }
                // The file goes in a single form part named "file", with the file's own name as
                // filename. Its body is the progress-reporting one, whose content type is
                // multipart/form-data from MultipartBody.FORM.
                MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("file", file.getName(), createProgressBody(MultipartBody.FORM, file, callback))
                        .build();

                Request request = new Request.Builder().url(url).post(body).build();

                Call call = client.newCall(request);
                Response response = null;
                try {
                    response = call.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                    RequestUtils.postMessage(2, e, callback, 0, -1);
                    return;
                }
                RequestUtils.handleResponse(null, response, callback);
            }
        };
        executor.execute(task);
    }
}
