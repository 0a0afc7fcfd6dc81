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
import android.text.TextUtils;

import com.cdoframework.cdolib.data.cdo.CDO;
import com.evtalio.ziru.ZiRuConstants;
import com.evtalio.ziru.clientengine.ClientEngine2;
import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.evtalio.ziru.manager.activityforresult.ActivityForResultManager;
import com.evtalio.ziru.manager.activityforresult.OnActivityForResult;
import com.evtalio.ziru.manager.permission.MyOnRequestPermissionsResult;
import com.evtalio.ziru.manager.permission.PermissionListenerManager;
import com.evtalio.ziru.manager.permission.PermissionManager;
import com.evtalio.ziru.network.client.result.onTransResult;
import com.evtalio.ziru.utils.Logger;
import com.bellevex.dafy.splash.upgrade.task.DownLoadTaskInfo;
import com.bellevex.dafy.splash.upgrade.task.UpgradeTaskInfo;
import com.bellevex.dafy.splash.upgrade.task.ZipExtractorTaskInfo;
import com.bellevex.dafy.splash.upgrade.task.ZipUpdateInfo;
import com.bellevex.dafy.splash.utils.DESCryptUtil;
import com.bellevex.dafy.splash.utils.DownLoadUtil;
import com.bellevex.dafy.splash.utils.KBMUtil;
import com.evtalio.ziru.utils.encrypt.Md5Utils;
import com.bellevex.dafy.splash.utils.StreamUtil;
import com.bellevex.dafy.splash.utils.Utils;
import com.bellevex.dafy.splash.utils.ZipExtractorUtils;
import com.bellevex.dafy.splash.view.MyDialog;
import com.bellevex.commonlibrary.Constants;
import com.bellevex.guide.GuideForm;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description:升级控制类
 *
 */
public class UpgradeVersionController implements MyOnRequestPermissionsResult, OnActivityForResult {

	private final String tag = "UpgradeVersionController";
	/**
	 * Root of every local path below; package downloads land directly under it.
	 */
	private static String BASEURL = ZiRuConstants.BasePath;
	/**
	 * Copy target for the bundled assets.zip; loadAssetsZip extracts from zip_download_dest_path,
	 * so the two must stay equal.
	 */
	private static String zip_copy_dest_path = BASEURL + "/assets.zip";
	private static String zip_download_dest_path = BASEURL + "/assets.zip";
	/**
	 * Storage key holding the skipped frame version as "millis_versionCode", written by
	 * saveCancleVersion and parsed by isCancledVersion.
	 */
	private static final String CANCLE_UPGRADE_VERSION = "cancle_upgrade_version";
	/**
	 * Every package extraction, bundled or downloaded, unpacks into this directory.
	 */
	public static String zip_extractor_dest_path = ZiRuConstants.BasePath + "/data/";
	/**
	 * Read by init to configure the engine and rewritten by getDomainData with a fresh "domain"
	 * object.
	 */
	public static String app_init_path = BASEURL + "/data/config.json";
	public static String image_download_dest_path = BASEURL + "/data/common/img/showPage/sgp.jpg";
	public static String strNetErrorMessage = "网络出现异常，请重新检查网络并重试!";
	/**
	 * 24 * 1000 * 60 * 60 = 86,400,000 ms; a skipped frame version is not offered again until this
	 * much time has passed.
	 */
	public static long REQUEST_INTERVAL = 24 * 1000 * 60 * 60; //一天的时间间隔
	/**
	 * 检查版本信息
	 */
	public static final int REQUEST_FRAMEVERSION = 1001;
	/**
	 * The request codes double as error-dialog codes, so errorDialogListener can reissue the same
	 * request.
	 */
	public static final int REQUEST_ZIPVERSION = 1002;
	public static final int REQUEST_IMAGEVERSION = 1003;
	/**
	 * 下载数据
	 */
	public static final int DOWNLOAD_FRAMEVERSION = 2000;
	/**
	 * Handler message codes; DOWNLOAD_FRAMEVERSION and DOWNLOAD_ZIPVERSION are also passed as
	 * error-dialog codes.
	 */
	public static final int DOWNLOAD_ZIPVERSION = 2001;
	public static final int DOWNLOAD_IMAGEVERSION = 2002;
	public static final int DOWNLOAD_PROGRESS = 2003;
	public static final int DOWNLOAD_RESULTSTATE = 2004;
	/**
	 * 包提取
	 */
	public static final int APP_ZIPEXTRACTOR = 3001;
	public static final int APP_ZIPEXTRACTOR_RESULT = 3002;
	public static final int APP_ASSETS_lOCAL_EXTRACTOR_RESULT = 3003;
	public static final int APP_INITTOSHTAT = 4001;
	public static final int APP_DOMAINUPDATE = 4002;
	/**
	 * Button codes delivered to upgradeDialogListener or errorDialogListener.
	 */
	public static final int DIALOG_STATE_FRAME_DOWNLOAD = 5001;
	public static final int DIALOG_STATE_INSTALL = 5002;
	public static final int DIALOG_STATE_ZIP_DOWNLOAD = 5003;
	public static final int DIALOG_STATE_FRAME_QUITE = 5004;
	public static final int DIALOG_STATE_UPGRADE_QUITE = 5005;
	public static final int DIALOG_STATE_ZIP_QUITE = 5006;
	public static final int DIALOG_STATE_PERMISSION = 6001;
	private static final long MIN_AVAILABLE_INTERNAL_MEMORY = 30L * 1024L * 1024L;
	/**
	 * Static running total of downloaded amount, fed by DOWNLOAD_PROGRESS messages and reset to 0
	 * when the frame result arrives or all package downloads finish.
	 */
	static int progress = 0;
	private ZiRuForm ziRuForm;
	private UpgradeSplashInterface mUpgradeInterface = null;//启动页面的回调接口
	public CDO response_cdo = null;//服务端返回数据
	/**
	 * Static and overwritten by each constructor call, so the latest controller's activity is used
	 * by all.
	 */
	private static Activity mContext;
	private ClientEngine2 clientEngine2;
	/**
	 * Package name to version code; seeded by initVersions, extended by saveVersionCode, written
	 * out by saveData and sent to the server by initRequestHVersionInfo.
	 */
	private HashMap<String, String> versions = new HashMap<String, String>();
	/**
	 * Current frame version; stays 0 if the engine's system data cannot be parsed.
	 */
	private int frameVersionCode_local;
	private int imageVersionCode_Local;
	/**
	 * Chooses between a sized progress dialog and a plain loading dialog for package downloads;
	 * set only in the DOWNLOAD_ZIPVERSION branch.
	 */
	boolean isShowBar = false;
	/**
	 * Target file of the frame download, created by startDownloadFrame and later checked and
	 * installed.
	 */
	private File app_frame = null;
	private String strFrameMD5;
	private UpgradeDialogManager upgradeDialogManager = null;
	public UpgradeTasksManager tasks;
	/**
	 * Runs the image fetch, package extraction and bundled-asset copy; each job reports back
	 * through handler.
	 */
	private ExecutorService cachedThreadPool = Executors.newCachedThreadPool();//线程池
	private Properties properties = null;
	/**
	 * Marks a retry: sendRequest shows a loading dialog, the handler downloads without asking
	 * again, and createZipDownLoadTask keeps packages already fetched.
	 */
	private boolean isDownLoadError = false;
	/**
	 * Server switches for MD5 checks of packages and of the frame file; each is false when the
	 * response lacks the field.
	 */
	private boolean checkMD5 = false;
	private boolean checkFrameMD5 = false;
	/**
	 * Maps the code an error or quit dialog was shown with to the retry action for that stage.
	 */
	private ErrorDialogListener errorDialogListener = new ErrorDialogListener() {
		@Override
		public void onclick(int code) {
			switch (code) {
				case REQUEST_FRAMEVERSION:
					sendRequest(REQUEST_FRAMEVERSION);
					break;
				case REQUEST_ZIPVERSION:
					sendRequest(REQUEST_ZIPVERSION);
					break;
				case DOWNLOAD_FRAMEVERSION:
					// Setting the flag before re-requesting makes the DOWNLOAD_FRAMEVERSION branch
					// call startDownloadFrame directly instead of showing the upgrade prompt
					// again.
					isDownLoadError = true;
					sendRequest(REQUEST_FRAMEVERSION);
					break;
				case DOWNLOAD_ZIPVERSION:
					isDownLoadError = true;
					sendRequest(REQUEST_ZIPVERSION);
					break;
				case APP_ZIPEXTRACTOR:
					// Extraction failed: failed extraction tasks are turned back into download
					// tasks before the new request, and the retry flag makes createZipDownLoadTask
					// leave finished ones alone.
					isDownLoadError = true;
					reCreateDownloadZipTask();
					sendRequest(REQUEST_ZIPVERSION);
					break;
				case DIALOG_STATE_ZIP_DOWNLOAD:
					isDownLoadError = true;
					sendRequest(REQUEST_ZIPVERSION);
					break;
				case DIALOG_STATE_UPGRADE_QUITE: {
					// Mode "0" marks a forced upgrade, so quitting exits the app; otherwise the
					// version is recorded as skipped and the flow continues with packages using
					// the stored response.
					if (response_cdo.exists("strFUpgradeMode") && "0".equals(response_cdo.getStringValue("strFUpgradeMode"))) {
						clientEngine2.exitApp();
					} else {
						saveCancleVersion(response_cdo.getStringValue("strFVersionCode"));
						tasks.getTasks().clear();
						isDownLoadError = false;
						handResponseData(response_cdo, REQUEST_ZIPVERSION);
					}
				}
				break;
				case DIALOG_STATE_PERMISSION: {
					// Reached from the permission dialog; opens settings or asks again depending
					// on whether a rationale may be shown.
					handPermissionEvent();
				}
				break;
			}
		}
	};

	private boolean mIsSuncceedFirst = false;

	/**
	 * Handles buttons of the upgrade and package-size prompts.
	 */
	private UpgradeDialogListener upgradeDialogListener = new UpgradeDialogListener() {
		@Override
		public void onclick(int code) {
			if (DIALOG_STATE_FRAME_DOWNLOAD == code) {
				// With external storage mounted the frame file goes there, so write permission is
				// obtained first; otherwise getApKDownloadDir returns null and startDownloadFrame
				// falls back to the permission dialog when no file can be made.
				if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
					startSDPermission();
				} else {
					startDownloadFrame();
				}
			} else if (DIALOG_STATE_INSTALL == code) {
				// A failed check deletes the downloaded file (see checkFrameMD5), and the dialog
				// offers a fresh version check.
				if (checkFrameMD5(app_frame)) {
					installApk(mContext, app_frame);
				} else {
					showFrameMD5Dialog();
				}

			} else if (DIALOG_STATE_ZIP_DOWNLOAD == code) {
				startDownLoadZip();
			} else if (DIALOG_STATE_FRAME_QUITE == code) {
				// "Later" on an optional frame upgrade: records the skip for REQUEST_INTERVAL,
				// drops the frame task and takes the same branch handResponseData takes when no
				// newer frame exists.
				saveCancleVersion(response_cdo.getStringValue("strFVersionCode"));
				tasks.getTasks().clear();
				if (compareAssetsWithLocal()) {
					Logger.d(tag, "REQUEST_FRAMEVERSION——loadAssetsZip");
					loadAssetsZip();
				} else {
					handResponseData(response_cdo, REQUEST_ZIPVERSION);
				}
			} else if (DIALOG_STATE_ZIP_QUITE == code) {
				// Cancelling the package prompt shows a quit view with the total size; its retry
				// arrives at errorDialogListener as DIALOG_STATE_ZIP_DOWNLOAD.
				if (mUpgradeInterface != null) {
					long mZipSize = 0;
					String strSize = "0.0M";
					if (tasks != null) {
						mZipSize = tasks.getZipSize();
						strSize = KBMUtil.getPrintSize(mZipSize);
					}
					mUpgradeInterface.shouQuitView(DIALOG_STATE_ZIP_DOWNLOAD, strSize, errorDialogListener);
				}
			}
		}
	};

	/**
	 * Takes activity and engine from the form, then loads the local frame, package and image
	 * versions that later requests compare against.
	 */
	public UpgradeVersionController(ZiRuForm ziRuForm) {
		this.mContext = ziRuForm.getZRActivity();
		this.clientEngine2 = ziRuForm.getClientEngine();
		this.ziRuForm = ziRuForm;
		this.tasks = UpgradeTasksManager.getUpgradeTasks();
		try {
			// The engine's system data is a JSON array whose element 1 is the frame version; on
			// failure the field keeps 0, so any positive server version counts as newer.
			frameVersionCode_local = Integer.parseInt(new JSONArray(clientEngine2.getSystemData()).getString(1));
		} catch (Exception e) {
			e.printStackTrace();
		}
		initVersions();
		// An unsaved image version counts as 0, so the first nonzero server image version triggers
		// a download.
		String mStrLocal = clientEngine2.loadData("strLocalImageVersionCode");
		if (!TextUtils.isEmpty(mStrLocal)) {
			imageVersionCode_Local = Integer.parseInt(mStrLocal);
		} else {
			imageVersionCode_Local = 0;
		}
		upgradeDialogManager = UpgradeDialogManager.getInstance(ziRuForm);
	}

	/**
	 * When the system will not show a rationale, only the app's settings page can grant the
	 * permission, so it is opened for a result that onActivityResult turns into a new download
	 * attempt.
	 */
	private void handPermissionEvent() {
		if (!ActivityCompat.shouldShowRequestPermissionRationale(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			ActivityForResultManager.getInstance().addListener(ActivityForResultManager.GET_CHOSE_Extral_SD, this);
			Intent intent = new Intent();
			intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
			intent.setData(uri);
			mContext.startActivityForResult(intent, ActivityForResultManager.GET_CHOSE_Extral_SD);
		} else {
			startSDPermission();
		}
	}

	public CDO getResponse_cdo(){
		return response_cdo;
	}

	/**
	 * 显示错误提示
	 */
	private void showFrameMD5Dialog(){
		// Retrying clears every task and restarts from the frame version check, so a fresh frame
		// task is created.
		upgradeDialogManager.reDownloadFrame(new MyDialog.OnClickDialogListener() {
			@Override
			public void onClick(MyDialog dialog) {
				upgradeDialogManager.hideAllDialog();
				tasks.getTasks().clear();
				sendRequest(REQUEST_FRAMEVERSION);
			}
		});
	}

	/**
	 * 显示错误提示
	 */
	private void showMD5Dialog(){
		upgradeDialogManager.hideAllDialog();
		upgradeDialogManager.reDownloadZips(new MyDialog.OnClickDialogListener() {
			@Override
			public void onClick(MyDialog dialog) {
				upgradeDialogManager.hideAllDialog();
				tasks.getTasks().clear();
				// A package checksum failure also restarts at the frame check, not at the package
				// step.
				sendRequest(REQUEST_FRAMEVERSION);
			}
		});
	}

	/**
	 * 验证md5
	 * @return
	 */
	private boolean checkZipsMD5(){
		// Returns true without reading files when the server turned checks off; otherwise compares
		// each downloaded file's MD5 with the server's and stops at the first mismatch, treating
		// any exception as a failure. Each entry is cast to DownLoadTaskInfo, so this must run
		// before createExtractorZipTasks replaces them.
		Logger.e(tag, "checkZipsMD5");
		boolean flag = true;
		try {
			if(checkMD5) {
				for (Map.Entry<String, UpgradeTaskInfo> entry : tasks.getTasks().entrySet()) {
					DownLoadTaskInfo item = (DownLoadTaskInfo) entry.getValue();
					String remoteMD5 = item.getInfo().getStrMD5();
					Logger.e("fileName:", item.getInfo().getStrHVersionName());
					Logger.e("remoteMd5:", remoteMD5);
					String localMD5 = Md5Utils.getFileMD5String(new File(item.getDestUrl()));
					Logger.e("localMd5", localMD5);
					if (!remoteMD5.equals(localMD5)) {
						flag = false;
						break;
					}
				}
			}
		} catch (Exception e){
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}

	/**
	 * Resets the task map, flags, dialog manager and version state, then reruns init; reached from
	 * APP_INITTOSHTAT at the end of the sequence.
	 */
	public void initStart(){
		tasks.getTasks().clear();
		isShowBar = false;
		isDownLoadError = false;
		upgradeDialogManager.releaseData();
		upgradeDialogManager = null;
		versions.clear();
		properties = null ;
		init();
	}

	public void init() {
		// A readable config configures the engine and opens the guide form, or the advertisement
		// form once the stored guide version equals GUIDE_CODE; an empty config only shows error
		// 20000.
		String res = StreamUtil.readDataByName(app_init_path);
		if (!TextUtils.isEmpty(res)) {
			initializeServiceKes(res);
			if (Constants.GUIDE_CODE.equals(clientEngine2.loadData(GuideForm.GUIDE_VERSIONCODE))){
				clientEngine2.openForm(null, "form://native.apk/com.bellevex.advertisement.AdvertisementForm", "AdvertisementForm", 1, "", 1);
			} else {
				clientEngine2.openForm(null, "form://native.apk/com.bellevex.guide.GuideForm", "GuideForm", 1, "", 1);
			}
		} else {
			clientEngine2.info("配置文件数据有误(20000)");
		}
	}

	/**
	 * Sets root window, service host domain and user id from the config JSON; a JSON error skips
	 * those, but the raw text still reaches initClientData.
	 */
	public void initializeServiceKes(String res){
		try {
			JSONObject jsonObject = new JSONObject(res);
			ZiRuConstants.rootWindow=jsonObject.getString("rootWindow");
			clientEngine2.initServiceHostData(jsonObject.getJSONObject("domain").toString());
			clientEngine2.setServiceHostUserId(clientEngine2.loadData("lUserId"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		clientEngine2.initClientData(res);
		// 表单运行时的回调名称
		clientEngine2.buidJsCallBackName("_thisForm_");
	}

	/**
	 * Bound to the main looper so results posted by worker threads touch the task map, progress
	 * and dialogs on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()){

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case DOWNLOAD_FRAMEVERSION:
					Logger.d(tag, "DOWNLOAD_FRAMEVERSION");
					// Retry path: start the download at once, without the prompt.
					if (isDownLoadError) {
						startDownloadFrame();
					} else {
						// Forced upgrade shows a one-button prompt; an optional one is skipped
						// silently while isCancledVersion holds, otherwise a two-button prompt is
						// shown.
						if (response_cdo.exists("strFUpgradeMode") && "0".equals(response_cdo.getStringValue("strFUpgradeMode"))) {
							upgradeDialogManager.showFrameUpgradeRemindDialog(DIALOG_STATE_FRAME_DOWNLOAD, "立即更新", tasks.getDestribleMessage(response_cdo.getStringValue("strFupdateContent")), upgradeDialogListener);
						} else {
							if (isCancledVersion(response_cdo.getStringValue("strFVersionCode"))) {
								tasks.getTasks().clear();
								handResponseData(response_cdo, REQUEST_ZIPVERSION);
							} else {
								upgradeDialogManager.showUpgradeSelectRemindDialogNew("立即更新", "稍后再说", tasks.getDestribleMessage(response_cdo.getStringValue("strFupdateContent")), upgradeDialogListener);
							}
						}
					}
					break;
				case DOWNLOAD_ZIPVERSION:
					Logger.d(tag, "DOWNLOAD_ZIPVERSION");
					if (isDownLoadError) {
						startDownLoadZip();
					} else {
						// The task manager decides whether the package set needs a sized
						// confirmation; without one downloads start straight away.
						isShowBar = tasks.isShowProgressBar();
						if (isShowBar) {
							long mZipSize = tasks.getZipSize();
							String strSize = KBMUtil.getPrintSize(mZipSize);
							upgradeDialogManager.showZipUpgradeRemindDialog(DIALOG_STATE_ZIP_DOWNLOAD, "确认", "取消", strSize, "        为了您最好的体验, 请下载后使用", upgradeDialogListener);
						} else {
							startDownLoadZip();
						}
					}
					break;
				case DOWNLOAD_IMAGEVERSION:
					Logger.d(tag, "DOWNLOAD_IMAGEVERSION");
					// The loading dialog stays up until getDomainData hides it after the image
					// step.
					upgradeDialogManager.showLoadingDialog();
					startDownLoadImage();
					break;
				case DOWNLOAD_PROGRESS:
					Logger.d(tag, "DOWNLOAD_PROGRESS");
					upgradeProgress(msg);
					break;
				case DOWNLOAD_RESULTSTATE:
					Logger.d(tag, "DOWNLOAD_RESULTSTATE");
					handDownLoadResult(msg);
					break;
				case APP_ZIPEXTRACTOR:
					Logger.d(tag, "APP_ZIPEXTRACTOR");
					upgradeDialogManager.showLoadingDialog();
					// Checksums are verified before any extraction, so a bad package is never
					// unpacked.
					if(!checkZipsMD5()){
						showMD5Dialog();
					} else {
						if (mUpgradeInterface != null) {//启动页面
							mUpgradeInterface.startExtractZip();
							createExtractorZipTasks();
							startExtractorZipTasks();
						} else {
							createExtractorZipTasks();
							startExtractorZipTasks();
						}
					}
					break;
				case APP_ZIPEXTRACTOR_RESULT:
					Logger.d(tag, "APP_ZIPEXTRACTOR_RESULT");
					handExtractorResult(msg);
					break;
				case APP_ASSETS_lOCAL_EXTRACTOR_RESULT:
					Logger.d(tag, "APP_ASSETS_lOCAL_EXTRACTOR_RESULT");
					// Sent after bundled asset extraction whether it succeeded or not, so the
					// package check always follows.
					handResponseData(response_cdo, REQUEST_ZIPVERSION);
					break;
				case APP_INITTOSHTAT:
					Logger.d(tag, "APP_INITTOSHTAT");
					initStart();
					break;
				case APP_DOMAINUPDATE:
					getDomainData();
					break;
			}
		}

	};

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Only the write-storage request is handled; an empty result array, as from a cancelled
		// request, does nothing.
		if (requestCode == PermissionManager.requestCode.get(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			if (grantResults.length > 0) {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startDownloadFrame();
				} else {
					// Without rationale the button reads "设置" and leads to settings via
					// handPermissionEvent; otherwise "重试" asks again.
					if (!ActivityCompat.shouldShowRequestPermissionRationale(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						UpgradeDialogManager.getInstance(ziRuForm).showPermissionDialog(0, "设置",  DIALOG_STATE_PERMISSION, errorDialogListener);
					} else {
						UpgradeDialogManager.getInstance(ziRuForm).showPermissionDialog(0, "重试",  DIALOG_STATE_PERMISSION, errorDialogListener);
					}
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

	public interface ErrorDialogListener {
		void onclick(int code);
	}

	/**
	 * 进度处理
	 * @param msg
	 */
	private synchronized void upgradeProgress(Message msg) {
		try {
			progress = progress + ((Integer) msg.obj);
			if (mUpgradeInterface != null) {
				mUpgradeInterface.updateProgressDialog(progress);
			} else {
				upgradeDialogManager.updateProgressDialog(progress);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 提取结果处理
	 * @param msg
	 */
	private synchronized void handExtractorResult(Message msg) {
		// Marks the extraction done (state 2) and records its version when it succeeded; once
		// every task is finished, success moves to the image step and any failure shows error
		// 20003, whose retry re-downloads the failed packages.
		UpgradeTaskInfo task = (UpgradeTaskInfo) msg.obj;
		task.setState(2);
		boolean isfinished = tasks.isTaskFinished();
		saveVersionCode(isfinished, task);
		if(isfinished){
			if(tasks.isTaskSuccessed()){
				handResponseData(response_cdo, REQUEST_IMAGEVERSION);
			} else {
				UpgradeDialogManager.getInstance(ziRuForm).hideAllDialog();
				upgradeDialogManager.showNetErrorDialog("退出", strNetErrorMessage+"(20003)", APP_ZIPEXTRACTOR, errorDialogListener);
			}
		}
	}


	/**
	 * 下载处理
	 * @param msg
	 */
	private synchronized void handDownLoadResult(Message msg) {
		// The frame task is the only one keyed by the framework URL, so its presence tells a frame
		// result from a package result.
		if (tasks.getTasks().containsKey(response_cdo.getStringValue("strFrameworkURL"))) {//框架恢复
			progress = 0;
			upgradeDialogManager.hideProgressDialog();

			DownLoadTaskInfo downLoadTaskInfo = (DownLoadTaskInfo) tasks.getTasks().get(response_cdo.getStringValue("strFrameworkURL"));

			// Result "1" means the download succeeded; "2" switches the download host before the
			// error dialog so the retry uses another host.
			if ("1".equals(downLoadTaskInfo.getResult_state())) {
				upgradeDialogManager.showUpgradeRemindDialog(DIALOG_STATE_INSTALL, "立即安装", "提示", "下载成功", upgradeDialogListener);
			} else {
				if ("2".equals(downLoadTaskInfo.getResult_state())) {
					UpgradeUrlManager.changeDownloadHost(downLoadTaskInfo.getSrcUrl());
				}
				// Forced and optional modes differ only in the dialog's button text; both retry
				// through DOWNLOAD_FRAMEVERSION.
				if (response_cdo.exists("strFUpgradeMode") && "0".equals(response_cdo.getStringValue("strFUpgradeMode"))) {
					if(mUpgradeInterface != null){
						mUpgradeInterface.showNetErrorDialog(DOWNLOAD_FRAMEVERSION, errorDialogListener);
					} else {
						upgradeDialogManager.showNetErrorDialog("退出", strNetErrorMessage+"(10005)", DOWNLOAD_FRAMEVERSION, errorDialogListener);
					}
				} else {
					if(mUpgradeInterface != null){
						mUpgradeInterface.showNetErrorDialog(DOWNLOAD_FRAMEVERSION, errorDialogListener);
					} else {
						upgradeDialogManager.showNetErrorDialog("取消", strNetErrorMessage+"(10005)", DOWNLOAD_FRAMEVERSION, errorDialogListener);
					}

				}
			}
		} else {//包恢复
			// Package results wait until every task is finished before hiding progress and
			// deciding.
			DownLoadTaskInfo task = (DownLoadTaskInfo) msg.obj;
			task.setState(2);
			boolean isTaskFinished = tasks.isTaskFinished();
			if (isTaskFinished) {
				if(mUpgradeInterface != null){
					mUpgradeInterface.hideProgressDialog();
				} else {
					upgradeDialogManager.hideProgressDialog();
				}
				progress = 0;
				if(tasks.isTaskSuccessed()){
					// Extraction is started through the handler so APP_ZIPEXTRACTOR's checksum
					// step always runs first.
					handler.obtainMessage(APP_ZIPEXTRACTOR).sendToTarget();
				}else {
					// The task manager decides whether the failed set warrants a host switch; the
					// host is taken from the last reported task.
					if(UpgradeTasksManager.getUpgradeTasks().isNeedSwitchHost()){
						UpgradeUrlManager.changeDownloadHost(task.getSrcUrl());
					}
					if (isShowBar) {
						if(mUpgradeInterface != null){
							mUpgradeInterface.showNetErrorDialog(DOWNLOAD_ZIPVERSION, errorDialogListener);
						} else {
							upgradeDialogManager.showNetErrorDialog("退出", strNetErrorMessage+"(10004)", DOWNLOAD_ZIPVERSION, errorDialogListener);
						}
					} else {
						if(mUpgradeInterface != null){
							mUpgradeInterface.showNetErrorDialog(DOWNLOAD_ZIPVERSION, errorDialogListener);
						} else {
							upgradeDialogManager.showNetErrorDialog("退出", strNetErrorMessage+"(10004)", DOWNLOAD_ZIPVERSION, errorDialogListener);
						}
					}
				}

			}

		}
	}

	/**
	 * 保存版本号
	 * @param isfinished
	 * @param task
	 */
	private void saveVersionCode(boolean isfinished, UpgradeTaskInfo task) {
		// Only successful tasks update the version map, and the map is persisted once the whole
		// batch has finished.
		Logger.e(tag, "saveVersionCode");
		if (TextUtils.equals("1", task.getResult_state())) {
			versions.put(task.getInfo().getStrHVersionName(), task.getInfo().getStrHVersionCode());
			if (isfinished) {
				saveData();
			}
		}
	}

	/**
	 * 保存数据
	 */
	private void saveData(){
		// Writes the map as "name-code" pairs joined by "&", for example {home:3, cart:7} becomes
		// "home-3&cart-7"; initVersions splits on these characters, so names and codes must not
		// contain them. Also stores the current frame version, which compareAssetsWithLocal
		// compares later.
		StringBuilder builder = new StringBuilder();
		for (Entry<String, String> entry : versions.entrySet()) {
			String key = entry.getKey();
			String code = entry.getValue();
			builder.append(key).append("-").append(code).append("&");
		}
		if (builder.length() > 0) {
			builder.deleteCharAt(builder.length() - 1);
		}
		Logger.e(tag, builder.toString());
		clientEngine2.saveData("localVersionCodes", builder.toString());
		clientEngine2.saveData("versionCodeApp", "" + frameVersionCode_local);
	}

	/**
	 * 生成包提取任务
	 */
	private synchronized void createExtractorZipTasks() {
		// Builds one extraction task per downloaded package, reading the downloaded file and
		// unpacking into zip_extractor_dest_path; the map is cleared only after iteration and
		// refilled keyed by package name.
		Logger.e(tag, "createExtractorZipTasks");
		Iterator<Entry<String, UpgradeTaskInfo>> iter = tasks.getTasks().entrySet().iterator();
		ArrayList<ZipExtractorTaskInfo> tasklist = new ArrayList<ZipExtractorTaskInfo>();
		while(iter.hasNext()){
			Entry<String, UpgradeTaskInfo> entry = iter.next();
			DownLoadTaskInfo item = (DownLoadTaskInfo) entry.getValue();
			ZipExtractorTaskInfo ziptask = new ZipExtractorTaskInfo();
			ziptask.setState(0);
			ziptask.setSrcUrl(item.getDestUrl());
			ziptask.setDestUrl(zip_extractor_dest_path);
			ziptask.setInfo(item.getInfo());
			tasklist.add(ziptask);
		}
		tasks.getTasks().clear();
		if(tasklist.size() > 0){
			for (ZipExtractorTaskInfo task : tasklist) {
				tasks.addUpgradeTask(task.getInfo().getStrHVersionName(), task);
			}
		}
	}

	/**
	 * 启动包提取任务
	 */
	private synchronized void startExtractorZipTasks() {
		// Marks each task running and submits it; results return in any order through
		// APP_ZIPEXTRACTOR_RESULT.
		Logger.e(tag, "startExtractorZipTasks");
		Iterator<Entry<String, UpgradeTaskInfo>> iter = tasks.getTasks().entrySet().iterator();
		while (iter.hasNext()) {
			Entry<String, UpgradeTaskInfo> entry = iter.next();
			ZipExtractorTaskInfo item = (ZipExtractorTaskInfo) entry.getValue();
			item.setState(1);
			extractorZip(item);
		}
	}


	/**
	 * 初始化版本信息
	 */
	private void initVersions() {
		// The saved "name-code&name-code" string takes precedence; each pair must contain "-", or
		// str[1] throws. Without a saved string the bundled properties file supplies the versions.
		String zipversion_local = clientEngine2.loadData("localVersionCodes");
		if(!TextUtils.isEmpty(zipversion_local)){
			String[] strVersions = zipversion_local.split("&");
			for(int i = 0;i < strVersions.length; i++){
				String[] str = strVersions[i].split("-");
				versions.put(str[0], str[1]);
			}
		} else {
			properties = getProperties();
			if (properties != null) {
				Iterator<Entry<Object, Object>> iter = properties.entrySet().iterator();
				while (iter.hasNext()) {
					Entry entry = iter.next();
					versions.put((String) entry.getKey(), (String) entry.getValue());
				}
			}
		}

	}

	/**
	 * 发送请求
	 * @param requestCode
	 */
	public void sendRequest(int requestCode){
		// On a retry the loading dialog covers the wait for the response.
		if (isDownLoadError) {
			upgradeDialogManager.showLoadingDialog();
		}
		String strHLocalVersionInfo = initRequestHVersionInfo();
		Logger.d(tag, "strHLocalVersionInfo="+strHLocalVersionInfo);
		final CDO cdoRequest = new CDO();
		cdoRequest.setStringValue("strSysType", "android");
		cdoRequest.setStringValue("strServiceName", "AppUpVersionService");
		cdoRequest.setStringValue("strTransName", "getAppUpVersion");
		cdoRequest.setStringValue("strServerAPPName", "dafymall");
		cdoRequest.setStringValue("strFVersionClient", String.valueOf(frameVersionCode_local));
		cdoRequest.setStringValue("strHLocalVersionInfo", strHLocalVersionInfo);
		clientEngine2.raiseTrans(new onTransResult() {
			@Override
			public void onTransResult(String strResponse) {
				CDO cdo = CDO.fromXML(strResponse);
				CDO cdoReturn = cdo.getCDOValue("cdoReturn");
                int nCode = cdoReturn.getIntegerValue("nCode");
				// nCode 0 is success; any other value keeps the previous response_cdo and shows
				// the server text.
				if (nCode == 0) {
					upgradeDialogManager.hideLoadDialog();
					// Replaced on every successful check; every later stage and dialog reads the
					// record stored here.
					response_cdo =  cdo.getCDOValue("cdoResponse").getCDOValue("cdoVersion");
					// Keys are decrypted only for the frame check here; a decrypt failure leaves
					// the previous keys in place.
					if (requestCode == REQUEST_FRAMEVERSION) {
						try {
							CDO cdoResponse = cdo.getCDOValue("cdoResponse");
							if(!cdoResponse.isEmpty("secret_Key")){
								ZiRuConstants.ENCRYPT_KEY = DESCryptUtil.decrypt(cdo.getCDOValue("cdoResponse").getStringValue("secret_Key"), "DES_KEY_PLACEHOLDER");
							}
							if(!cdoResponse.isEmpty("secret1_Key")){
								ZiRuConstants.ENCRYPT_KEY1 = DESCryptUtil.decrypt(cdo.getCDOValue("cdoResponse").getStringValue("secret1_Key"), "DES_KEY_PLACEHOLDER");
							}
						} catch (Exception e){

						}

					}
					Logger.d(tag, "response_cdo=" + response_cdo.toString());
					handResponseData(response_cdo, requestCode);
				} else {
					// On a retry with a splash interface the interface shows the error; either way
					// requestCode becomes the dialog code, so retry reissues this request.
					if (isDownLoadError && mUpgradeInterface != null) {
						upgradeDialogManager.hideAllDialog();
						mUpgradeInterface.showNetErrorDialog(requestCode, errorDialogListener);
					} else {
						upgradeDialogManager.showNetErrorDialog("退出", cdoReturn.getStringValue("strText"), requestCode, errorDialogListener);
					}


				}
			}
		}, cdoRequest, ziRuForm);
	}


	/**
	 * 发送请求
	 * @param requestCode
	 */
	public void sendRequest(UpgradeSplashInterface upgradeSplashInterface, int requestCode) {
		// Registers the splash interface, which later progress, quit and error paths prefer over
		// the dialog manager. Unlike the other overload, keys are decrypted for any request code
		// and the loading dialog is not hidden on success.
		mUpgradeInterface = upgradeSplashInterface;
		if (isDownLoadError) {
			upgradeDialogManager.showLoadingDialog();
		}
		String strHLocalVersionInfo = initRequestHVersionInfo();
		final CDO cdoRequest = new CDO();
		cdoRequest.setStringValue("strSysType", "android");
		cdoRequest.setStringValue("strServiceName", "AppUpVersionService");
		cdoRequest.setStringValue("strTransName", "getAppUpVersion");
		cdoRequest.setStringValue("strServerAPPName", "dafymall");
		cdoRequest.setStringValue("strFVersionClient", String.valueOf(frameVersionCode_local));
		cdoRequest.setStringValue("strHLocalVersionInfo", strHLocalVersionInfo);
		clientEngine2.raiseTrans(new onTransResult() {
			@Override
			public void onTransResult(String strResponse) {
				CDO cdo = CDO.fromXML(strResponse);
				CDO cdoReturn = cdo.getCDOValue("cdoReturn");
                int nCode = cdoReturn.getIntegerValue("nCode");
				if (nCode == 0) {
					CDO cdoResponse = cdo.getCDOValue("cdoResponse");
					if(!cdoResponse.isEmpty("secret_Key")){
						ZiRuConstants.ENCRYPT_KEY = DESCryptUtil.decrypt(cdo.getCDOValue("cdoResponse").getStringValue("secret_Key"), "DES_KEY_PLACEHOLDER");
					}
					if(!cdoResponse.isEmpty("secret1_Key")){
						ZiRuConstants.ENCRYPT_KEY1 = DESCryptUtil.decrypt(cdo.getCDOValue("cdoResponse").getStringValue("secret1_Key"), "DES_KEY_PLACEHOLDER");
					}
					response_cdo =  cdo.getCDOValue("cdoResponse").getCDOValue("cdoVersion");
					handResponseData(response_cdo, requestCode);
				} else {
					upgradeDialogManager.showNetErrorDialog("退出", cdoReturn.getStringValue("strText"), requestCode, errorDialogListener);
				}
			}
		}, cdoRequest, ziRuForm);
	}


	/**
	 * 初始化框架版本信息.
	 *
	 * @return String
	 */
	private String initRequestHVersionInfo() {
		// Builds the JSON array text by hand; {home:3} gives [{
		// "strHVersionName":"home","strHVersionCode":"3"}], and an empty map sends "[]". Values go
		// in unescaped, so they must not contain quotes.
		String strHLocalVersionInfo = "[]";
		try {
			HashMap<String, String> map = versions;
			if (null != map && map.size() > 0) {
                StringBuilder builder = new StringBuilder("[");
                Iterator<Entry<String, String>> iter = map.entrySet().iterator();
                while (iter.hasNext()) {
                    Entry<String, String> entry = iter.next();
                    String key = entry.getKey();
                    String value = entry.getValue();
                    builder.append("{ \"strHVersionName\":")
                            .append("\"").append(key).append("\"")
                            .append(",\"strHVersionCode\":")
                            .append("\"").append(value).append("\"")
                            .append("},");
                }
                // Removes the trailing comma left after the last entry.
                builder.deleteCharAt(builder.length() - 1);
                builder.append("]");
				strHLocalVersionInfo = builder.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger.d("strHLocalVersionInfo="+strHLocalVersionInfo);
		return strHLocalVersionInfo;
	}

	/**
	 * 处理返回结果.
	 * @param cdoResponse
	 * @param requestCode
	 */
	public void handResponseData(CDO cdoResponse, int requestCode){
		// Each stage either starts work whose completion message resumes the chain, or calls the
		// next stage directly.
		switch (requestCode) {
			case REQUEST_FRAMEVERSION://框架包升级
				Logger.d(tag, "REQUEST_FRAMEVERSION");
				int nFVersionCode = 0;
				String strFVersionCode = cdoResponse.getStringValue("strFVersionCode");
				try {
					// An unparsable server version stays 0 and never counts as newer.
					nFVersionCode = Integer.parseInt(strFVersionCode);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
				}
				// Server 12 against local 11 starts the frame download; equal or lower goes on to
				// assets and packages.
				if (nFVersionCode > frameVersionCode_local) {
					createFrameDownloadTask(cdoResponse);
					handler.sendEmptyMessage(DOWNLOAD_FRAMEVERSION);
				} else {
					// When the bundled assets have not been unpacked for this frame version, they
					// are extracted first and the package check follows from
					// APP_ASSETS_lOCAL_EXTRACTOR_RESULT.
					if(compareAssetsWithLocal()){
						Logger.d(tag, "REQUEST_FRAMEVERSION——loadAssetsZip");
						loadAssetsZip();
					} else {
						handResponseData(cdoResponse,REQUEST_ZIPVERSION);
					}

				}
				break;
			case REQUEST_ZIPVERSION://资源包升级
				Logger.d(tag, "REQUEST_ZIPVERSION");
				createZipDownLoadTask(cdoResponse);
				// No package needs updating, so the image check follows at once.
				if (tasks.getTasks().size() > 0) {
					handler.sendEmptyMessage(DOWNLOAD_ZIPVERSION);
				} else {
					handResponseData(cdoResponse,REQUEST_IMAGEVERSION);
				}
				break;
			case REQUEST_IMAGEVERSION:
				Logger.d(tag, "REQUEST_IMAGEVERSION");
				int imagecode = 0;
				try {
					imagecode = Integer.parseInt(cdoResponse.getStringValue("strImageVersionCode"));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				// Any difference, not only a higher server version, triggers the image download.
				if (imagecode != imageVersionCode_Local) {
					handler.sendEmptyMessage(DOWNLOAD_IMAGEVERSION);
				} else {
					handler.sendEmptyMessage(APP_DOMAINUPDATE);
				}
				break;
		}

	}

	/**
	 * 生成资源包下载任务
	 * @param cdoResponse
	 */
	private void createZipDownLoadTask(CDO cdoResponse){
		// Reads the package MD5 switch and collects packages whose version differs from the local
		// record.
		if (!cdoResponse.isEmpty("nCheckMD5")) {
			checkMD5 = cdoResponse.getIntegerValue("nCheckMD5") != 0;
		} else {
			checkMD5 = false;
		}
		ArrayList<ZipUpdateInfo> infos = getUpdateZipInfos(cdoResponse);

		if(infos != null && infos.size() > 0){
			// On a retry a package already downloaded at the same version with result "1" is kept
			// and every other one is recreated; if the map is empty at that point, no tasks are
			// made and the image step follows.
			if (isDownLoadError) {
				HashMap<String, UpgradeTaskInfo> taskInfos = tasks.getTasks();
				if(taskInfos != null && taskInfos.size() > 0){
					for (int i = 0; i< infos.size(); i++) {
						ZipUpdateInfo info = infos.get(i);
						if (taskInfos.containsKey(info.getStrHVersionName())) {
							DownLoadTaskInfo taskInfo = (DownLoadTaskInfo) taskInfos.get(info.getStrHVersionName());
							if (taskInfo.getInfo().getStrHVersionCode().equals(info.getStrHVersionCode())) {
								if(!"1".equals(taskInfo.getResult_state())){
									createZipTask(info);
								} else {
									//不用创建
								}
							} else {
								createZipTask(info);
							}
						} else {
							createZipTask(info);
						}
					}
				}

			} else {
				for (int i = 0; i< infos.size(); i++) {
					ZipUpdateInfo info = infos.get(i);
					createZipTask(info);
				}
			}
		}

	}

	/**
	 * 创建资源包下载任务
	 * @param info
	 */
	private void createZipTask(ZipUpdateInfo info) {
		// The file lands at BASEURL plus the URL's last segment, e.g. ".../pkg/home.zip" becomes
		// BASEURL + "/home.zip". Upgrading model 1 asks for a progress bar, and adding under the
		// package name replaces an older task for it.
		DownLoadTaskInfo task = new DownLoadTaskInfo();
		task.setDestUrl(BASEURL + getFilePath(info.getStrHTMLURL()));
		task.setSrcUrl(info.getStrHTMLURL());
		task.setmFileSize(info.getnHFileSize());
		task.setInfo(info);
		task.setState(0);
		if(1 == info.getnUpgradingModel()){
			task.setBarShow(true);
		}
		tasks.addUpgradeTask(info.getStrHVersionName(), task);

	}


	/**
	 * 生成框架包下载任务
	 * @param cdoResponse
	 */
	private void createFrameDownloadTask(CDO cdoResponse) {
		//版本信息
		if (cdoResponse.exists("nCheckFrameMD5")) {
			// A response without strFrameMD5 leaves the previous expected value in place.
			checkFrameMD5 = cdoResponse.getIntegerValue("nCheckFrameMD5") != 0;
		} else {
			checkFrameMD5 = false;
		}

		if (cdoResponse.exists("strFrameMD5") && !TextUtils.isEmpty(cdoResponse.getStringValue("strFrameMD5"))) {
			strFrameMD5 = cdoResponse.getStringValue("strFrameMD5");
		}

		// The map is cleared so the frame download is the only task, which handDownLoadResult
		// relies on.
		tasks.getTasks().clear();
		String mFileSize = cdoResponse.getStringValue("nFFileSize");
		DownLoadTaskInfo task = new DownLoadTaskInfo();
		task.setSrcUrl(cdoResponse.getStringValue("strFrameworkURL"));
		// Only the file name segment is stored; startDownloadFrame builds the real file under
		// external storage.
		task.setDestUrl(getFilePath(cdoResponse.getStringValue("strFrameworkURL")));
		task.setState(0);
		task.setBarShow(true);
		int nFileSize = 0;
		try {
			nFileSize = Integer.parseInt(mFileSize);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		task.setmFileSize(nFileSize);
		tasks.addUpgradeTask(cdoResponse.getStringValue("strFrameworkURL"), task);
	}

	/**
	 * 启动框架包更新
	 */
	public void startDownloadFrame() {
		// Clears the retry flag, then creates the target file under external storage; a null file
		// is treated as missing permission and shows the permission dialog instead of downloading.
		isDownLoadError = false;
		int mFileSize = 0;
		DownLoadTaskInfo task = (DownLoadTaskInfo) tasks.getTask(response_cdo.getStringValue("strFrameworkURL"));
		app_frame = getFile(getApKDownloadDir(), task.getSrcUrl());
		if (null == app_frame) {
			if (!ActivityCompat.shouldShowRequestPermissionRationale(mContext,  Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				UpgradeDialogManager.getInstance(ziRuForm).showPermissionDialog(0, "设置",  DIALOG_STATE_PERMISSION, errorDialogListener);
			} else {
				UpgradeDialogManager.getInstance(ziRuForm).showPermissionDialog(0, "重试",  DIALOG_STATE_PERMISSION, errorDialogListener);
			}
			return;
		} else {
			mFileSize += task.getmFileSize();
			UpgradeRequest.downloadFile(mFileSize, task, task.getSrcUrl(), app_frame, handler);
			task.setState(1);
			if(mUpgradeInterface != null){
				// The splash interface gets -1 as the already-loaded amount for a frame download.
				mUpgradeInterface.showDownloadProgressDialog(mContext, mFileSize,-1);
			} else {
				upgradeDialogManager.showDownloadProgressDialog(mContext, mFileSize);
			}

		}
	}


	/**
	 * 获取更新列表.
	 * @param cdoResponse
	 * @return
	 */
	private ArrayList<ZipUpdateInfo> getUpdateZipInfos(CDO cdoResponse) {
		// Keeps entries whose name is unknown locally or whose code differs numerically: local
		// "home"=3 skips server 3 and takes server 4. Any parse error stops the loop and returns
		// the entries collected so far.
		ArrayList<ZipUpdateInfo> infos = new ArrayList<ZipUpdateInfo>();
		try {
			JSONArray array = new JSONArray(cdoResponse.getStringValue("strHVersionInfo"));
			Logger.d("array="+array.toString()+"version="+versions.toString());
			for (int j = 0; j < array.length(); j++) {
				ZipUpdateInfo zipUpdateInfo = new ZipUpdateInfo();
				JSONObject jsonObject = (JSONObject) array.get(j);
				zipUpdateInfo.setlModifyTime(jsonObject.getString("lModifyTime"));
				zipUpdateInfo.setnHFileSize(jsonObject.getInt("nHFileSize"));
				zipUpdateInfo.setnUpgradingModel(jsonObject.getInt("nUpgradingModel"));
				zipUpdateInfo.setStrHTMLURL(jsonObject.getString("strHTMLURL"));
				zipUpdateInfo.setStrHVersionCode(jsonObject.getString("strHVersionCode"));
				zipUpdateInfo.setStrHVersionName(jsonObject.getString("strHVersionName"));
				zipUpdateInfo.setStrHupdateContent(jsonObject.getString("strHupdateContent"));
				zipUpdateInfo.setStrMD5(jsonObject.getString("strMD5"));

				String local_version = versions.get(zipUpdateInfo.getStrHVersionName());

				if (TextUtils.isEmpty(local_version) || Integer.parseInt(zipUpdateInfo.getStrHVersionCode()) != Integer.parseInt(local_version)) {
					infos.add(zipUpdateInfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return infos;
	}

	/**
	 * True when no package versions are saved, no frame version is saved, or the saved frame
	 * version is lower than the current one, e.g. saved 10 with current 11.
	 */
	private boolean compareAssetsWithLocal(){
		boolean isDecompress = false;
		String zipversion_local = clientEngine2.loadData("localVersionCodes");
		if (!TextUtils.isEmpty(zipversion_local)) {
			String versionCodeLocal = clientEngine2.loadData("versionCodeApp");
			if (!TextUtils.isEmpty(versionCodeLocal)) {
				int versionCodeInt = Integer.parseInt(versionCodeLocal);
				if (versionCodeInt < frameVersionCode_local) {
					isDecompress = true;
				}
			} else {
				isDecompress = true;
			}
		} else {
			isDecompress = true;
		}
		return isDecompress;
	}

	/**
	 * 启动图片下载.
	 */
	private void startDownLoadImage() {
		// Runs on the pool; the image version and link are saved only after a successful download,
		// and the domain step follows either way so a failed image never blocks startup.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				String savePath = DownLoadUtil.downLoadFile(image_download_dest_path, response_cdo.getStringValue("strImageURL"));
				if (!TextUtils.isEmpty(savePath)) {
					clientEngine2.saveData("strLocalImageVersionCode", response_cdo.getStringValue("strImageVersionCode"));
					if (!response_cdo.isEmpty("strLinkUrl")) {
						clientEngine2.saveData("strLinkUrl", response_cdo.getStringValue("strLinkUrl"));
					} else {
						clientEngine2.saveData("strLinkUrl", "");
					}
				}
				handler.sendEmptyMessage(APP_DOMAINUPDATE);
			}
		};
		cachedThreadPool.execute(runnable);
	}

	/**
	 * Records "1" or "0" on the task and posts it back so handExtractorResult can count finished
	 * tasks.
	 */
	private void extractorZip(final ZipExtractorTaskInfo mTask) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				boolean result = ZipExtractorUtils.doZipExtractorWork(mTask.getSrcUrl(), mTask.getDestUrl(), mContext);
				if (result) {
					mTask.setResult_state("1");
				} else {
					mTask.setResult_state("0");
				}
				handler.obtainMessage(APP_ZIPEXTRACTOR_RESULT, mTask).sendToTarget();
			}
		};
		cachedThreadPool.execute(runnable);
	}

	/**
	 * Turns extraction tasks not marked "1" back into download tasks, copying their state and
	 * result and rebuilding the target path, then replaces the map with them.
	 */
	public void reCreateDownloadZipTask(){
		Iterator<Entry<String, UpgradeTaskInfo>> iter = tasks.getFaiureTasks().entrySet().iterator();
		ArrayList<DownLoadTaskInfo> lists = new ArrayList<DownLoadTaskInfo>();
		while(iter.hasNext()){
			Entry<String, UpgradeTaskInfo> entry = iter.next();
			ZipExtractorTaskInfo item = (ZipExtractorTaskInfo) entry.getValue();
			if (!"1".equals(item.getResult_state())) {
				DownLoadTaskInfo downLoadTaskInfo = new DownLoadTaskInfo();
				downLoadTaskInfo.setState(item.getState());
				downLoadTaskInfo.setResult_state(item.getResult_state());
				downLoadTaskInfo.setSrcUrl(item.getInfo().getStrHTMLURL());
				downLoadTaskInfo.setDestUrl(BASEURL + getFilePath(item.getInfo().getStrHTMLURL()));
				downLoadTaskInfo.setInfo(item.getInfo());
				lists.add(downLoadTaskInfo);
			}
		}
		tasks.getTasks().clear();
		if(lists.size() > 0){
			for (DownLoadTaskInfo task : lists) {
				tasks.addUpgradeTask(task.getInfo().getStrHVersionName(), task);
			}
		}
	}

	/**
	 * 启动资源包更新
	 */
	public void startDownLoadZip() {
		// Sums pending and finished sizes: 3 MB pending with 2 MB done shows 5 MB total and 2 MB
		// loaded through the splash interface, but only the 3 MB pending through the dialog
		// manager. Then each package not yet marked "1" is downloaded into BASEURL.
		isDownLoadError = false;
		int mFileSize = 0;
		int mLoadedSize = 0;
		if (isShowBar) {

			Iterator<Entry<String, UpgradeTaskInfo>> iter = tasks.getTasks().entrySet().iterator();
			while(iter.hasNext()){
				Entry<String, UpgradeTaskInfo> entry = iter.next();
				DownLoadTaskInfo task = (DownLoadTaskInfo) entry.getValue();
				if (!"1".equals(task.getResult_state())) {
					mFileSize += task.getmFileSize();
				} else {
					mLoadedSize += task.getmFileSize();
				}
			}
			if(mUpgradeInterface != null){
				mUpgradeInterface.showDownloadProgressDialog(mContext, (mFileSize+mLoadedSize), mLoadedSize);
			} else {
				upgradeDialogManager.showDownloadProgressDialog(mContext, mFileSize);
			}

		} else{
			upgradeDialogManager.showLoadingDialog();
		}

		Iterator<Entry<String, UpgradeTaskInfo>> iter = tasks.getTasks().entrySet().iterator();
		while(iter.hasNext()){
			Entry<String, UpgradeTaskInfo> entry = iter.next();
			DownLoadTaskInfo task = (DownLoadTaskInfo) entry.getValue();
			if (!"1".equals(task.getResult_state())) {
				File file = getFile(BASEURL, task.getSrcUrl());
				UpgradeRequest.downloadFile(mFileSize, task, task.getSrcUrl(), file, handler);
				task.setState(1);
			}
		}
	}

	/**
	 * 安装应用
	 */
	private void installApk(Context context, File file) {
		// On Android N and later the receiving installer needs read permission on the file Uri.
		// The app exits 500 ms later even when no file was given.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (null != file) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri fileUri = Utils.getUri(context, file);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
			context.startActivity(intent);
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				clientEngine2.exitApp();
			}
		}, 500L);

	}

	/**
	 * 根据版本信息拿到本地地址
	 * @param dir
	 * @param url
	 * @return
	 */
	private File getFile( String dir, String url){
		// Creates an empty file when none exists; any exception yields null, which
		// startDownloadFrame treats as missing storage permission.
		File file = null;
		try {
			file = new File(dir, getFilePath(url));
			if(!file.exists()){
				file.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
			file = null;
		}

		return file;
	}

	private String getFilePath(String url) {
		return url.substring(url.lastIndexOf("/"), url.length());
	}

	/**
	 * Copies the bundled assets.zip out and extracts it; only a successful extraction saves the
	 * version record, and the package check follows in every case.
	 */
	private void loadAssetsZip(){
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				boolean success =StreamUtil.copyAssetsToApplication(mContext, "assets.zip", zip_copy_dest_path);
				if(success){
					boolean flag = ZipExtractorUtils.doZipExtractorWork(zip_download_dest_path, zip_extractor_dest_path, mContext);
					if (flag) {
						saveData();
					} else {
						Logger.d(tag, "zip包解压异常");
					}
				} else {
					Logger.d(tag, "zip包拷贝异常");
				}
				handler.sendEmptyMessage(APP_ASSETS_lOCAL_EXTRACTOR_RESULT);
			}
		};
		cachedThreadPool.execute(runnable);

	}

	/**
	 * 拿到下载包路径
	 * @return
	 */
	private String getApKDownloadDir() {
		// Null when external storage is not mounted.
		String sdcardDirectory = null;
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			sdcardDirectory = Environment.getExternalStorageDirectory().toString();
		}
		return sdcardDirectory;
	}

	/**
	 * 获取资源包文件版本信息.
	 * @return property
	 */
	public Properties getProperties(){
		// A missing or unreadable asset file yields an empty set rather than null.
		Properties properties = new Properties();
		try {
			properties.load(this.mContext.getAssets().open("zipversioncodes.properties"));
		} catch (IOException e) {
			e.printStackTrace();
		}

		return properties;
	}

	/**
	 * 取消本次升级
	 */
	public void saveCancleVersion(String versionCode){
		// Stores the current time and version, e.g. "T_12", so isCancledVersion can check both.
		String time = String.valueOf(System.currentTimeMillis());
		String versionMessage = time + "_" + versionCode;
		clientEngine2.saveData(CANCLE_UPGRADE_VERSION, versionMessage);
	}

	/**
	 * 是否是取消升级的版本
	 * @param versionCode
	 * @return
	 */
	public boolean isCancledVersion(String versionCode){
		// True only when the stored version equals versionCode and less than REQUEST_INTERVAL has
		// passed: version 12 asked about 3 h later is true, 25 h later false, and version 13
		// false.
		boolean flag = false;
		try {
			String versionMessage = clientEngine2.loadData(CANCLE_UPGRADE_VERSION);
			if(!TextUtils.isEmpty(versionMessage)){
				String[] message = versionMessage.split("_");
				long time = Long.parseLong(message[0]);
				String version = message[1];
				long currentTime = System.currentTimeMillis();
				if(version.equals(versionCode)){
					if(currentTime - time < REQUEST_INTERVAL){
						flag = true;
					}
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return flag;
	}
	/**
	 * 版本升级信息对话框的回调接口
	 */
	public interface UpgradeDialogListener {
		void onclick(int code);
	}

	/**
	 * 启动卡权限.
	 */
	public void startSDPermission(){
		// With the permission already granted the download starts at once; otherwise this
		// controller is registered for the result, which arrives in onRequestPermissionsResult.
		if(PermissionManager.getInstance(mContext)
				.getGrantedInfo(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
			startDownloadFrame();
			return;
		}
		PermissionListenerManager.getInstance().addPermission(
				PermissionManager.requestCode.get(Manifest.permission.WRITE_EXTERNAL_STORAGE),this);
		PermissionManager.getInstance(mContext).execute(mContext,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				PermissionManager.requestCode.get(Manifest.permission.WRITE_EXTERNAL_STORAGE));
	}

	/**
	 * With checks off the file always passes; with checks on an empty expected MD5 fails, and a
	 * mismatch also deletes the file so the next download starts clean.
	 */
	private boolean checkFrameMD5(File file) {
		boolean flag = true;
		if (checkFrameMD5) {
			if(TextUtils.isEmpty(strFrameMD5)) {
				flag = false;
				return flag;
			}
		String localMd5 = Md5Utils.getFileMD5String(file);
		if (!strFrameMD5.equals(localMd5)) {
			flag = false;
			try {
				if(null != file){
					file.delete();
				}
			} catch (Exception e){
				e.printStackTrace();
			}
		}

	}
		return flag;
	}

	/**
	 * Fetches service domains; a non-empty result other than "{}" updates the engine and the
	 * stored config's "domain". Success or not, the loading dialog is hidden and APP_INITTOSHTAT
	 * restarts via initStart, whose init reads the rewritten config.
	 */
	public void getDomainData(){
		final CDO cdoRequest = new CDO();
		cdoRequest.setStringValue("strPlatform", "android");
		cdoRequest.setStringValue("strServiceName", "AppConfigService");
		cdoRequest.setStringValue("strTransName", "getConfigList");
		cdoRequest.setStringValue("strAppVersionCode", String.valueOf(frameVersionCode_local));
		cdoRequest.setIntegerValue("nAppType", 1);
		clientEngine2.raiseTrans(new onTransResult() {
			@Override
			public void onTransResult(String strResponse) {
				Logger.e("分流===商城===" + strResponse);
				CDO cdo = CDO.fromXML(strResponse);
				CDO cdoReturn = cdo.getCDOValue("cdoReturn");
				int nCode = cdoReturn.getIntegerValue("nCode");
				if (nCode == 0) {
					String servicedomain =  cdo.getCDOValue("cdoResponse").getStringValue("domain");
					if(!TextUtils.isEmpty(servicedomain) && !"{}".equals(servicedomain)) {
						clientEngine2.initServiceHostData(servicedomain);
						try {
							File file = new File(app_init_path);
							if (file.exists()) {
								String res = StreamUtil.readDataByName(app_init_path);
								JSONObject fromJson = new JSONObject(res);
								fromJson.put("domain", new JSONObject(servicedomain));
								StreamUtil.writeDataToApplication(mContext, file, fromJson.toString());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				upgradeDialogManager.hideLoadDialog();
				handler.sendEmptyMessage(APP_INITTOSHTAT);
			}
		}, cdoRequest, ziRuForm);
	}
}
