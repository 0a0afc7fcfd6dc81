/*
 * General dialog built on one inflated layout. Most of its parts (title bar, message, text input,
 * custom body and the two buttons) start hidden, and the setter that fills each part also shows
 * it. Most setters return the dialog so calls can be chained, as ModifyGesturePasswordForm does
 * with setTitle, setMessage and both button setters before calling show(). The Context passed in
 * is cast to Activity in show(), so it must be an Activity. A button click goes to its
 * OnClickDialogListener, which then owns dismissal; a null listener makes the button just dismiss.
 */
package com.evtalio.gesture.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtalio.gesture.R;

public class MyDialog extends Dialog implements DialogInterface {
    /**
     * Holds the one caller view set by setView. It stays hidden until then.
     */
    private LinearLayout mDialogBodyUserLayout; // 控件使用者布局
    private View mDialogLayout; // 對話塊視圖
    private Button mDialogConfirm; // 确认按钮
    private Button mDialogCancel; // 取消按钮
    private Button mDialogTopBack; // 顶部返回按钮

    private LayoutInflater inflater;
    private String positiveButtonText;
    private String negativeButtonText;
    private TextView mDialogTopTitle; // 标题
    private String title; // 标题
    private TextView mDialogMessage; // 消息
    private EditText mDialogMessageInput; // 输入框
    private String message;
    private View mDialogTopLine; // 顶部分割线
    private CheckBox cb_checked;
    private LinearLayout ll_checked;
    /**
     * Matches ll_checked's visibility only when that row is changed through changeCheckedShow.
     * getCheckedSelectState relies on it.
     */
    private boolean isCheckedShow = false;
    private boolean isInputShow = false;
    private RelativeLayout mDialogTitleLayout;
    /**
     * Kept in step by the overridden setCancelable. Its default of true is applied at the end of
     * initView.
     */
    private boolean isCancelable = true;
    /**
     * setTitle shows the back button only if this is already true when setTitle runs, so
     * setShowBackView has to come first or show the button itself.
     */
    private boolean isShowBackView = false;

    /**
     * context must be stored before initView, which uses it to get the inflater. With no title or
     * message here, initView leaves both of those parts hidden.
     */
    public MyDialog(Context context) {
        super(context, R.style.loadingDialog);
        this.context = context;

        initView();
    }

    public MyDialog(Context context, String title) {
        super(context, R.style.loadingDialog);
        this.context = context;
        this.title = title;

        initView();
    }

    public MyDialog(Context context, String title, String message) {
        super(context, R.style.loadingDialog);
        this.context = context;
        this.title = title;
        this.message = message;

        initView();
    }

    public enum ButtonStyle {
        BLUE, GRAY
    }

    /**
     * Assigned in every constructor before initView runs, and cast to Activity later in show().
     */
    private Context context;

    @SuppressLint("InflateParams")
    private void initView() {

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent because setContentView attaches it below. The matching lint
        // warning is suppressed on this method.
        mDialogLayout = inflater.inflate(R.layout.z2_dialog_layout, null);

        mDialogTitleLayout = (RelativeLayout) mDialogLayout.findViewById(R.id.df_dialog_title_layout);
        mDialogBodyUserLayout = (LinearLayout) mDialogLayout.findViewById(R.id.df_dialog_body_user_layout);
        mDialogTopLine = mDialogLayout.findViewById(R.id.dialog_top_line);
        mDialogTopBack = (Button) mDialogLayout.findViewById(R.id.dialog_top_back);
        mDialogTopTitle = (TextView) mDialogLayout.findViewById(R.id.dialog_top_title);
        mDialogMessage = (TextView) mDialogLayout.findViewById(R.id.df_dialog_message);
        mDialogMessageInput = (EditText) mDialogLayout.findViewById(R.id.df_dialog_message_input);

        ll_checked = (LinearLayout) mDialogLayout.findViewById(R.id.ll_checked);
        cb_checked = (CheckBox) mDialogLayout.findViewById(R.id.cb_checked);

        mDialogConfirm = (Button) mDialogLayout.findViewById(R.id.df_dialog_button_confirm);
        mDialogCancel = (Button) mDialogLayout.findViewById(R.id.df_dialog_button_cancel);

        // Everything is hidden first. setTitle and setMessage below show the title and message
        // again only when a constructor supplied them.
        mDialogBodyUserLayout.setVisibility(View.GONE);
        mDialogTitleLayout.setVisibility(View.GONE);
        mDialogMessage.setVisibility(View.GONE);
        mDialogMessageInput.setVisibility(View.GONE);
        mDialogConfirm.setVisibility(View.GONE);
        mDialogCancel.setVisibility(View.GONE);

        setTitle(title);
        setMessage(message);
        setContentView(mDialogLayout);
        // Calls the overridden setCancelable, which records the flag and then forwards it to
        // Dialog.
        setCancelable(isCancelable);
    }

    public MyDialog setNegativeButton(String text, final OnClickDialogListener onClickListener) {
        negativeButtonText = text;
        // Null or empty text leaves the button hidden and keeps any earlier click listener, though
        // the text is still stored.
        if (TextUtils.isEmpty(text)) {
        } else {
            mDialogCancel.setVisibility(View.VISIBLE);
            mDialogCancel.setText(negativeButtonText);
            mDialogCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When a listener is given, the dialog is not dismissed automatically. The
                    // listener must call dismiss itself, as the retry handler in
                    // ModifyGesturePasswordForm does.
                    if (onClickListener != null) {
                        onClickListener.onClick(MyDialog.this);
                    } else {
                        dismiss();
                    }
                }
            });
        }

        return this;

    }

    /**
     * Works like setNegativeButton, but for the confirm button.
     */
    public MyDialog setPositiveButton(String text, final OnClickDialogListener onClickListener) {
        positiveButtonText = text;
        if (TextUtils.isEmpty(text)) {
        } else {
            mDialogConfirm.setVisibility(View.VISIBLE);
            mDialogConfirm.setText(positiveButtonText);
            mDialogConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickListener != null) {
                        onClickListener.onClick(MyDialog.this);
                    } else {
                        dismiss();
                    }
                }
            });
        }

        return this;
    }

    public MyDialog setTitle(String title) {
        // A null title is ignored, so null cannot hide a title already shown. An empty string
        // still shows the title bar with no text.
        if (null != title) {
            this.title = title;
            mDialogTopTitle.setText(title);
            mDialogTitleLayout.setVisibility(View.VISIBLE);
            if (isShowBackView) {
                mDialogTopBack.setVisibility(View.VISIBLE);
            }
        }
        return this;
    }

    /**
     * 设置带样式的消息
     */
    public MyDialog setMessage(SpannableString stylemessage, String message) {
        // Both arguments must be non-null. The plain string is stored while the styled one is
        // displayed.
        if (null != message && null != stylemessage) {
            this.message = message;
            mDialogMessage.setText(stylemessage);
            mDialogMessage.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public MyDialog setMessage(String message) {
        if (null != message) {
            this.message = message;
            mDialogMessage.setText(message);
            mDialogMessage.setVisibility(View.VISIBLE);
        }
        return this;
    }


    /**
     * 设置提示信息的位置
     *
     * @param locationX (Gravity.CENTER,靠左Gravity.LEFT，靠右Gravity.RIGHT)
     */
    public MyDialog setMessagePositon(int locationX) {
        // The value is passed straight to TextView.setGravity, so any Gravity constant or
        // combination works.
        mDialogMessage.setGravity(locationX);
        return this;
    }




    public MyDialog setView(View v) {
        if (null != v) {
            // Replaces any earlier custom view. A null view leaves the current body as it is.
            mDialogBodyUserLayout.removeAllViews();
            mDialogBodyUserLayout.addView(v);
            mDialogBodyUserLayout.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public void setPadding(int padding) {
        if (mDialogLayout != null) {

            // A negative value is clamped to 0. For example, -8 gives 0 padding on all four sides.
            if (padding < 0)
                padding = 0;
            mDialogLayout.setPadding(padding, padding, padding, padding);

        }
    }

    public MyDialog setLineColor(int color) {
        if (mDialogTopLine != null) {
            mDialogTopLine.setBackgroundColor(color);
        }
        return this;
    }

    public MyDialog setLineVisible(int visibility) {
        if (mDialogTopLine != null) {
            mDialogTopLine.setVisibility(visibility);
        }
        return this;
    }

    public MyDialog setTitleTextColor(int color) {
        if (mDialogTopTitle != null) {
            mDialogTopTitle.setTextColor(color);
        }
        return this;
    }

    public MyDialog setTitleTextSize(float size) {
        if (mDialogTopTitle != null) {
            mDialogTopTitle.setTextSize(size);
        }
        return this;
    }

    public MyDialog setMessageTextSize(float size) {
        if (mDialogMessage != null) {
            mDialogMessage.setTextSize(size);
        }
        return this;
    }

    public MyDialog setMessageTextColor(int color) {
        if (mDialogMessage != null) {
            mDialogMessage.setTextColor(color);
        }
        return this;
    }

    public MyDialog setShowBackView(boolean isShowBackView) {
        this.isShowBackView = isShowBackView;
        // Passing false records the flag but does not hide a back button already shown.
        if (isShowBackView && mDialogTopBack != null) {
            mDialogTopBack.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * 设置dialog消失的状态
     */
    @Override
    public void setCancelable(boolean flag) {
        isCancelable = flag;
        super.setCancelable(flag);
    }

    @Override
    public void show() {
        // Showing is skipped while the Activity is finishing, so no window is attached to a
        // closing screen. A non-Activity context throws ClassCastException here.
        if (!((Activity) context).isFinishing()) {
            super.show();
        }
    }


    /**
     * 管理多选控件摆放状态
     *
     * @param isZero 多选控件是否显示
     */
    public MyDialog changeCheckedShow(boolean isZero) {
        if (ll_checked != null) {
            if (isZero) {
                ll_checked.setVisibility(View.VISIBLE);
                isCheckedShow = true;
            } else {
                ll_checked.setVisibility(View.GONE);
                isCheckedShow = false;
            }
        }
        return this;
    }


    /**
     * 获取多选控件显示状态
     */
    public boolean getCheckedShow() {
        return isCheckedShow;
    }

    /**
     * 获取多选控件选中状态
     */
    public boolean getCheckedSelectState() {
        // Returns false whenever the row is not marked shown, even if the box itself is checked.
        if (isCheckedShow && cb_checked != null) {
            return cb_checked.isChecked();
        } else {
            return false;
        }
    }

    public boolean isInputShow() {
        return isInputShow;
    }

    public void setInputShow(boolean isInputShow) {
        this.isInputShow = isInputShow;
        if (isInputShow) {
            mDialogMessageInput.setVisibility(View.VISIBLE);
        } else {
            mDialogMessageInput.setVisibility(View.GONE);
        }
    }

    public String getInputMessage() {
        // Surrounding whitespace is trimmed. For example, "  abc " gives "abc".
        return mDialogMessageInput.getText().toString().trim();
    }

    public void setDialogBackgroundTranseparent(){
        // Clears the root layout's background drawable; no method here puts it back.
        mDialogLayout.setBackgroundDrawable(null);
    }

    /**
     * An abstract class rather than an interface, so callers subclass it anonymously. Its one
     * method receives the dialog so the handler can dismiss it.
     */
    abstract public static class OnClickDialogListener {
        public abstract void onClick(MyDialog dialog);
    }
}
