/*
 * Queries a server for an app upgrade and downloads upgrade files. sendRequest builds a
 * version-query CDO, sends it through the form's client engine, and passes either the decoded
 * cdoVersion or the server's error code to a ResponseLisener. downloadFile runs on a new thread.
 * It rewrites the download URL's host with handDownLoadUrl, fetches the file with the shared
 * OkHttp client and writes the body to the target file. It posts byte-count progress to the
 * handler when the task manager reports that a bar is shown. It then posts the task, with result
 * state "1", "0" or "2", as a DOWNLOAD_RESULTSTATE message.
 */
package com.bellevex.dafy.splash.upgrade;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cdoframework.cdolib.data.cdo.CDO;
import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.evtalio.ziru.network.client.result.onTransResult;
import com.evtalio.ziru.network.domainretry.ServiceRetryHelper;
import com.evtalio.ziru.utils.Logger;
import com.bellevex.dafy.splash.upgrade.task.UpgradeTaskInfo;
import com.bellevex.dafy.splash.utils.StreamUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;

public class UpgradeRequest {
    private static final String tag = "UpgradeRequest";
    private static OkHttpClient okHttpClient;
    /**
     * Divisor that makes progress messages go out about once per 1% of the expected file size.
     */
    private static final int PERCENT = 100;

    static{
        // One client is shared by every download thread, with 10-second connect, read and write
        // timeouts.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        okHttpClient = builder.connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS).build();
    }

    public interface ResponseLisener{
        /**
         * newCode is handed back exactly as the caller passed it to sendRequest; the server never
         * sets it.
         */
        public void onSuccess(int newCode, CDO cdoVersion);

        /**
         * nCode is the server's non-zero nCode from cdoReturn.
         */
        public void onFailure(int nCode, String message);
    }

    public static void sendRequest(ZiRuForm ziRuForm, String strHLocalVersionInfo, final int newCode, final ResponseLisener mListener) {
        CDO cdoRequest = new CDO();
        cdoRequest.setStringValue("strSysType", "android");
        cdoRequest.setStringValue("strServiceName", "AppUpVersionService");
        cdoRequest.setStringValue("strTransName", "getAppUpVersion");
        cdoRequest.setStringValue("strServerAPPName", "dafymall");
        String systemData;
        Logger.d(tag,"strHLocalVersionInfo="+strHLocalVersionInfo);
        cdoRequest.setStringValue("strHLocalVersionInfo", strHLocalVersionInfo);
        try {
            // The client version is read from index 1 of the system-data JSON array; if that
            // lookup or parse throws, strFVersionClient is left out and the request is still sent.
            systemData = ziRuForm.getClientEngine().getSystemData();
            JSONArray jsonArray = new JSONArray(systemData);
            String app_version_code = jsonArray.getString(1);
            cdoRequest.setStringValue("strFVersionClient", app_version_code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.d(tag,"strHLocalVersionInfo="+strHLocalVersionInfo);
        cdoRequest.setStringValue("strHLocalVersionInfo", strHLocalVersionInfo);
        ziRuForm.getClientEngine().raiseTrans(new onTransResult() {
            @Override
            public void onTransResult(String transInfo) {
                // Only an nCode of 0 counts as success; any other value goes to onFailure with a
                // fixed message string.
                CDO cdoRes = CDO.fromXML(transInfo);
                CDO returnDoc = cdoRes.getCDOValue("cdoReturn");
                int code = returnDoc.getIntegerValue("nCode");
                if (0 == code) {
                    CDO response = cdoRes.getCDOValue("cdoResponse");
                    mListener.onSuccess(newCode,response.getCDOValue("cdoVersion"));
                }else{
                    mListener.onFailure(code,"网络错误");
                }

            }
        }, cdoRequest, ziRuForm);
    }

    public static void downloadFile( final int filesSize,final UpgradeTaskInfo task,String httpUrl, final File file, final Handler handler){
        new Thread(){
            @Override
            public void run() {
                // Read once per download, so later changes to the task list do not switch progress
                // reporting on or off partway through a file.
                boolean isshowProgressBar = UpgradeTasksManager.getUpgradeTasks().isShowProgressBar();
                int len;
                int percount;
                int sum;
                byte[] buf = new byte[2048];
                // The host is rewritten once before any attempt, so every retry goes to the same
                // URL.
                String requestUrl = UpgradeRequest.handDownLoadUrl(httpUrl);
                Logger.e("======requestUrl==="+requestUrl);
                // Up to three full attempts. A pass that gets an HTTP response always returns;
                // only an exception thrown after the call (reading the body, opening or writing
                // the file) leads to another pass.
                for (int i = 0; i < 3; i++) {
                    InputStream is = null;
                    FileOutputStream fos = null;
                    Response response = null;
                    try {
                        Request request = new Request.Builder().url(requestUrl).build();
                        try {
                            // Up to three executes of the same request: the first one that returns
                            // breaks out, and the third failure is rethrown to the catch below.
                            for (int invokeCount = 0; invokeCount < 3; invokeCount++) {
                                try {
                                    Call call = okHttpClient.newCall(request);
                                    response = call.execute();
                                    break;
                                } catch (Exception e) {
                                    if (invokeCount < 2) {
                                        Logger.e("======retry===" + requestUrl);
                                        continue;
                                    } else {
                                        throw e;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // 请求重试全部失败，不再重新下载
                            e.printStackTrace();
                            // When every call fails, the file is deleted, the state is set to "2"
                            // and the message is posted at once, and the method returns without
                            // using the outer retries.
                            if (null != file) {
                                StreamUtil.deleteFile(file);
                            }
                            e.printStackTrace();
                            Logger.d("exception=="+e.getMessage());
                            task.setResult_state("2");
                            Logger.e("============download_Exception");
                            Message message = new Message();
                            message.what = UpgradeVersionController.DOWNLOAD_RESULTSTATE;
                            message.obj = task;
                            handler.sendMessage(message);
                            return;
                        }
                        if (response.code() == 200) {
                            is = response.body().byteStream();
                            // Example: a filesSize of 300000 gives a percount of 3000, so with
                            // 2048-byte reads a report goes out after every second read, carrying
                            // 4096.
                            percount = filesSize / PERCENT;
                            sum = 0;
                            fos = new FileOutputStream(file);
                            int tempcount = 0;
                            while ((len = is.read(buf)) != -1) {
                                sum += len;
                                fos.write(buf, 0, len);
                                if (isshowProgressBar) {
                                    tempcount += len;
                                    // The message carries the bytes read since the last report,
                                    // not the running total, so the receiver must add them up. If
                                    // filesSize is under 100, percount is 0 and every read sends a
                                    // report.
                                    if (tempcount >= percount) {
                                        handler.obtainMessage(UpgradeVersionController.DOWNLOAD_PROGRESS, tempcount).sendToTarget();
                                        tempcount = 0;
                                    }
                                }
                            }
                            // Sends the leftover count, so the reported deltas add up to the bytes
                            // written.
                            if(isshowProgressBar && tempcount > 0){
                                handler.obtainMessage(UpgradeVersionController.DOWNLOAD_PROGRESS, tempcount).sendToTarget();
                            }
                            fos.flush();
                            task.setResult_state("1");
                            Logger.e("download_success");
                        } else {
                            // Retry-status codes map to "2", the state isNeedSwitchHost looks for.
                            // Any other non-200 code maps to "0", the state getFaiureTasks
                            // collects.
                            if (ServiceRetryHelper.isRetryStatusCode(response.code())) {
                                Logger.d("RetryStatusCode======" + response.code());
                                task.setResult_state("2");
                            } else {
                                task.setResult_state("0");
                            }
                            Logger.e("download_failure");
                            if (null != file) {
                                StreamUtil.deleteFile(file);
                            }
                        }
                        Message message = new Message();
                        message.what = UpgradeVersionController.DOWNLOAD_RESULTSTATE;
                        message.obj = task;
                        Logger.e("============download_success");
                        // Both the success and HTTP-failure paths post after 500 ms, while the
                        // exception paths post at once.
                        handler.sendMessageDelayed(message, 500);
                        return;
                    } catch (Exception e) {
                        // The partial file is removed before a retry or before the final failure
                        // is reported.
                        if (null != file) {
                            StreamUtil.deleteFile(file);
                        }
                        // On the first two failures nothing is posted and the loop tries again;
                        // only the third posts state "2".
                        if (i < 2) {
                            Logger.e("=====retryRead======="+requestUrl);
                        } else {
                            e.printStackTrace();
                            Logger.d("exception=="+e.getMessage());
                            task.setResult_state("2");
                            Logger.e("============download_Exception2222");
                            Logger.e("============name="+task.getInfo().getStrHVersionName()+"===resultState="+task.getResult_state());
                            Message message = new Message();
                            message.what = UpgradeVersionController.DOWNLOAD_RESULTSTATE;
                            message.obj = task;
                            handler.sendMessage(message);
                        }
                    } finally {
                        // Runs on every exit, including the returns above, so the response and
                        // stream are closed before a retry reopens the file.
                        try {
                            if (response != null) {
                                response.close();
                            }
                            if (is != null) {
                                is.close();
                            }
                        } catch (IOException e) {
                        }
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }.start();

    }


    /**
     * 用当前升级地址的host替换下载地址的host
     */
    public static String handDownLoadUrl(String httpUrl){
        // If the current upgrade URL is empty, or any URL fails to parse, the input comes back
        // unchanged.
        String requestUrl = httpUrl;
        try{
            String downloadUrl = UpgradeUrlManager.getCurrentUpgradeUrl(requestUrl);
            if(!TextUtils.isEmpty(downloadUrl)){
                Logger.d("handDownLoadUrl==downloadUrl=="+downloadUrl);
                URL newUrl = new URL(downloadUrl);
                URL oldUrl = new URL(httpUrl);
                String newHost = newUrl.getHost();
                String oldHost = oldUrl.getHost();
                // String replace swaps every occurrence of the old host text: with download host
                // h1 and upgrade host h2, each h1 in the URL becomes h2, path included.
                requestUrl =  httpUrl.replace(oldHost, newHost);
            }
        }catch (Exception e){
            e.printStackTrace();
            requestUrl = httpUrl;
        }
        Logger.d("handDownLoadUrl==requestUrl=="+requestUrl);
        return requestUrl;
    }
}
