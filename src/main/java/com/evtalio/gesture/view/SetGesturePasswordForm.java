/*
 * Screen for setting or changing a gesture password by drawing it twice. onCreateView reads the
 * form's data as a mode: "2" titles the screen as a change, and any other value titles it as a
 * first set and hides the back button. The big lock view reports each finished drawing to
 * onPatternListener. A first drawing of at least 4 cells is saved in choosePattern and shown on
 * the small preview, and a matching second drawing is sent through DFSetGesturePresenter. On a
 * zero result code the form returns resultCode 200 to the SDK result and closes; errors go through
 * updateView, and reset returns to the first stage.
 */
package com.evtalio.gesture.view;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cdoframework.cdolib.data.cdo.CDO;
import com.evtalio.gesture.AnimUtil;
import com.evtalio.gesture.Constants;
import com.evtalio.gesture.R;
import com.evtalio.gesture.bean.Cell;
import com.evtalio.gesture.present.DFSetGesturePresenter;
import com.evtalio.ziru.clientengine.enginemanager.barstyle.BarStyles;
import com.evtalio.ziru.clientengine.enginemanager.sdk.onSDKResult;
import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.evtalio.ziru.network.presenter.ReturnData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SetGesturePasswordForm extends ZiRuForm {
    private String tag = "SetGesturePasswordForm";

    private TextView title;

    Button top_left;

    private SmallLockScreeView lockSmallPatternView;

    private LockScreeView lockBigPatternView;

    private TextView msg;
    private TextView reset_msg;

    private List<Cell> choosePattern;

    private boolean isFirstSet = true;//是否第一次设置

    private boolean isSetting = true;

    /**
     * Clears the big pattern view for any message, whatever its code.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            lockBigPatternView.clearPattern();
        }
    };

    private onSDKResult mFormResult;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.z2_activity_set_gesture_password, container, false);
        BarStyles.addBarView(getOrginUrl(), (LinearLayout) view.findViewById(R.id.ll_statusbar), getZRActivity());

        title = (TextView) view
                .findViewById(R.id.top_title_text);
        top_left = (Button) view.findViewById(R.id.top_goback);
        lockSmallPatternView =
                (SmallLockScreeView) view.findViewById(R.id.df_lock_small);

        // The small view only previews the saved first drawing, so touch input on it is turned
        // off.
        lockSmallPatternView.disableInput();

        lockBigPatternView = (LockScreeView) view.findViewById(R.id.df_gesture_lock_view);


        msg = (TextView) view.findViewById(R.id.df_lock_top_msg);
        reset_msg = (TextView) view.findViewById(R.id.df_lock_bottom_reset_msg);

        // type must be set here before any drawing can be detected, because the success callback
        // reads it to pick its branch.
        type = getData();
        mFormResult = getFormResult();
        if ("2".equals(type)) {
            title.setText("修改手势密码");
        } else {
            title.setText("设置手势密码");
            top_left.setVisibility(View.INVISIBLE);
        }
        setListener();
        return view;
    }

    private void setListener() {
        lockBigPatternView.setOnPatternListener(onPatternListener);

        reset_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("ResourceAsColor")
            public void onClick(View v) {
                reset();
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
     * Returns to the first-drawing stage by clearing both views and setting choosePattern to null,
     * so onPatternDetected saves the next valid drawing afresh.
     */
    private void reset() {

        lockBigPatternView.clearPattern();
        lockSmallPatternView.clearPattern();
        msg.setText("请设置手势密码");
        msg.setTextColor(Color.parseColor("#FF0000"));
        isFirstSet = true;
        choosePattern = null;
        reset_msg.setVisibility(View.INVISIBLE);
    }

    private String type = null;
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
            // Short drawings are rejected in either stage without touching isFirstSet, so a 3-cell
            // second drawing keeps the saved first one and lets the user retry.
            if (pattern.size() < 4) {
                updateView("至少连接4个点，请重试");
                return;
            }
            if (isFirstSet) {
                lockSmallPatternView.setPattern(SmallLockScreeView.DisplayMode.Correct, pattern);
                // choosePattern is null on first entry and after reset; copying into a new
                // ArrayList keeps the saved drawing separate from the list object the view passed
                // in.
                if (choosePattern == null) {
                    choosePattern = new ArrayList<Cell>(pattern);
                }
                isFirstSet = false;
                msg.setText("再次输入以确认");
                msg.setTextColor(Constants.LOCK_MSG_FONT_DEFAULT_COLOR);
                lockBigPatternView.clearPattern();
                reset_msg.setVisibility(View.VISIBLE);
            } else {//第二次
                // List.equals compares size and each element in order, so the same cells drawn in
                // a different order do not match; a mismatch keeps the first drawing and stays in
                // the confirm stage.
                if (pattern.equals(choosePattern)) {//与第一次一致
                    DFSetGesturePresenter dfSetGesturePresenter = new DFSetGesturePresenter();
                    dfSetGesturePresenter.getSettingGpData(LockScreeView.patternToString(pattern), new DFSetGesturePresenter.ResultCallback() {
                        @Override
                        public void onSuccess(ReturnData returnData, final CDO cdo) {
                            // A non-zero code shows the returned text as an error and leaves the
                            // form open in the confirm stage.
                            if (returnData.getnCode() != 0) {
                                updateView(returnData.getStrText());
                                return;
                            }
                            try {
                                JSONObject object = new JSONObject();
                                object.put("resultCode", "200");
                                if ("2".equals(type)) {
                                    mFormResult.onSDKForResult("", 200, object);
                                } else {
                                    mFormResult.onSDKForResult("", 200, object);
                                    // Only the first-set path stores the current time, in
                                    // milliseconds as a string, under this key; the change path
                                    // returns the same result without it.
                                    getClientEngine().saveData("__VerifyGesturePasswordTime", System.currentTimeMillis() + "");
                                }
                                onBackPressed();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(String errorMsg) {
                            // A network failure shows only a toast, leaving the drawn pattern and
                            // the current stage as they were.
                            Toast.makeText(getZRActivity(), "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    },SetGesturePasswordForm.this);
                } else {
                    updateView("与上一次绘制不一致，请重新绘制");
                }

            }
        }
    };


    /**
     * Runs its work through runOnUiThread, so both the presenter callback and the pattern listener
     * can call it; the pattern is marked wrong, the message shaken, and then the pattern is
     * cleared.
     */
    public void updateView(final String str) {
        getZRActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                msg.setText(str);
                msg.setTextColor(Constants.LOCK_MSG_FONT_ERROR_COLOR);
                lockBigPatternView.setDisplayMode(LockScreeView.DisplayMode.Wrong);
                // 左右移动动画
                AnimUtil.shakeView(getZRActivity(), msg, null);
                lockBigPatternView.clearPattern();
            }
        });
    }
}
