/*
 * Runs the in-app upgrade flow for one form. sendRequest posts the local version list, and a
 * response whose framework version code is newer than the installed one becomes a single download
 * task and an update prompt. Choosing to update asks for external storage write permission,
 * creates the target file and starts the download, passing in a main-looper handler whose messages
 * drive the progress dialog and report the result. A finished download is checked against the
 * server MD5 when the response asks for it, then handed to the system installer. The instance,
 * activity, form and progress counter are static and shared, and response_cdo must be set by a
 * successful request before any download step runs.
 */
package com.bellevex.dafy.splash.upgrade;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.cdoframework.cdolib.data.cdo.CDO;
import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.evtalio.ziru.manager.activityforresult.ActivityForResultManager;
import com.evtalio.ziru.manager.activityforresult.OnActivityForResult;
import com.evtalio.ziru.manager.permission.MyOnRequestPermissionsResult;
import com.evtalio.ziru.manager.permission.PermissionListenerManager;
import com.evtalio.ziru.manager.permission.PermissionManager;
import com.evtalio.ziru.utils.Logger;
import com.evtalio.ziru.utils.SystemUtils;
import com.evtalio.ziru.utils.encrypt.Md5Utils;
import com.bellevex.dafy.splash.upgrade.task.DownLoadTaskInfo;
import com.bellevex.dafy.splash.view.MyDialog;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CheckVersionController implements MyOnRequestPermissionsResult, OnActivityForResult {

    private final String tag = "CheckVersionController";

    /**
     * Activity used for permissions, dialogs and intents; each constructor call replaces it, so
     * older instances also see the newest one.
     */
    private static Activity mContext;

    private static CheckVersionController checkVersionController = null;

    /**
     * Name-to-code pairs serialized by initRequestHVersionInfo into the request; while empty the
     * request carries "[]".
     */
    private HashMap<String,String> versions= new HashMap<>();
    /**
     * Version code of the installed app, read once in the constructor and compared with the
     * server's strFVersionCode.
     */
    private int frameVersionCode_local;

    public UpgradeTasksManager tasks;

    private UpgradeVersionController.UpgradeDialogListener upgradeDialogListener;
    private UpgradeVersionController.ErrorDialogListener errorDialogListener;

    /**
     * Last successful response; startDownloadFrame and the handler read strFrameworkURL from it to
     * find the task, so it must be set before either runs.
     */
    public CDO response_cdo = null;

    private UpgradeDialogManager upgradeDialogManager = null;

    /**
     * Download target created in startDownloadFrame and later verified and installed by the
     * install choice.
     */
    private File app_frame = null;
    private String strNetErrorMessage = "网络出现异常，请重新检查网络并重试!";

    /**
     * Running total of downloaded bytes across progress messages; being static, it is reset to 0
     * when a result arrives rather than per instance.
     */
    static int progress;

    private static ZiRuForm sZiRuForm;

    /**
     * Set when the user retries after a failed download, so the next newer-version response starts
     * the download without the update prompt; cleared by startDownloadFrame and by quitting.
     */
    private boolean isDownLoadError = false;

    private boolean checkFrameMD5 = false;

    /**
     * Expected MD5 from the response; overwritten only when the response has a non-empty value, so
     * an earlier value survives a response without one.
     */
    private String strFrameMD5;

    /**
     * Stores the form statically and builds a new controller when none exists or the form does not
     * equal the stored activity; otherwise the existing one is reused with its tasks and flags.
     */
    public static CheckVersionController getInstance(ZiRuForm sziruform) {
        sZiRuForm  = sziruform;
        if(checkVersionController == null || !sZiRuForm.equals(mContext)){
            checkVersionController = new CheckVersionController(sZiRuForm.getZRActivity());
        }
        return checkVersionController;
    }

    /**
     * The dialog manager is taken for the static form, so sZiRuForm must be set before
     * construction, as getInstance does.
     */
    public CheckVersionController(Activity context){
        mContext = context;
        tasks = UpgradeTasksManager.getUpgradeTasks();
        upgradeDialogListener = new UpgradeVersionController.UpgradeDialogListener() {
            @Override
            public void onclick(int newCode) {
                // With external storage mounted the write permission is checked first; otherwise
                // the download starts without asking.
                if (newCode == UpgradeVersionController.DIALOG_STATE_FRAME_DOWNLOAD) { // 立即下载！
                    String dirstate = Environment.getExternalStorageState();
                    if (dirstate.equals(Environment.MEDIA_MOUNTED)) { // SD卡可运行！
                        startSDPermission();
                    } else {
                        startDownloadFrame();
                    }
                } else if (newCode == UpgradeVersionController.DIALOG_STATE_INSTALL) { // 立即安装！
                    // Installs only if verification passes or is off; a failed check has already
                    // deleted the file, and the dialog offers a fresh request.
                    if(checkFrameMD5(app_frame)){
                        installApk(mContext, app_frame);
                    }else {
                        showFrameMD5Dialog();
                    }
                } else if (newCode == UpgradeVersionController.DIALOG_STATE_FRAME_QUITE) { // 忽略
                    // Ignoring drops the task, so a later response must create it again.
                    tasks.getTasks().clear();
                }
            }
        };

        errorDialogListener = new UpgradeVersionController.ErrorDialogListener() {
            @Override
            public void onclick(int newCode) {
                switch (newCode) {
                    case UpgradeVersionController.REQUEST_FRAMEVERSION:
                        sendRequest();
                        break;
                    case UpgradeVersionController.DOWNLOAD_FRAMEVERSION:
                        // Marks the retry so the handler downloads at once when the repeated
                        // request again finds a newer version.
                        isDownLoadError = true;
                        sendRequest();
                        break;
                    case UpgradeVersionController.DIALOG_STATE_UPGRADE_QUITE:
                        tasks.getTasks().clear();
                        isDownLoadError = false;
                        break;
                    case UpgradeVersionController.DIALOG_STATE_PERMISSION:
                        // When no rationale is due, as after a denial with don't ask again, the
                        // app details settings screen is opened and its return handled in
                        // onActivityResult.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // Registered before the launch so the result can reach
                            // onActivityResult.
                            ActivityForResultManager.getInstance().addListener(ActivityForResultManager.GET_CHOSE_Extral_SD,CheckVersionController.this);
                            Intent i = new Intent();
                            i.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
                            i.setData(uri);
                            mContext.startActivityForResult(i, ActivityForResultManager.GET_CHOSE_Extral_SD);
                        } else {
                            startSDPermission();
                        }
                        break;
                }
            }
        };

        frameVersionCode_local = SystemUtils.getVersionCode(context);

        upgradeDialogManager = UpgradeDialogManager.getInstance(sZiRuForm);
    }

    //更新对话框中显示的当前下载进度！
    private synchronized void upgradeProgress(Message msg) {
        try {
            // msg.obj carries an Integer increment, e.g. chunks of 4096 and 2048 bring progress to
            // 6144; a non-Integer obj is caught and the dialog stays unchanged.
            progress += (Integer)msg.obj;
            upgradeDialogManager.updateProgressDialog(progress);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On success the response is stored and passed to handResponseData; on failure an error dialog
     * offers a retry that calls sendRequest again.
     */
    public void  sendRequest(){
        String strHLocalVersionInfo= initRequestHVersionInfo();
        Logger.d(tag,"strHLocalVersionInfo="+strHLocalVersionInfo);
        UpgradeRequest.sendRequest(sZiRuForm, strHLocalVersionInfo, UpgradeVersionController.REQUEST_FRAMEVERSION, new UpgradeRequest.ResponseLisener() {
            @Override
            public void onSuccess(int newCode, CDO response) {
                // Stored first because the handler and startDownloadFrame read it later.
                response_cdo = response;
                Logger.d(tag,"response_cdo="+response_cdo.toString());
                upgradeDialogManager.hideAllDialog();
                handResponseData(response_cdo, newCode);
            }

            @Override
            public void onFailure(int newCode, String error) {
                upgradeDialogManager.hideAllDialog();
                upgradeDialogManager.showInnerNetErrorDialog("取消", error, UpgradeVersionController.REQUEST_FRAMEVERSION, errorDialogListener);
            }
        });
    }

    private String initRequestHVersionInfo(){
        // A null or empty map yields "[]"; one entry app→5 yields [{
        // "strHVersionName":"app","strHVersionCode":"5"}].
        String strHLocalVersionInfo="[]";
        try {
            if (versions != null && versions.size() > 0) {
                StringBuilder builder = new StringBuilder("[");
                Iterator<Map.Entry<String, String>> iter = versions.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, String> entry = iter.next();
                    String key = entry.getKey();
                    String value = entry.getValue();
                    builder.append("{ \"strHVersionName\":\"").append(key).append("\",\"strHVersionCode\":\"").append(value).append("\"},");
                }
                // Drops the comma after the last object.
                builder.deleteCharAt(builder.length() - 1);
                builder.append("]");
                strHLocalVersionInfo=builder.toString();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        Logger.d("strHLocalVersionInfo="+strHLocalVersionInfo);
        return strHLocalVersionInfo;
    }

    public void handResponseData(final CDO cdoResponse, int newCode) {
        switch (newCode) {
            case UpgradeVersionController.REQUEST_FRAMEVERSION:
                Logger.d(tag, "REQUEST_FRAMEVERSION");
                String strFVersionCode = cdoResponse.getStringValue("strFVersionCode");
                // A missing or non-numeric code stays 0, since parseInt throws on null as well, so
                // it counts as newer only if the installed code is negative.
                int nFVersionCode = 0;
                try {
                    nFVersionCode = Integer.parseInt(strFVersionCode);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // Newer version: build the task, then let the handler show the prompt or, after a
                // download-error retry, download at once.
                if (nFVersionCode > frameVersionCode_local) {
                    createFrameDownloadTask(cdoResponse);
                    handler.sendEmptyMessage(UpgradeVersionController.DOWNLOAD_FRAMEVERSION);
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            sZiRuForm.getClientEngine().info("已是最新版本");
                        }
                    });
                }
                break;
        }

    }

    private void createFrameDownloadTask(CDO cdoResponse) {
        // Reset to false when the key is absent, so the flag never carries over between responses.
        if(cdoResponse.exists("nCheckFrameMD5")){
            checkFrameMD5 = cdoResponse.getIntegerValue("nCheckFrameMD5") != 0;
        }else{
            checkFrameMD5 = false;
        }

        if(cdoResponse.exists("strFrameMD5")&&!TextUtils.isEmpty(cdoResponse.getStringValue("strFrameMD5"))){
            strFrameMD5 = cdoResponse.getStringValue("strFrameMD5");
        }

        // Only one task exists at a time, keyed by the framework URL that startDownloadFrame and
        // the handler look up.
        tasks.getTasks().clear();
        String mFileSize = cdoResponse.getStringValue("nFFileSize");
        DownLoadTaskInfo task = new DownLoadTaskInfo();
        task.setSrcUrl(cdoResponse.getStringValue("strFrameworkURL"));
        task.setDestUrl(getFilePath(cdoResponse.getStringValue("strFrameworkURL")));
        task.setState(0);
        task.setBarShow(true);
        int nFileSize = 0;
        try {
            // An unparsable size becomes 0, which is also the maximum later given to the progress
            // dialog.
            nFileSize = Integer.parseInt(mFileSize);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        task.setmFileSize(nFileSize);
        tasks.addUpgradeTask(cdoResponse.getStringValue("strFrameworkURL"), task);
    }

    // 开启下载程序！
    public void startDownloadFrame() {

        isDownLoadError = false;

        int mFileSize = 0;
        // Must follow createFrameDownloadTask; after the task list is cleared this lookup finds no
        // task.
        DownLoadTaskInfo task = (DownLoadTaskInfo)(tasks.getTask(response_cdo.getStringValue("strFrameworkURL")));
        app_frame = getFile(getApKDownloadDir(), task.getSrcUrl());
        // A null file means it could not be created, so the permission dialog offers settings when
        // no rationale is due and a retry otherwise.
        if (app_frame == null) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                UpgradeDialogManager.getInstance(sZiRuForm).showPermissionDialog(1, "设置", UpgradeVersionController.DIALOG_STATE_PERMISSION, errorDialogListener);
            }else {
                UpgradeDialogManager.getInstance(sZiRuForm).showPermissionDialog(1, "重试", UpgradeVersionController.DIALOG_STATE_PERMISSION, errorDialogListener);
            }
        } else {
            // mFileSize starts at 0, so this is the task's size, used as the dialog's maximum.
            mFileSize += task.getmFileSize();
            UpgradeRequest.downloadFile(mFileSize, task, task.getSrcUrl(), app_frame, handler);
            // State 1 marks the task as started; it was 0 when created.
            task.setState(1);
            upgradeDialogManager.showDownloadProgressDialog(mContext, mFileSize);
        }
    }

    // 安装apk
    private void installApk(Context mContext, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (file != null) {
            // Needed because the given Context need not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri mUri = null;
            // From Android N a file URI cannot be passed to another app, so a FileProvider content
            // URI under the package name plus .fileprovider is used and read access is granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String authority = mContext.getApplicationContext().getPackageName() + ".fileprovider";
                mUri = FileProvider.getUriForFile(mContext, authority, file);
            } else {
                mUri = Uri.fromFile(file);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.setDataAndType(mUri, "application/vnd.android.package-archive");
            mContext.startActivity(intent);
        }
    }

    /**
     * Bound to the main looper so the dialog updates driven by its messages, including those from
     * the download it is handed to, run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UpgradeVersionController.DOWNLOAD_FRAMEVERSION:
                    Logger.d(tag, "DOWNLOAD_FRAMEVERSION");
                    // After a download-error retry the prompt is skipped.
                    if(isDownLoadError){
                        startDownloadFrame();
                    }else{
                        upgradeDialogManager.showUpgradeSelectRemindDialogNew("立即更新", "稍后再说", tasks.getDestribleMessage(response_cdo.getStringValue("strFupdateContent")), upgradeDialogListener);
                    }
                    break;
                case UpgradeVersionController.DOWNLOAD_PROGRESS:
                    Logger.d(tag, "DOWNLOAD_PROGRESS");
                    upgradeProgress(msg);
                    break;
                case UpgradeVersionController.DOWNLOAD_RESULTSTATE:
                    Logger.d(tag, "DOWNLOAD_RESULTSTATE");
                    // Reset so the next download's progress starts from zero.
                    progress = 0;
                    upgradeDialogManager.hideProgressDialog();
                    DownLoadTaskInfo downLoadTaskInfo = (DownLoadTaskInfo)tasks.getTasks().get(response_cdo.getStringValue("strFrameworkURL"));
                    // Result state 1 offers install; state 2 first calls changeDownloadHost with
                    // the source URL; any other state only shows the error dialog, whose retry
                    // repeats the request.
                    if ("1".equals(downLoadTaskInfo.getResult_state())) {
                        upgradeDialogManager.showUpgradeRemindDialog(UpgradeVersionController.DIALOG_STATE_INSTALL, "立即安装", "提示", "下载成功", upgradeDialogListener);
                    } else {
                        if ("2".equals(downLoadTaskInfo.getResult_state())) {
                            UpgradeUrlManager.changeDownloadHost(downLoadTaskInfo.getSrcUrl());
                        }
                        upgradeDialogManager.showInnerNetErrorDialog("取消", strNetErrorMessage + "(10005)", UpgradeVersionController.DOWNLOAD_FRAMEVERSION, errorDialogListener);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private File getFile(String path, String url) {
        // Joins the directory with /name from getFilePath; a null directory leaves just the name,
        // as java.io.File treats a null parent.
        File file = new File(path, getFilePath(url));
        // An existing file is reused as is; if createNewFile fails the result is null, which
        // startDownloadFrame treats as a permission problem.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                file = null;
                e.printStackTrace();
            }
        }
        return file;
    }

    private String getFilePath(String url) {
        return url.substring(url.lastIndexOf("/"), url.length());
    }

    private String getApKDownloadDir() {
        String dirstate = Environment.getExternalStorageState();
        if (dirstate.equals(Environment.MEDIA_MOUNTED))
            return Environment.getExternalStorageDirectory().toString();
        // Null when external storage is not mounted.
        return null;
    }

    public void startSDPermission() {
        // Downloads at once if already granted; otherwise this object is registered for the result
        // before the request fires so onRequestPermissionsResult receives it.
        if (PermissionManager.getInstance(mContext).getGrantedInfo(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            startDownloadFrame();
        } else {
            PermissionListenerManager.getInstance().addPermission(PermissionManager.requestCode.get(Manifest.permission.WRITE_EXTERNAL_STORAGE), this);
            PermissionManager.getInstance(mContext).execute(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE, PermissionManager.requestCode.get(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty grantResults, as from an interrupted request, is ignored.
        if (requestCode == PermissionManager.requestCode.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startDownloadFrame();
            } else {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    UpgradeDialogManager.getInstance(sZiRuForm).showPermissionDialog(1, "设置", UpgradeVersionController.DIALOG_STATE_PERMISSION, errorDialogListener);
                } else {
                    UpgradeDialogManager.getInstance(sZiRuForm).showPermissionDialog(1, "重试", UpgradeVersionController.DIALOG_STATE_PERMISSION, errorDialogListener);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The settings screen always answers RESULT_CANCELED, so any return retries the download;
        // without the permission it asks again.
        if (requestCode == ActivityForResultManager.GET_CHOSE_Extral_SD) {
            upgradeDialogManager.hideAllDialog();
            startDownloadFrame();
        }
    }

    private boolean checkFrameMD5(File frameFile){
        // Passes when verification is off; with it on, an empty expected MD5 fails without
        // deleting, and a mismatch deletes the file so the next download starts over.
        boolean result = true;
        if(checkFrameMD5){
            if(TextUtils.isEmpty(strFrameMD5)){
                return false;
            }

            String localMd5 = Md5Utils.getFileMD5String(frameFile);
            if(!strFrameMD5.equals(localMd5)){
                result = false;
                try{
                    frameFile.delete();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    private void showFrameMD5Dialog(){
            // Confirming clears the task and repeats the version request, which rebuilds the task
            // and prompts again.
            upgradeDialogManager.reDownloadFrame(new MyDialog.OnClickDialogListener() {
                @Override
                public void onClick(MyDialog dialog) {
                    upgradeDialogManager.hideAllDialog();
                    tasks.getTasks().clear();
                    sendRequest();
                }
            });
    }
}
