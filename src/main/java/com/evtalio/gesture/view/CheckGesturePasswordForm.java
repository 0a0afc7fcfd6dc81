/*
 * Screen where the user proves identity by drawing the gesture password. onCreateView inflates the
 * layout and caches its views, and onFormToAppear attaches the listeners. A finished pattern is
 * sent through DFVertifyGpPresenter, and the code in the response picks one of three paths: leave
 * the form and report success, show a wrong-pattern message, or offer a dialog that clears the
 * local login and opens the login form. Every wrong attempt goes through updateView, which marks
 * the pattern as wrong and has the handler clear it soon after.
 */
package com.evtalio.gesture.view;

import android.graphics.Color;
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
import com.evtalio.gesture.R;
import com.evtalio.gesture.bean.Cell;
import com.evtalio.gesture.present.DFVertifyGpPresenter;
import com.evtalio.ziru.clientengine.ClientEngine2;
import com.evtalio.ziru.clientengine.enginemanager.barstyle.BarStyles;
import com.evtalio.ziru.clientengine.enginemanager.sdk.onSDKResult;
import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.bellevex.commonlibrary.UserInfoManager;
import com.bellevex.commonlibrary.presenter.urlconfig.JmpUrlConfig;

import java.util.List;

/**
 * 输入手势码
 */
public class CheckGesturePasswordForm extends ZiRuForm {

    private LockScreeView lockBigPatternView;
    private ForgetPasswordDialog forgetPasswordDialog = null;
    private TextView tv_forget_gesture_password;

    private TextView ms_1;
    private TextView msg;

    TextView title;

    /**
     * Result sink taken from the engine in onCreateView; a successful check reports code 200
     * through it.
     */
    private onSDKResult mFormResult;
    /**
     * Static, so all instances share the engine of the most recently created form.
     */
    public static ClientEngine2 mClientEngine;

    /**
     * Created with no Looper argument, so it binds to the thread that constructs the form. Message
     * 1 clears the drawn pattern, and only updateView posts it.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    lockBigPatternView.clearPattern();
                    break;

                default:
                    break;
            }
        }

        ;
    };

    Button top_left;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_dafy_login_gesture_password, container, false);
        BarStyles.addBarView(getOrginUrl(), (LinearLayout) rootView.findViewById(R.id.ll_statusbar), getZRActivity());

        // onFormToAppear and the pattern callbacks rely on the views cached here, so the view must
        // be created before the form appears.
        mClientEngine = getClientEngine();
        mFormResult = getFormResult();

        title = (TextView) rootView.findViewById(R.id.top_title_text);
        title.setText("身份验证");

        top_left = (Button) rootView.findViewById(R.id.top_goback);

        lockBigPatternView = (LockScreeView) rootView.findViewById(R.id.df_gesture_lock_view);

        tv_forget_gesture_password = (TextView) rootView.findViewById(R.id.tv_forget_gesture_password);

        ms_1 = (TextView) rootView.findViewById(R.id.gesture_msg_1);
        msg = (TextView) rootView.findViewById(R.id.gesture_msg);

        return rootView;
    }

    @Override
    public void onFormToAppear() {
        super.onFormToAppear();
        // Runs on every appearance; the click listeners set here replace earlier ones rather than
        // adding to them.
        setListener();
    }

    private void setListener() {
        lockBigPatternView.setOnPatternListener(onPatternListener);

        tv_forget_gesture_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showForgetDialog("提示", "忘记手势密码，需要重新登录？", "重新登录");
            }
        });

        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same back(4) call the success path uses to leave this form.
                getClientEngine().back(4);
            }
        });

    }

    // 监听手势密码
    LockScreeView.OnPatternListener onPatternListener = new LockScreeView.OnPatternListener() {

        @Override
        public void onPatternStart() {
        }//开始输入

        @Override
        public void onPatternCleared() {
        }//清空

        @Override
        public void onPatternCellAdded(List<Cell> pattern) {

        }

        /**
         * 完成输入
         *
         * @param pattern
         */
        @Override
        public void onPatternDetected(List<Cell> pattern) {
            // Each finished pattern builds a new presenter and sends this string, which the
            // presenter encodes before posting.
            final String message = LockScreeView.patternToString(pattern);

            DFVertifyGpPresenter dfVertifyGpPresenter = new DFVertifyGpPresenter();
            dfVertifyGpPresenter.getVertifyGpData(message, new DFVertifyGpPresenter.ResultCallback() {
                @Override
                public void onSuccess(String returnData, CDO result) {
                    // Reads the cdoReturn node from the raw XML. nCode must be present and
                    // numeric, or parseInt throws inside the callback.
                    CDO cdoReturn = CDO.fromXML(returnData).getCDOValue("cdoReturn");

                    String nCode = cdoReturn.getStringValue("nCode");

                    int code = Integer.parseInt(nCode);
                    if (code == 0) {
                        // On success the steps run in this order: leave the form, report 200 to
                        // the caller, then store the current time in milliseconds under
                        // __VerifyGesturePasswordTime.
                        getClientEngine().back(4);
                        mFormResult.onSDKForResult("", 200, null);
                        getClientEngine().saveData("__VerifyGesturePasswordTime", System.currentTimeMillis() + "");
                    } else if (code == -2) {
                        // For code -2, strText carries the count of failed attempts; an empty or
                        // non-numeric value leaves number at 0.
                        String strNumber = cdoReturn.getStringValue("strText");
                        int number = 0;
                        if (!TextUtils.isEmpty(strNumber)) {
                            try {
                                number = Integer.parseInt(strNumber);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        // Four attempts in all: number 1 shows "3 chances left", and number 4
                        // shows the limit message and the re-login dialog.
                        if (4 - number == 0) {
                            updateView("多次输入错误，请使用验证登录密码修改");
                            showForgetDialog("提示", "多次输入错误，请使用验证登录密码修改", "确定");
                        } else {
                            updateView("密码错误，还有" + (4 - number) + "次机会");
                        }

                    } else if (code == -4) {
                        // Code -4 goes straight to the limit message and the dialog without
                        // reading a count.
                        updateView("多次输入错误，请使用验证登录密码重新登录");
                        showForgetDialog("提示", "多次输入错误，请使用验证登录密码修改", "确定");
                    } else {
                        // Any other code shows the server's strText unchanged.
                        updateView(cdoReturn.getStringValue("strText"));
                    }
                }

                @Override
                public void onFailure(String msg) {

                }
            }, CheckGesturePasswordForm.this);
        }
    };

    /**
     * Only one dialog instance is ever built. Later calls reuse it and change only the title,
     * message and button text, dismissing it first if it is showing.
     */
    private void showForgetDialog(String title, String message, String postive) {
        if (forgetPasswordDialog != null && forgetPasswordDialog.isShowing()) {
            forgetPasswordDialog.dismiss();
        }

        if (forgetPasswordDialog == null) {
            forgetPasswordDialog = new ForgetPasswordDialog(getZRActivity());
            forgetPasswordDialog.setCancelable(false);
            // The listener is attached only when the dialog is first created, so every later
            // showing runs the same re-login action whatever the button text.
            forgetPasswordDialog.setPostiveButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    forgetPasswordDialog.dismiss();
                    // The id is read before clearUserLocalInfo, so the ForgetGesturePassword flag
                    // is saved under the old user's key. setServiceHostUserId, by contrast, gets
                    // the id as it stands after initUserData.
                    String perlUserId = UserInfoManager.getPerlUserId();
                    UserInfoManager.clearUserLocalInfo();
                    UserInfoManager.initUserData();
                    // Marks the session as logged out ("0") before the login form opens.
                    getClientEngine().setSharedData("loginState", "0");
                    getClientEngine().setServiceHostUserId(UserInfoManager.getPerlUserId());

                    getClientEngine().saveData(perlUserId + "ForgetGesturePassword", "1");
                    getClientEngine().openForm(null, JmpUrlConfig.LINK_15016, "登录",1,"",1);
                }
            });

        }

        forgetPasswordDialog.setTitle(title);
        forgetPasswordDialog.setPostiveButtonText(postive);

        forgetPasswordDialog.setMessage(message);
        forgetPasswordDialog.show();
    }

    /**
     * Hides the first hint line, shows messages in red with a shake, and switches the lock view to
     * Wrong mode. 200 ms later the handler clears the pattern for the next try.
     */
    public void updateView(String messages) {
        ms_1.setVisibility(View.INVISIBLE);
        msg.setText(messages);
        msg.setTextColor(Color.parseColor("#FF0000"));
        lockBigPatternView.setDisplayMode(LockScreeView.DisplayMode.Wrong);
        AnimUtil.shakeView(getZRActivity(), msg, null);

        handler.sendEmptyMessageDelayed(1, 200);
    }

}
