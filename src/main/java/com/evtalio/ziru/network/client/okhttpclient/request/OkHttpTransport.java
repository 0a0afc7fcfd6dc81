/*
 * Sends service calls through one OkHttp client that shares the given cookie jar, running each
 * call synchronously on a thread from its own pool. postService checks the service names and
 * connectivity, builds a NetRequest, and registers it with RequestRegistry and ServiceRetryHelper.
 * enqueue then hands it to executePost or executeGet by method. Transport failures go to
 * handleException, and responses go through RequestUtils.handleTransResponse, which is given this
 * transport. A request no longer in the registry counts as cancelled, and its result is dropped.
 */
package com.evtalio.ziru.network.client.okhttpclient.request;

import android.content.Context;

import com.cdoframework.cdolib.data.cdo.CDO;
import com.evtalio.ziru.network.ErrorCode;
import com.evtalio.ziru.network.NetRequest;
import com.evtalio.ziru.network.Params;
import com.evtalio.ziru.network.RequestRegistry;
import com.evtalio.ziru.network.handler.ResultCallback;
import com.evtalio.ziru.network.client.RequestUtils;
import com.evtalio.ziru.network.client.okhttpclient.TimeoutSwitcher;
import com.evtalio.ziru.network.client.okhttpclient.cookie.InMemoryCookieJar;
import com.evtalio.ziru.network.client.result.RequestMethods;
import com.evtalio.ziru.network.domainretry.ServiceRetryHelper;
import com.evtalio.ziru.utils.AndroidUtils;
import com.evtalio.ziru.utils.Logger;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpTransport {
    private Context context;
    private OkHttpClient client = null;
    private InMemoryCookieJar cookieJar;
    /**
     * The queue is unbounded and never fills, so the pool never grows past its two core threads
     * and further requests wait in order.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(2, Integer.MAX_VALUE,
            60L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(),
            new ThreadPoolExecutor.DiscardOldestPolicy());

    /**
     * Content type for every POST body built in executePost.
     */
    public MediaType formMediaType = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    public OkHttpTransport(Context context, InMemoryCookieJar cookieJar) {
        this.context = context;
        this.cookieJar = cookieJar;
        initClient();
    }

    /**
     * 30-second connect, read and write timeouts; the shared jar makes every call send and store
     * cookies through it.
     */
    private void initClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(30, TimeUnit.SECONDS) //设置连接超时
                .readTimeout(30, TimeUnit.SECONDS)    //设置读取超时
                .writeTimeout(30, TimeUnit.SECONDS)
                .cookieJar(cookieJar);
        client = builder.build();

    }

    /**
     * Blocks the pool thread on call.execute. The request's data becomes the OkHttp tag, which
     * cancel matches against.
     */
    private void executeGet(final NetRequest request, final ResultCallback callback) {
        Request.Builder builder = new Request.Builder().url(request.getPath());
        if (request.getData() != null) {
            builder.tag(request.getData());
        }
        Request httpRequest = builder.build();
        TimeoutSwitcher.toggleTimeouts(client, request.getPath());
        Call call = client.newCall(httpRequest);
        Response response = null;
        try {
            response = call.execute();
        } catch (Exception e) {
            e.printStackTrace();
            handleException(request, callback, e);
            return;
        }
        // Checked after the blocking call: if the request was removed meanwhile, the response is
        // closed to release its connection and the callback hears nothing.
        if (response == null || !RequestRegistry.contains(request)) {
            if (response != null) {
                response.close();
            }
            Logger.d("请求被取消了_success");
            return;
        }
        RequestUtils.handleTransResponse(this, request, response, callback);
    }

    /**
     * When the retry helper accepts the failure, the request is sent again on the same thread
     * through executePost, whatever its original method.
     */
    private void handleException(final NetRequest request, final ResultCallback callback, Exception e) {
        if (ServiceRetryHelper.handRequestInfo(request, callback, e)) {
            executePost(request, callback);
            return;
        }
        if (RequestRegistry.contains(request)) {
            // Only still-registered requests report state 2 with the exception and code 0.
            // Registry and retry-count cleanup runs either way.
            RequestUtils.postTransMessage(2, e, callback, 0);
        } else {
            Logger.d("请求被取消了_exception");
        }
        RequestRegistry.remove(request);
        ServiceRetryHelper.resetRequestNumber(request);
    }

    /**
     * Each param value is cast to String. A non-String value throws ClassCastException and a null
     * one makes URLEncoder throw, and both are reported as invalid parameters.
     */
    private void executePost(final NetRequest request, final ResultCallback callback) {
        Logger.i("url", request.getPath());
        Set<Entry<String, Object>> set = request.getParams().entrySet();
        Iterator<Entry<String, Object>> iterator = set.iterator();
        StringBuffer stringBuffer = new StringBuffer();
        Request httpRequest = null;
        try {
            while (iterator.hasNext()) {
                Entry<String, Object> entry = iterator.next();
                String key = entry.getKey();
                String value = (String) entry.getValue();
                stringBuffer.append(URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8") + "&");// 循环取出key,value，同样进行URLEncoder.encode(String str, String encode)的转码
            }
            String param = "";
            // Trims the trailing '&'. For example, {a=1, b="x y"} becomes "a=1&b=x+y&" and then
            // "a=1&b=x+y"; no params gives an empty body.
            if (stringBuffer.length() > 0) {
                param = stringBuffer.toString().substring(0,
                        stringBuffer.toString().lastIndexOf("&"));
            } else {
                param = stringBuffer.toString();
            }
            Request.Builder builder = new Request.Builder().url(request.getPath());
            RequestBody body = RequestBody.create(formMediaType, param);
            builder.post(body);
            if (request.getData() != null) {
                builder.tag(request.getData());
            }
            httpRequest = builder.build();
        } catch (Exception e) {
            e.printStackTrace();
            RequestUtils.postTransMessage(2, "请求参数不合法", callback, 0);
            ServiceRetryHelper.removeRequestInfo(request);
            RequestRegistry.remove(request);
            return;
        }

        TimeoutSwitcher.toggleTimeouts(client, request.getPath());
        Call call = client.newCall(httpRequest);
        Response response = null;
        try {
            response = call.execute();
        } catch (Exception e) {
            e.printStackTrace();
            handleException(request, callback, e);
            return;
        }
        if (response == null || !RequestRegistry.contains(request)) {
            if (response != null) {
                response.close();
            }
            Logger.d("请求被取消了_success");
            return;
        }
        RequestUtils.handleTransResponse(this, request, response, callback);
    }

    /**
     * 在线程池中按请求方式执行请求
     */
    private void enqueue(final NetRequest request, final ResultCallback callback) {
        // onStart fires on the caller's thread before the work is queued.
        callback.onStart();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (request.getMethod() == RequestMethods.HttpMethod.POST)
                    executePost(request, callback);
                else
                    executeGet(request, callback);
            }
        };
        executor.execute(runnable);
    }

    /**
     * 处理接口返回信息
     */
    public void handleResponse(NetRequest request, Response response, ResultCallback callback) {
        // Same steps as handleException for a received response: retry as POST, or post state 1
        // with code 5 if the request is still registered, then clean up.
        if (ServiceRetryHelper.handRequestInfo(request, callback)) {
            executePost(request, callback);
            return;
        }
        if (RequestRegistry.contains(request)) {
            RequestUtils.postTransMessage(1, response, callback, 5);
        } else {
            Logger.d("请求被取消了_success");
        }

        RequestRegistry.remove(request);
        ServiceRetryHelper.resetRequestNumber(request);
    }

    /**
     * 取消相应请求
     */
    public void cancel(Object tag) {
        // Cancels queued and running dispatcher calls whose tag equals the given one; registry
        // entries are left untouched. A null tag throws, which the catch absorbs.
        try {
            for (Call call : client.dispatcher().queuedCalls()) {
                if (tag.equals(call.request().tag()))
                    call.cancel();
            }
            for (Call call : client.dispatcher().runningCalls()) {
                if (tag.equals(call.request().tag()))
                    call.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 以POST方式请求指定接口
     */
    public void postService(String serviceName, CDO cdo, ResultCallback callback, Object data) {
        String[] services;
        try {
            services = RequestUtils.getServiceNames(serviceName, cdo);
        } catch (IllegalArgumentException e) {
            services = null;
        }
        // Only exactly two service names are accepted; an IllegalArgumentException from the lookup
        // counts the same as a wrong length.
        if (services == null || services.length != 2) {
            RequestUtils.postTransMessage(2, "请求参数不合法", callback, 0);
            return;
        }
        if (!AndroidUtils.isNetworkConnected(context)) {
            RequestUtils.postTransMessage(2, "网络出现异常，请重新检查网络并重试 !" + "(10001)", callback, ErrorCode.NETWORK_UNAVAIBLE);
            return;
        }
        NetRequest request = new NetRequest();
        try {
            Params params = RequestUtils.buildParams(RequestMethods.HttpMethod.POST,
                    services, cdo);
            // The path is the service's current URL from the retry helper, while url keeps the
            // service name itself.
            request.setPath(ServiceRetryHelper.getServiceCurrentUrl(serviceName));
            request.setParams(params);
            request.setMethod(RequestMethods.HttpMethod.POST);
            request.setUrl(serviceName);
            request.setData(data);

            // Registered before enqueue so the worker's registry checks see it; the catch undoes
            // both registrations.
            ServiceRetryHelper.addRequestTempList(request);

            RequestRegistry.add(request);
            enqueue(request, callback);

        } catch (Exception e) {
            ServiceRetryHelper.removeRequestInfo(request);
            RequestRegistry.remove(request);
            RequestUtils.postTransMessage(2, "请求参数不合法", callback, 0);
        }
    }

}
