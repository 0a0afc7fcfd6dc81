/*
 * Modal dialog that asks for a login password. initView inflates the layout, wires the confirm and
 * cancel buttons to onClick, and attaches a text watcher that links the input to its clear button.
 * Pressing either button first posts message 8 to handler, which toggles the soft keyboard unless
 * the host activity's input mode is always-visible, and then reports to the OnClickButtonListener.
 * Confirm trims the input and, instead of reporting, shakes the input group with a hint when the
 * input is empty or outside 6 to 20 characters. The listener must be set before a button is
 * pressed, since onClick calls it without a null check.
 */
package com.evtalio.gesture.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtalio.gesture.AnimUtil;
import com.evtalio.gesture.OnClickButtonListener;
import com.evtalio.gesture.R;
import com.evtalio.gesture.TextTypeUtils;
import com.evtalio.gesture.callback.TextChangeListener;

@SuppressLint({"HandlerLeak", "CutPasteId"})
public class PasswordDialog extends Dialog implements View.OnClickListener {

    // The view of this dialog, built by initView.
    private View view;
    private LayoutInflater inflater;

    private OnClickButtonListener listener;

    private RelativeLayout editTextGroupLayout;

    private EditText mPassWord;

    private ImageButton mPassWordClear;

    private Button dialog_confirm;

    private Button dialog_cancel;

    private String payPassword;

    private Context context;
    private TextView dialog_top_title;

    private boolean isOpenSoftKeyboard = true;//默认为 true

    private String title = "";


    // The context must be an Activity, because isShowSoftKey casts it to one whenever the handler
    // processes message 0 or 8.
    public PasswordDialog(@NonNull Context context) {
        super(context);
        this.context = context;
        initView();
    }

    // True only when the window's soft input mode equals SOFT_INPUT_STATE_ALWAYS_VISIBLE exactly,
    // so any adjust bits combined with it make the comparison false.
    private boolean isShowSoftKey() {
        return ((Activity) context).getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
    }

    public PasswordDialog setOnClickButtonListener(OnClickButtonListener listener) {
        this.listener = listener;
        return this;
    }

    // A null or empty title leaves both the stored title and the shown text unchanged; returning
    // this lets calls be chained after construction.
    public PasswordDialog setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            this.title = title;
            dialog_top_title.setText(title);
        }

        return this;
    }

    public Button getConfirmButton() {
        return dialog_confirm;
    }

    public Button getCancelButton() {
        return dialog_cancel;
    }

    public ImageButton getClearlButton() {
        return mPassWordClear;
    }

    public boolean isOpenSoftKeyboard() {
        return isOpenSoftKeyboard;
    }

    /**
     * 设置是否默认打开软键盘，默认为 true .
     *
     * @param openSoftKeyboard true
     */
    public void setOpenSoftKeyboard(boolean openSoftKeyboard) {
        isOpenSoftKeyboard = openSoftKeyboard;
    }

    @SuppressLint({"InflateParams", "CutPasteId"})
    public void initView() {
        // Runs from the constructor, so every view field is set before any setter or getter can be
        // used; calling it again inflates a fresh layout and replaces the content view.
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.z2_dialog_normal_password, null);
        dialog_top_title = (TextView) view.findViewById(R.id.dialog_top_title);
        editTextGroupLayout = (RelativeLayout) view.findViewById(R.id.df_login_passwordLayout);
        mPassWord = (EditText) view.findViewById(R.id.df_login_passwordEt);
        mPassWordClear = (ImageButton) view.findViewById(R.id.df_btn_edittext_password_clear);
        dialog_confirm = (Button) view.findViewById(R.id.df_btn_financing_dafeibao_dialog_confirm);
        dialog_cancel = (Button) view.findViewById(R.id.df_btn_financing_dafeibao_dialog_cancel);
        setListener();

        setContentView(view);
    }

    private void setListener() {
        dialog_confirm.setOnClickListener(this);
        dialog_cancel.setOnClickListener(this);

        //登录密码输入
        mPassWord.addTextChangedListener(new TextChangeListener(mPassWord,
                mPassWordClear, TextTypeUtils.getType(0)));
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.df_btn_financing_dafeibao_dialog_cancel) {
            // The keyboard toggle is only queued here, so the handler processes it later rather
            // than inside this click callback.
            handler.sendEmptyMessage(8);
            listener.onCancelDialog(this);
        } else if (v.getId() == R.id.df_btn_financing_dafeibao_dialog_confirm) {
            handler.sendEmptyMessage(8);
            // Both checks use the trimmed text, so "  abc123  " becomes "abc123" with length 6 and
            // passes, while "abc12" (length 5) or a 21-character string is rejected with a shake
            // and the dialog stays open.
            payPassword = mPassWord.getText().toString().trim();
            if (TextUtils.isEmpty(payPassword)) {
                AnimUtil.shakeView(context, editTextGroupLayout, "请输入登录密码！");
                return;
            }
            if (payPassword.length() < 6
                    || payPassword.length() > 20) {
                AnimUtil.shakeView(context, editTextGroupLayout, "登录密码长度不正确！");
                return;
            }
            listener.onConfirmDialog(payPassword, this);
        }

    }

    // Bound to the looper of the thread that constructs the dialog. Codes 0 and 8 take the same
    // action and any other code is ignored; toggleSoftInput flips the keyboard's current state
    // rather than forcing it shown or hidden.
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            InputMethodManager imm;
            switch (msg.what) {
                case 0:
                    if (!isShowSoftKey()) {
                        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        //切换软键盘显示状态
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    break;
                case 8:
                    if (!isShowSoftKey()) {
                        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        //切换软键盘显示状态
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    break;

            }
        }
    };
}
