/*
 * Callbacks the upgrade controller uses to drive the splash screen's error dialogs, download and
 * unzip progress, and quit view.
 */
package com.bellevex.dafy.splash.upgrade;

import android.app.Activity;

public interface UpgradeSplashInterface {
    void showNetErrorDialog(int code, UpgradeVersionController.ErrorDialogListener errorDialogListener);
    void showDownloadProgressDialog(Activity mActivity, int totalSize, int message);
    void startExtractZip();
    void updateProgressDialog(int progress);
    void hideProgressDialog();
    void shouQuitView(int pop_cancel_edit, String content, UpgradeVersionController.ErrorDialogListener errorDialogListener);
}
