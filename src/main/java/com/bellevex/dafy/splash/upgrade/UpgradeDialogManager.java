/*
 * Builds, shows and dismisses the startup upgrade dialogs: network-error prompts with retry,
 * version and zip update reminders, a download progress bar, a loading dialog, a
 * storage-permission prompt and an internal memory prompt. One shared instance comes from
 * getInstance and keeps one field per dialog kind. Every show method first calls hideAllDialog, so
 * a new prompt replaces whatever was tracked before. Button presses become integer codes passed to
 * UpgradeVersionController listeners, while the exit buttons call the client engine's exitApp
 * directly. releaseData hides everything and drops the shared instance and activity, so the next
 * getInstance starts fresh.
 */
package com.bellevex.dafy.splash.upgrade;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;

import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.bellevex.dafy.splash.R;
import com.bellevex.dafy.splash.upgrade.task.DownLoadTaskInfo;
import com.bellevex.dafy.splash.upgrade.task.UpgradeTaskInfo;
import com.bellevex.dafy.splash.upgrade.task.ZipUpdateInfo;
import com.bellevex.dafy.splash.view.DafyPropressDialog;
import com.bellevex.dafy.splash.view.LoadingDialog;
import com.bellevex.dafy.splash.view.MyDialog;
import com.bellevex.dafy.splash.view.UpgradeDialog;

import java.util.Iterator;
import java.util.Map;

/**
 * 提醒窗口管理
 */
public class UpgradeDialogManager {

    /**
     * Static, so it is shared by every instance and overwritten by each constructor call; all
     * dialogs except the progress bar are built on this activity.
     */
    private static Activity mContext;
    private MyDialog mDialog;                   //只可以show出一个
    private UpgradeDialog mUpgradeDialog;       //只可以show出一个
    /**
     * Download progress bar, built on the Context passed to showDownloadProgressDialog rather than
     * on mContext.
     */
    private DafyPropressDialog dafyPropressDialog;
    private LoadingDialog loaddialog;           //loading框
    /**
     * Supplies the activity and the client engine whose exitApp the quit buttons call.
     */
    private ZiRuForm ziRuForm;

    /**
     * 对象创建
     */
    static UpgradeDialogManager upgradeDialogManager = null;
    /**
     * Lazily creates the shared manager. The ziRuForm argument is only used on the first call at
     * start or after releaseData; later calls return the existing instance unchanged.
     */
    public static UpgradeDialogManager getInstance(ZiRuForm ziRuForm) {
        if (upgradeDialogManager == null) {
            upgradeDialogManager = new UpgradeDialogManager(ziRuForm);
        }
        return upgradeDialogManager;
    }


    /**
     * Public, so direct construction also works, but it replaces the static mContext that every
     * instance shares.
     */
    public UpgradeDialogManager(ZiRuForm ziRuForm) {
        mContext = ziRuForm.getZRActivity();
        this.ziRuForm = ziRuForm;
    }

    /**
     * 网络异常提示弹出框
     * @param name 取消按钮文字
     * @param message 提示内容
     */
    //------------------网络异常提示弹出框--------------------------
    public void showNetErrorDialog(String name, String message, int requestCode, UpgradeVersionController.ErrorDialogListener listener) {
        // Clears any tracked dialog so this error prompt is the only one the manager shows.
        hideAllDialog();
        mDialog = new MyDialog(mContext);
        mDialog.setCancelable(false);
        // A null or empty message leaves the dialog body unset, so only the title and buttons
        // appear.
        if (!TextUtils.isEmpty(message)) {
            try {
                //需要将网络错误号展示部分的(20003)的font等比例缩小
                if (message.contains("(") && message.contains(")")) {
                    SpannableString msp = new SpannableString(message);
                    // Scales the text strictly between the first '(' and the first ')'. For
                    // "Error(20003)", '(' is at 5, so startIndex is 6, and ')' is at 11, so
                    // endIndex is 11; the span covers just "20003" and the parentheses keep full
                    // size.
                    int startIndex = message.indexOf("(") + 1;
                    int endIndex = message.indexOf(")");
                    msp.setSpan(new RelativeSizeSpan(0.8f), startIndex, endIndex,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Hands MyDialog both the styled text and the raw string.
                    mDialog.setMessage(msp, message);
                } else {
                    mDialog.setMessage(message);
                }
            } catch (Exception e) {
                // If setSpan rejects the range, for example when the first ')' comes before the
                // first '(', the unstyled message is shown instead.
                e.printStackTrace();
                mDialog.setMessage(message);
            }
        }
        mDialog.setTitle("提示")
                .setNegativeButton(name, new MyDialog.OnClickDialogListener() {
                    @Override
                    public void onClick(MyDialog dialog) {
                        dialog.dismiss();
                        // With DOWNLOAD_FRAMEVERSION the negative button reports DIALOG_STATE_UPGRADE_QUITE.
                        // Any other code makes it exit the app.
                        if (requestCode == UpgradeVersionController.DOWNLOAD_FRAMEVERSION){
                            listener.onclick(UpgradeVersionController.DIALOG_STATE_UPGRADE_QUITE);
                        } else {
                            //关闭应用
                            ziRuForm.getClientEngine().exitApp();
                        }
                    }
                }).setPositiveButton("重试", new MyDialog.OnClickDialogListener() {
            @Override
            public void onClick(MyDialog dialog) {
                dialog.dismiss();
                // Retry reports back the requestCode this dialog was opened with.
                listener.onclick(requestCode);
            }
        });
        mDialog.show();
    }

    //------------------网络异常提示弹出框--------------------------
    public void showInnerNetErrorDialog(String name, String message, int requestCode, UpgradeVersionController.ErrorDialogListener listener) {
        hideAllDialog();
        mDialog = new MyDialog(mContext);
        mDialog.setCancelable(false);
        // Same buttons as showNetErrorDialog, but the message is set as plain text with no span
        // and no empty check.
        mDialog.setTitle("提示")
                .setMessage(message)
                .setNegativeButton(name, new MyDialog.OnClickDialogListener() {
                    @Override
                    public void onClick(MyDialog dialog) {
                        dialog.dismiss();
                        // Unlike showNetErrorDialog, the negative button here always reports
                        // DIALOG_STATE_UPGRADE_QUITE and never exits the app.
                        listener.onclick(UpgradeVersionController.DIALOG_STATE_UPGRADE_QUITE);
                    }
                }).setPositiveButton("重试", new MyDialog.OnClickDialogListener() {
            @Override
            public void onClick(MyDialog dialog) {
                dialog.dismiss();
                listener.onclick(requestCode);
            }
        });
        mDialog.show();
    }

    //------------------下载进度框--------------------------
    public void showDownloadProgressDialog(Context context, int max) {
        hideAllDialog();
        // max sets the range that later updateProgressDialog values are measured against.
        dafyPropressDialog = new DafyPropressDialog(context);
        dafyPropressDialog.setTitle("下载中...");
        dafyPropressDialog.setMax(max);
        dafyPropressDialog.setCancelable(false);
        dafyPropressDialog.show();
    }
    public void updateProgressDialog(int progress) {
        // Progress values are dropped silently when no progress dialog is showing, such as before
        // showDownloadProgressDialog or after hideAllDialog.
        if (dafyPropressDialog != null && dafyPropressDialog.isShowing()) {
            dafyPropressDialog.setProgress(progress);
        }
    }
    public void hideProgressDialog() {
        // As in hideMyDialog and hideUpgradeDialog, the field is only cleared when the dialog is
        // showing; a dialog that exists but is not showing stays referenced.
        if (dafyPropressDialog != null && dafyPropressDialog.isShowing()) {
            dafyPropressDialog.dismiss();
            dafyPropressDialog = null;
        }
    }

    //提醒框
    public void hideMyDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    //更新弹出框
    public void hideUpgradeDialog() {
        if (mUpgradeDialog != null && mUpgradeDialog.isShowing()) {
            mUpgradeDialog.dismiss();
            mUpgradeDialog = null;
        }
    }

    //loading框
    public void hideLoadDialog() {
        // Unlike the other hide methods this one does not check isShowing, so an existing loading
        // dialog is always dismissed and cleared.
        if (loaddialog != null) {
            loaddialog.dismiss();
            loaddialog = null;
        }
    }

    //隐藏掉所有的弹出框
    public void hideAllDialog() {
        // Each hide method touches only its own field, so the order of these calls does not change
        // the result.
        hideLoadDialog();
        hideUpgradeDialog();
        hideMyDialog();
        hideProgressDialog();
    }

    //释放所有资源
    public void releaseData() {
        hideAllDialog();
        // Clearing the singleton makes the next getInstance build a new manager. Dialogs are
        // hidden first so none outlive it, and the activity is let go.
        upgradeDialogManager = null;
        mContext = null;
    }

    //1、更新提醒框
    public void showUpgradeRemindDialog(final int modeId, final String posiName, final String title,
                                        final String message, final UpgradeVersionController.UpgradeDialogListener downloadListener) {

        hideAllDialog();
        mDialog = new MyDialog(mContext);
        mDialog.setCancelable(false);
        mDialog.setMessage(message);
        // Only a positive button is added, so that button is the one way out; its click reports
        // the caller's modeId unchanged.
        mDialog.setTitle(title)
        .setPositiveButton(posiName, new MyDialog.OnClickDialogListener() {
            @Override
            public void onClick(MyDialog dialog) {
                mDialog.dismiss();
                //通知点击结果
                downloadListener.onclick(modeId);
            }
        });
        mDialog.show();
    }

    //------------------------框架更新 提醒框-------------------------------
    public void showFrameUpgradeRemindDialog(final int modeId, final String posiName,
                                             final String contentmsg, final UpgradeVersionController.UpgradeDialogListener downloadListener) {

        hideAllDialog();
        // Built as an UpgradeDialog, so it lives in mUpgradeDialog and only hideUpgradeDialog or
        // hideAllDialog closes it from outside.
        mUpgradeDialog = new UpgradeDialog(mContext);
        mUpgradeDialog.setCancelVisable(false);  //--------只有“马上更新按钮”-----------
        mUpgradeDialog.setMsgContent(contentmsg);
        mUpgradeDialog.setTitle("发现新版本");
        mUpgradeDialog.setPositiveButton(posiName, new UpgradeDialog.OnClickDialogListener() {

            @Override
            public void onClick(UpgradeDialog dialog) {
                mUpgradeDialog.dismiss();
                // Reports the caller's modeId, as showUpgradeRemindDialog does.
                downloadListener.onclick(modeId);
            }
        });
        mUpgradeDialog.show();
    }

    //------------------------zip更新 提醒框-------------------------------
    public void showZipUpgradeRemindDialog(final int modeId, final String posiName, String navigName,
            String size, String contentmsg, final UpgradeVersionController.UpgradeDialogListener downloadListener) {

        hideAllDialog();
        mUpgradeDialog = new UpgradeDialog(mContext);
        // size and contentmsg are handed to the dialog as given; unlike the frame variant, no
        // title is set here.
        mUpgradeDialog.setSize(size);
        mUpgradeDialog.setCancelable(false);
        mUpgradeDialog.setMsgContent(contentmsg);
        mUpgradeDialog.setPositiveButton(posiName, new UpgradeDialog.OnClickDialogListener() {

            @Override
            public void onClick(UpgradeDialog dialog) {
                mUpgradeDialog.dismiss();
                // The two buttons report the fixed codes DIALOG_STATE_ZIP_DOWNLOAD and DIALOG_STATE_ZIP_QUITE.
                downloadListener.onclick(UpgradeVersionController.DIALOG_STATE_ZIP_DOWNLOAD);
            }
        });
        // Both buttons dismiss before reporting, so the listener can open a follow-up prompt
        // without this one still on screen.
        mUpgradeDialog.setNegativeButton(navigName, new UpgradeDialog.OnClickDialogListener() {

            @Override
            public void onClick(UpgradeDialog dialog) {
                mUpgradeDialog.dismiss();
                downloadListener.onclick(UpgradeVersionController.DIALOG_STATE_ZIP_QUITE);
            }
        });
        mUpgradeDialog.show();
    }

    //2、提醒框 选择按钮
    public void showUpgradeSelectRemindDialog(String positiveName, String negativeName, String title,
            String message, final UpgradeVersionController.UpgradeDialogListener downloadListener) {

        hideAllDialog();
        mDialog = new MyDialog(mContext);
        mDialog.setCancelable(false);
        mDialog.setMessage(message);
        // Two-button MyDialog form of the frame download choice, with title and message taken from
        // the caller.
        mDialog.setTitle(title)
                .setPositiveButton(positiveName, new MyDialog.OnClickDialogListener() {
                    @Override
                    public void onClick(MyDialog dialog) {
                        mDialog.dismiss();
                        // Positive reports DIALOG_STATE_FRAME_DOWNLOAD and negative DIALOG_STATE_FRAME_QUITE.
                        // showUpgradeSelectRemindDialogNew uses the same codes.
                        downloadListener.onclick(UpgradeVersionController.DIALOG_STATE_FRAME_DOWNLOAD);
                    }
        }).setNegativeButton(negativeName, new MyDialog.OnClickDialogListener() {
            @Override
            public void onClick(MyDialog dialog) {
                mDialog.dismiss();
                downloadListener.onclick(UpgradeVersionController.DIALOG_STATE_FRAME_QUITE);
            }
        });
        mDialog.show();
    }

    //-----------------------更新 提示框-----------------------------
    public void showUpgradeSelectRemindDialogNew(String positiveName, String negativeName, String message,
                                                 final UpgradeVersionController.UpgradeDialogListener downloadListener) {
        hideAllDialog();
        // UpgradeDialog form of the same choice, with a fixed title and no setCancelable call, so
        // the dialog keeps its own default cancel behaviour.
        mUpgradeDialog = new UpgradeDialog(mContext);
        mUpgradeDialog.setTitle("发现新版本");
        mUpgradeDialog.setMsgContent(message);
        mUpgradeDialog.setPositiveButton(positiveName, new UpgradeDialog.OnClickDialogListener() {

            @Override
            public void onClick(UpgradeDialog dialog) {
                mUpgradeDialog.dismiss();
                downloadListener.onclick(UpgradeVersionController.DIALOG_STATE_FRAME_DOWNLOAD);
            }
        }).setNegativeButton(negativeName, new UpgradeDialog.OnClickDialogListener() {

            @Override
            public void onClick(UpgradeDialog dialog) {
                mUpgradeDialog.dismiss();
                downloadListener.onclick(UpgradeVersionController.DIALOG_STATE_FRAME_QUITE);
            }
        });
        mUpgradeDialog.show();
    }

    //3、内存提醒框
    private void showDialog(String name, String message, final int memoryType) {
        hideAllDialog();
        mDialog = new MyDialog(mContext);
        mDialog.setCancelable(false);
        mDialog.setTitle("提示")
                .setMessage(message)
                .setPositiveButton(name, new MyDialog.OnClickDialogListener() {
                    @Override
                    public void onClick(MyDialog dialog) {
                        dialog.dismiss();
                        // memoryType 1 opens the app-management settings and then shows a
                        // follow-up with type 2, whose button only closes it; type 2 and any other
                        // value just close.
                        switch (memoryType) {
                            case 1:
                                openApplicationMangerSettings(mContext);
                                // The follow-up goes through showDialog again, whose hideAllDialog
                                // call replaces this dialog in mDialog.
                                showDialog("继续检测", "如果内存不足，还需手动清理内存！", 2);
                                break;
                            case 2:
                                break;
                            default:
                                break;
                        }
                    }
                });
        mDialog.show();
    }
    //跳转到应用管理设置界面，失败时跳转到系统设置
    private void openApplicationMangerSettings(Context context) {
        Intent intent;
        // GINGERBREAD_MR1 is API 10, so API 11 and later use the all-applications settings screen;
        // older versions point an explicit component at the system settings app.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            intent = new Intent(android.provider.Settings.ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS);
        } else {
            intent = new Intent();
            ComponentName component = new ComponentName("com.android.settings",
                    "com.android.settings.WirelessSettings");
            intent.setComponent(component);
            intent.setAction(Intent.ACTION_VIEW);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // If the chosen screen cannot be started, the general settings screen is tried; this
            // second start is not inside a try, so a failure here propagates to the caller.
            context.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
        }
    }
    //4、Loding弹出框
    public void showLoadingDialog() {
        hideAllDialog();
        // hideAllDialog has just set loaddialog to null, so this branch runs on every call and a
        // new loading dialog is built each time.
        if (loaddialog == null) {
            loaddialog = new LoadingDialog(mContext,"", R.style.loadingDialogimp);
            loaddialog.setAlpha(1.0F);
            loaddialog.setBackground(R.drawable.df_loading_tra_bg);
            loaddialog.setTextViewInVisible();
            loaddialog.show();
        }
    }

    //5、获取更新任务信息:  strHVersionName、strHVersionCode、strHTMLURL
    public String getUpdateInfos() {
        // Builds one "{Name:n,Code:c,URL:/file}====" block per upgrade task, in the map's
        // iteration order; with no tasks the result is an empty string.
        StringBuilder infoBuilder = new StringBuilder();
        Iterator<Map.Entry<String, UpgradeTaskInfo>> iterator = UpgradeTasksManager.getUpgradeTasks().getTasks()
                .entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, UpgradeTaskInfo> entry = iterator.next();
            // Each task value is cast to DownLoadTaskInfo, so any other UpgradeTaskInfo subtype
            // throws ClassCastException here.
            DownLoadTaskInfo downLoadTaskInfo = (DownLoadTaskInfo) entry.getValue();
            ZipUpdateInfo updateInfo = downLoadTaskInfo.getInfo();
            infoBuilder.append("{Name:");
            infoBuilder.append(updateInfo.getStrHVersionName() + ",");
            infoBuilder.append("Code:");
            infoBuilder.append(updateInfo.getStrHVersionCode() + ",");
            infoBuilder.append("URL:");
            // Keeps the URL from its last '/' on, slash included: "a/b/app.zip" gives "/app.zip".
            // A URL with no '/' makes lastIndexOf return -1, and substring then throws.
            infoBuilder.append(updateInfo.getStrHTMLURL().substring(updateInfo.getStrHTMLURL().lastIndexOf("/")) + "}").append("====");
        }
        return infoBuilder.toString();
    }

    //6、下载zip错误提醒框
    public void reDownloadZips(MyDialog.OnClickDialogListener reTryListener) {
        hideAllDialog();
        // The message is the controller's shared network error text followed by "(20004)";
        // reDownloadFrame appends "(20005)" instead, so the number tells the two download failures
        // apart.
        mDialog = new MyDialog(mContext, "提示信息", UpgradeVersionController.strNetErrorMessage + "(20004)");
        mDialog.setCancelable(false);
        mDialog.setNegativeButton("退出", new MyDialog.OnClickDialogListener() {
            @Override
            public void onClick(MyDialog dialog) {
                dialog.dismiss();
                //退出应用程序
                ziRuForm.getClientEngine().exitApp();
            }
        });
        // Without a retry listener only the exit button is added, so the user can only quit.
        if(reTryListener!=null){
            // The caller's listener is installed as it is, with no dismiss or wrapping added here.
            mDialog.setPositiveButton("重试", reTryListener);
        }
        mDialog.show();
    }
    //7、下载框架错误提醒框
    public void reDownloadFrame(MyDialog.OnClickDialogListener reTryListener) {
        hideAllDialog();
        mDialog = new MyDialog(mContext, "提示信息", UpgradeVersionController.strNetErrorMessage + "(20005)");
        mDialog.setCancelable(false);
        mDialog.setNegativeButton("退出", new MyDialog.OnClickDialogListener() {
            @Override
            public void onClick(MyDialog dialog) {
                dialog.dismiss();
                //退出应用程序
                ziRuForm.getClientEngine().exitApp();
            }
        });
        // Same rule as reDownloadZips: a null listener leaves exit as the only choice.
        if(reTryListener!=null){
            mDialog.setPositiveButton("重试", reTryListener);
        }
        mDialog.show();
    }

    /**
     * 8、权限提醒框
     * @param type 用于判断是取消还是退出应用程序
     * @param name 确定按钮文字
     */
    public void showPermissionDialog(int type, String name, final int requestCode, final UpgradeVersionController.ErrorDialogListener listener){
        hideAllDialog();
        mDialog = new MyDialog(mContext);
        mDialog.setCancelable(false);
        mDialog.setMessage("请开启手机存储权限，否则应用将无法正常下载安装！");
        mDialog.setTitle("提示")
        .setPositiveButton(name, new MyDialog.OnClickDialogListener() {

          @Override
          public void onClick(MyDialog dialog) {
            // This handler does not call dismiss; it only reports requestCode, so the dialog stays
            // up until the listener or a later show or hide call closes it.
            listener.onclick(requestCode);
          }
        });
        // type 0 makes the negative button quit the app. Any other value gives a cancel button
        // that only dismisses and reports nothing to the listener.
        if (type == 0) {
            mDialog.setNegativeButton("退出", new MyDialog.OnClickDialogListener() {

                @Override
                public void onClick(MyDialog dialog) {
                    mDialog.dismiss();
                    //退出应用程序
                    ziRuForm.getClientEngine().exitApp();
                }
            });
        } else {
            mDialog.setNegativeButton("取消", new MyDialog.OnClickDialogListener() {

                @Override
                public void onClick(MyDialog dialog) {
                    mDialog.dismiss();
                }
            });
        }
        mDialog.show();
    }

    //9、获取是否 处于显示窗口状态
    public boolean isShowDialog() {
        // Checks the four tracked dialogs in turn and is true at the first one showing; null
        // fields count as not showing.
        boolean isShow = false;
        if (mDialog != null && mDialog.isShowing()) {
            isShow = true;
        } else if (mUpgradeDialog != null && mUpgradeDialog.isShowing()) {
            isShow = true;
        } else if (loaddialog != null && loaddialog.isShowing()) {
            isShow = true;
        } else if (dafyPropressDialog != null && dafyPropressDialog.isShowing()) {
            isShow = true;
        }
        return isShow;
    }
}
