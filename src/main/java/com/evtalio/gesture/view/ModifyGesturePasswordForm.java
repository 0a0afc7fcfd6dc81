/*
 * Screen that makes the user prove who they are before either changing or turning off the gesture
 * lock. The string from getData() picks the mode: "2" means change, and anything else means turn
 * off. Proof comes from drawing the current pattern, which onPatternListener hands to gotoSetForm
 * for server checking, or from typing the login password in PasswordDialog, which is sent as a
 * queryIsLoginPwd transaction. After either check succeeds, the form opens the LINK_20008 form
 * with the caller's mFormResult, or calls closeGesture, which reports 200 or 400 through
 * mFormResult. Repeated pattern failures lead to showForgetDialog, which resets the local user
 * data and opens the LINK_15016 form.
 */
package com.evtalio.gesture.view;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cdoframework.cdolib.data.cdo.CDO;
import com.evtalio.gesture.AnimUtil;
import com.evtalio.gesture.Constants;
import com.evtalio.gesture.OnClickButtonListener;
import com.evtalio.gesture.R;
import com.evtalio.gesture.bean.Cell;
import com.evtalio.gesture.present.CloseGesturePresenter;
import com.evtalio.gesture.present.DFSetGesturePresenter;
import com.evtalio.gesture.present.DFVertifyGpPresenter;
import com.evtalio.ziru.clientengine.enginemanager.barstyle.BarStyles;
import com.evtalio.ziru.clientengine.enginemanager.sdk.onSDKResult;
import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.evtalio.ziru.network.client.result.onTransResult;
import com.evtalio.ziru.utils.encrypt.Md5Utils;
import com.bellevex.commonlibrary.UserInfoManager;
import com.evtalio.ziru.network.presenter.ReturnData;
import com.bellevex.commonlibrary.presenter.urlconfig.JmpUrlConfig;

import java.util.List;

/**
 * 修改手势密码
 */

public class ModifyGesturePasswordForm extends ZiRuForm {
    private TextView title; //标题
    private Button top_left; //返回键

    private LockScreeView lockBigPatternView;//手势密码
    private TextView msg;                 //手势密码提示
    private TextView df_lock_top_login;
    private String tag = ModifyGesturePasswordForm.class.getSimpleName();
    /**
     * Read once in onCreateView and checked again after each successful check. A null value falls
     * into the close branch, because only the exact string "2" selects modify.
     */
    private String type = null;//标记手势操作  2是修改，其他为关闭
    private MyDialog mDialog = null;
    private PasswordDialog passwordDialog; //输入密码框
    private ForgetPasswordDialog forgetPasswordDialog = null; //询问框
    /**
     * Caller's result callback. It is handed to the LINK_20008 form in modify mode, and in close
     * mode it receives 200 or 400 from closeGesture. It must be non-null before any check
     * finishes, since both paths call it without a null test.
     */
    private onSDKResult mFormResult; //返回值


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.z2_activity_modify_gesture_password, container, false);
        BarStyles.addBarView(getOrginUrl(), (LinearLayout) view.findViewById(R.id.ll_statusbar), getZRActivity());
        title = (TextView) view.findViewById(R.id.top_title_text);
        top_left = (Button) view.findViewById(R.id.top_goback);

        lockBigPatternView = (LockScreeView) view.findViewById(R.id.df_gesture_lock_view);
        msg = (TextView) view.findViewById(R.id.df_lock_top_msg);
        df_lock_top_login = (TextView) view.findViewById(R.id.df_lock_top_login);

        // The listeners are attached to the views found just above. Running setListener before
        // those findViewById calls would dereference null fields.
        setListener();

        type = getData();
        mFormResult = getFormResult();

        // Putting the literal first keeps a null type from throwing. Any value other than "2"
        // shows the close title.
        if ("2".equals(type)) {
            title.setText("修改手势密码");
        } else {
            title.setText("关闭手势密码");
        }

        return view;
    }

    private void setListener() {
        lockBigPatternView.setOnPatternListener(onPatternListener);
        df_lock_top_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPasswordDialog();
            }
        });
        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }


    /**
     * 展示Dialog
     */
    private void showPasswordDialog() {
        // Any earlier dialog is dismissed and replaced rather than reused. This way the retry
        // button in showErrorDialog always reopens a fresh, empty input.
        if (passwordDialog != null) {
            passwordDialog.dismiss();
        }
        passwordDialog = new PasswordDialog(getZRActivity());
        passwordDialog.setTitle("请输入登录密码");
        // Not cancelable, so back or an outside tap cannot close it; only onCancelDialog or a
        // server reply dismisses it.
        passwordDialog.setCancelable(false);
        passwordDialog.setOnClickButtonListener(new OnClickButtonListener() {
            @Override
            public void onConfirmDialog(String message, Dialog dialog) {
                // 请求验证
                String strOlcDeviceLocalCode = getClientEngine().getDeviceCode(); //设备Code
                // Long.parseLong throws if the stored user id is empty or not numeric. This line
                // sits outside the try in the result callback, so such an error is not turned into
                // the network-error message.
                long lUserId = Long.parseLong(UserInfoManager.getPerlUserId());
                // The request carries only the Md5Utils.encode result of the typed text, never the
                // text itself.
                String strPassword = Md5Utils.encode(message);
                CDO cdoRequest = new CDO();
                cdoRequest.setStringValue("strServiceName", "UserService");
                cdoRequest.setStringValue("strTransName", "queryIsLoginPwd");
                cdoRequest.setStringValue("strOlcDeviceLocalCode", strOlcDeviceLocalCode);
                cdoRequest.setLongValue("lUserId", lUserId);
                cdoRequest.setStringValue("strPassword", strPassword);
                getClientEngine().raiseTrans(new onTransResult() {
                    @Override
                    public void onTransResult(String onTransResult) {
                        try {
                            CDO cdoResult = CDO.fromXML(onTransResult);
                            CDO cdoReturn = cdoResult.getCDOValue("cdoReturn");
                            String nCode = cdoReturn.getStringValue("nCode");
                            // The dialog is dismissed before the code is checked, so it closes on
                            // success and on rejection alike. On rejection, showErrorDialog then
                            // offers to reopen it.
                            passwordDialog.dismiss();
                            // The code is compared as the string "0". A missing cdoReturn or nCode
                            // throws inside the try and ends in the network-error branch below.
                            if (!nCode.equals("0")) {
                                showErrorDialog(cdoReturn.getStringValue("strText"));
                            } else {
                                if ("2".equals(type)) {
                                    // The form is opened with null as the first argument, while
                                    // gotoSetForm passes this form. The result callback is passed
                                    // on so the next form reports straight to the original caller.
                                    ZiRuForm form = getClientEngine().openForm(null,
                                            JmpUrlConfig.LINK_20008, "", 1, "2", 1);
                                    form.setFormResult(mFormResult);
                                } else {
                                    closeGesture();
                                }
                            }
                        } catch (Exception e) {
                            // Every exception from parsing the XML or from either branch above is
                            // reported with this same message.
                            getClientEngine().info("网络错误，请稍后重试");
                        }
                    }
                }, cdoRequest, ModifyGesturePasswordForm.this);

            }

            @Override
            public void onCancelDialog(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onBack(Dialog dialog) {

            }
        });
        passwordDialog.show();
    }

    /**
     * 关闭手势密码
     */
    private void closeGesture() {
        CloseGesturePresenter closeGesturePresenter = new CloseGesturePresenter();
        closeGesturePresenter.closePwd(new DFSetGesturePresenter.ResultCallback() {
            @Override
            public void onSuccess(ReturnData head, CDO response) {
                // Any nonzero server code reports 400 and leaves this form open. Only code 0
                // reports 200 and then calls onBackPressed, so the caller gets the outcome before
                // the form goes away.
                if (head.getnCode() != 0) {
                    mFormResult.onSDKForResult("", 400, null);
                    return;
                }
                mFormResult.onSDKForResult("", 200, null);
                onBackPressed();
            }

            @Override
            public void onFailure(String error) {
                mFormResult.onSDKForResult("", 400, null);
            }
        }, this);
    }

    /**
     * 跳转
     */
    private void gotoSetForm(List<Cell> pattern) { //跳转第一次修改

        DFVertifyGpPresenter dfVertifyGpPresenter = new DFVertifyGpPresenter();
        // The drawn cells are turned into a string by LockScreeView.patternToString. The server,
        // not this code, decides whether the pattern matches.
        dfVertifyGpPresenter.getVertifyGpData(LockScreeView.patternToString(pattern), new DFVertifyGpPresenter.ResultCallback() {
            @Override
            public void onSuccess(String strJson, CDO response) {
                CDO rootCDO = CDO.fromXML(strJson);
                CDO cdoReturn = rootCDO.getCDOValue("cdoReturn");
                String nCode = cdoReturn.getStringValue("nCode");
                // nCode must be a decimal integer string; otherwise parseInt throws, and nothing
                // in this callback catches it.
                int i = Integer.parseInt(nCode);
                if (i == 0) {
                    if ("2".equals(type)) {
                        ZiRuForm form = getClientEngine().openForm(ModifyGesturePasswordForm.this,
                                JmpUrlConfig.LINK_20008, "", 1, "2", 1);
                        form.setFormResult(mFormResult);
                    } else {
                        closeGesture(); //关闭手势密码请求
                    }
                } else if (i == -2) {
                    String strText = cdoReturn.getStringValue("strText");//错误次数
                    int count = 0;
                    if (!TextUtils.isEmpty(strText)) {
                        try {
                            count = Integer.parseInt(strText);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    // Four attempts are allowed. For example, strText "1" gives 4 - 1 = 3 chances
                    // left, while "4" gives 0 and shows the lock-out dialog. Empty or unparsable
                    // text leaves count at 0, so 4 chances are shown.
                    int dissCount = 4 - count;
                    if (dissCount == 0) {
                        updateView("多次输入错误，请使用验证登录密码修改");
                        showForgetDialog("提示", "多次输入错误，请使用验证登录密码修改", "确定");
                    } else {
                        updateView("密码错误，还有" + dissCount + "次机会");
                    }
                } else if (i == -4) {
                    updateView("多次输入错误，请使用验证登录密码修改");
                    showForgetDialog("提示", "多次输入错误，请使用验证登录密码修改", "确定");
                } else {
                    // Any other code shows the server's own text as the error.
                    String strText = cdoReturn.getStringValue("strText");//错误描述
                    updateView(strText);
                }
            }

            @Override
            public void onFailure(String msg) {

            }
        }, this);
    }

    /**
     * 展示错误提示框
     */
    private void showErrorDialog(String msg) {
        // Only a dialog that is still showing needs dismissing. A new MyDialog is always built, so
        // the message and the retry listener never go stale.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = new MyDialog(getZRActivity());
        mDialog.setCancelable(false);
        // The cancel button has a null listener, so MyDialog just dismisses itself. The retry
        // button dismisses the dialog and reopens password entry, which can loop until the
        // password is accepted or the user cancels.
        mDialog.setTitle("提示").setMessage(msg).setNegativeButton("取消", null)
                .setPositiveButton("重新输入", new MyDialog.OnClickDialogListener() {
                    @Override
                    public void onClick(MyDialog dialog) {
                        dialog.dismiss();
                        showPasswordDialog();
                    }
                });
        mDialog.show();
    }


    /**
     * Only onPatternDetected acts. Start, clear and per-cell events do nothing, so a check starts
     * only once a whole pattern is finished.
     */
    LockScreeView.OnPatternListener onPatternListener = new LockScreeView.OnPatternListener() {

        @Override
        public void onPatternStart() {

        }

        @Override
        public void onPatternCleared() {

        }

        @Override
        public void onPatternCellAdded(List<Cell> pattern) {

        }

        @Override
        public void onPatternDetected(List<Cell> pattern) {
            gotoSetForm(pattern);
        }
    };

    /**
     * @param msgt 修改View
     */
    public void updateView(String msgt) {
        // Shared error display for every pattern failure: red text, the Wrong display mode and a
        // shake of the message.
        msg.setText(msgt);
        msg.setTextColor(Constants.LOCK_MSG_FONT_ERROR_COLOR);

        lockBigPatternView.setDisplayMode(LockScreeView.DisplayMode.Wrong);
        AnimUtil.shakeView(getZRActivity(), msg, null);

        // The Handler binds to the current thread's Looper. The 200 ms delay keeps the wrong
        // pattern visible briefly before clearPattern wipes it, and the message value 1 is never
        // checked.
        new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                lockBigPatternView.clearPattern();
            }
        }.sendEmptyMessageDelayed(1, 200);
    }

    /**
     * 展示询问框
     */
    private void showForgetDialog(String title, String message, String postive) {
        // Unlike the other dialogs, this one is created once and reused. A showing instance is
        // dismissed and then shown again with the new texts, and its confirm listener is attached
        // only when it is first created.
        if (forgetPasswordDialog != null && forgetPasswordDialog.isShowing()) {
            forgetPasswordDialog.dismiss();
        }
        if (forgetPasswordDialog == null) {
            forgetPasswordDialog = new ForgetPasswordDialog(getZRActivity());
            forgetPasswordDialog.setCancelable(false);
            forgetPasswordDialog.setPostiveButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    forgetPasswordDialog.dismiss();

                    // The old id is captured before clearUserLocalInfo and initUserData run. The
                    // ForgetGesturePassword key is therefore built from the user who failed, while
                    // setServiceHostUserId gets whatever id those calls leave behind.
                    String userId = UserInfoManager.getPerlUserId();
                    UserInfoManager.clearUserLocalInfo(); // 清除登录用户当前信息
                    UserInfoManager.initUserData(); // 重新建立用户信息
                    getClientEngine().setSharedData("loginState", "0"); // LoginState
                    getClientEngine().setServiceHostUserId(UserInfoManager.getPerlUserId());
                    getClientEngine().saveData(userId + "ForgetGesturePassword", "1");


                    getClientEngine().openForm(ModifyGesturePasswordForm.this,
                            JmpUrlConfig.LINK_15016, "登录", 1, "", 1);
                }
            });
        }

        forgetPasswordDialog.setTitle(title);
        forgetPasswordDialog.setPostiveButtonText(postive);
        forgetPasswordDialog.setMessage(message);
        forgetPasswordDialog.show();
    }
}
