/*
 * Shows and hides one shared loading dialog from any thread by posting both actions to the main
 * looper's handler. The static field holds at most one dialog: showing creates one only when none
 * exists, and hiding dismisses it and clears the field so a later show can build a new one.
 */
package com.bellevex.commonlibrary.uitls;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.bellevex.commonlibrary.R;
import com.bellevex.dafy.splash.view.LoadingDialog;

public class LoadDialogUtils {


    private static Handler handler = new Handler(Looper.getMainLooper());
    private static LoadingDialog loaddialog = null;

    public static void showLoadingDialog(final Activity activity) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A second show while a dialog exists does nothing, even when a different activity
                // is passed.
                if (loaddialog == null) {
                    loaddialog = new LoadingDialog(activity, "", R.style.commom_loadingDialog);
                    loaddialog.setAlpha(1.0f);
                    loaddialog.setBackground(R.drawable.common_loading_tra_bg);
                    loaddialog.setTextViewInVisible();
                    if (!loaddialog.isShowing()) {
                        loaddialog.show();
                    }

                }
            }
        });

    }

    public static void hideLoadDialog() {

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loaddialog != null) {
                    loaddialog.dismiss();
                    loaddialog = null;
                }
            }
        });

    }
}
