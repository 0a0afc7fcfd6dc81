/*
 * Builds a configurable dialog from one inflated layout whose title bar, message, input field,
 * custom view area and both buttons start hidden. Each setter fills its part and makes it visible,
 * and most return the dialog so calls can be chained. Constructors store title and message before
 * initView runs, so initView can hand them to setTitle and setMessage, and a null value leaves
 * that part hidden. Button clicks go to an OnClickDialogListener when one is given and otherwise
 * dismiss. Cancelability is mirrored in isCancelable so the back-key handler can honour it.
 */
package com.bellevex.commonlibrary.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellevex.commonlibrary.R;

@SuppressWarnings("deprecation")
public class MyDialog extends Dialog implements DialogInterface {
    private LayoutInflater inflater;
    private View mDialogLayout;
    private View mDialogTopLine;
    private Button mDialogTopBack;
    private TextView mDialogTopTitle;
    private RelativeLayout mDialogTitleLayout;

    private TextView mDialogMessage;
    private Button mDialogConfirm;
    private Button mDialogCancel;
    private LinearLayout mDialogBodyUserLayout;
    private EditText mDialogMessageInput;
    private CheckBox checkBox;
    private LinearLayout checkedLayout;
    /**
     * True only after changeCheckedShow(true) ran with the checkbox row present;
     * getCheckedSelectState reads the box only while this is set.
     */
    private boolean isCheckedShow;
    private Context context;
    private String message;
    /**
     * Starts true, so initView makes every new dialog cancelable; the setCancelable override keeps
     * it in step with the dialog.
     */
    private boolean isCancelable = true;
    private String title;
    private String positiveButtonText;
    private String negativeButtonText;
    /**
     * Once true, a later setTitle also shows the back button; neither method hides the button when
     * the flag is false.
     */
    private boolean isShowBackView;
    private boolean isInputShow;

    /**
     * Chooses the cancel button's background and text colours in setCancelButtonStyle.
     */
    public enum ButtonStyle {
        BLUE, GRAY
    }
    public MyDialog(Context context) {
        super(context, R.style.commom_loadingDialog);
        this.context = context;
        initView();
    }

    public MyDialog(Context context, String title) {
        super(context, R.style.commom_loadingDialog);
        this.context = context;
        this.title = title;
        initView();
    }

    public MyDialog(Context context, String title, String message) {
        super(context, R.style.commom_loadingDialog);
        this.context = context;
        this.title = title;
        this.message = message;
        initView();
    }

    @SuppressLint("InflateParams")
    private void initView() {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDialogLayout = inflater.inflate(R.layout.common_my_dialog_layout, null);
        mDialogTitleLayout = (RelativeLayout) mDialogLayout.findViewById(R.id.df_dialog_title_layout);
        mDialogBodyUserLayout = (LinearLayout) mDialogLayout.findViewById(R.id.df_dialog_body_user_layout);
        mDialogTopLine = mDialogLayout.findViewById(R.id.dialog_top_line);
        mDialogTopBack = (Button) mDialogLayout.findViewById(R.id.dialog_top_back);
        mDialogTopTitle = (TextView) mDialogLayout.findViewById(R.id.dialog_top_title);
        mDialogMessage = (TextView) mDialogLayout.findViewById(R.id.df_dialog_message);
        mDialogMessageInput = (EditText) mDialogLayout.findViewById(R.id.df_dialog_message_input);
        checkedLayout = (LinearLayout) mDialogLayout.findViewById(R.id.ll_checked);
        checkBox = (CheckBox) mDialogLayout.findViewById(R.id.cb_checked);
        mDialogConfirm = (Button) mDialogLayout.findViewById(R.id.df_dialog_button_confirm);
        mDialogCancel = (Button) mDialogLayout.findViewById(R.id.df_dialog_button_cancel);
        mDialogBodyUserLayout.setVisibility(View.GONE);
        mDialogTitleLayout.setVisibility(View.GONE);
        mDialogMessage.setVisibility(View.GONE);
        mDialogMessageInput.setVisibility(View.GONE);
        mDialogConfirm.setVisibility(View.GONE);
        mDialogCancel.setVisibility(View.GONE);
        setTitle(title);
        setMessage(message);
        this.setContentView(mDialogLayout);
        // Goes through the override below, so isCancelable and the dialog agree from the start.
        this.setCancelable(isCancelable);
    }

    /**
     * Null or empty text leaves the cancel button hidden and without a listener. With a listener,
     * a click calls it and the dialog stays open unless the listener dismisses it; without one, a
     * click just dismisses.
     */
    public MyDialog setNegativeButton(String negativeButtonText, final OnClickDialogListener onClickListener) {
        this.negativeButtonText = negativeButtonText;
        if(!TextUtils.isEmpty(negativeButtonText)){
            mDialogCancel.setVisibility(View.VISIBLE);
            mDialogCancel.setText(this.negativeButtonText);
            mDialogCancel.setOnClickListener(new View.OnClickListener() {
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

    /**
     * Same rules as setNegativeButton, applied to the confirm button.
     */
    public MyDialog setPositiveButton(String positiveButtonText, final OnClickDialogListener onClickListener) {
        this.positiveButtonText = positiveButtonText;
        if(!TextUtils.isEmpty(this.positiveButtonText)){
            mDialogConfirm.setVisibility(View.VISIBLE);
            mDialogConfirm.setText(this.positiveButtonText);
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

    /**
     * A null title is ignored and the title bar keeps its state; any other value, empty text
     * included, shows the bar.
     */
    public MyDialog setTitle(String title) {
        if (title != null) {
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
     * Both arguments must be non-null; the styled text is what appears, while the plain string is
     * only stored in the message field.
     */
    public MyDialog setMessage(SpannableString stylemessage, String message) {
        if (message != null && stylemessage!=null) {
            this.message = message;
            mDialogMessage.setText(stylemessage);
            mDialogMessage.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public MyDialog setMessage(String message) {
        if (message != null) {
            this.message = message;
            mDialogMessage.setText(message);
            mDialogMessage.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * Takes Gravity flags for the message text, for example to centre it.
     */
    public MyDialog setMessagePositon(int gravity) {
        mDialogMessage.setGravity(gravity);
        return this;
    }

    /**
     * Replaces whatever view was added before, so the body area holds at most one custom view;
     * null leaves it unchanged.
     */
    public MyDialog setView(View view) {
        if (view != null) {
            mDialogBodyUserLayout.removeAllViews();
            mDialogBodyUserLayout.addView(view);
            mDialogBodyUserLayout.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * Negative sizes are clamped to zero, and the same padding goes on all four sides of the root
     * layout. This setter returns nothing, so it ends a chain.
     */
    public void setPadding(int paddingSize) {
        if (mDialogLayout != null) {
            if (paddingSize < 0) {
                paddingSize = 0;
            }
            mDialogLayout.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
        }
    }

    public MyDialog setLineColor(int color) {
        if (mDialogTopLine != null) {
            mDialogTopLine.setBackgroundColor(color);
        }
        return this;
    }

    /**
     * Expects a View visibility constant such as View.GONE.
     */
    public MyDialog setLineVisible(int visible) {
        if (mDialogTopLine != null) {
            mDialogTopLine.setVisibility(visible);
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

    /**
     * Passing false only clears the flag; a back button that is already shown stays visible.
     */
    public MyDialog setShowBackView(boolean isShowBackView) {
        this.isShowBackView = isShowBackView;
        if (isShowBackView) {
            if (mDialogTopBack != null) {
                mDialogTopBack.setVisibility(View.VISIBLE);
            }
        }
        return this;
    }


    /**
     * A null style leaves the cancel button as it is.
     */
    public MyDialog setCancelButtonStyle(ButtonStyle buttonStyle) {
        if (buttonStyle == ButtonStyle.BLUE) {
            mDialogCancel.setBackgroundResource(R.drawable.z2_df_button_blue);
            mDialogCancel.setTextColor(context.getResources().getColorStateList(R.drawable.z2_df_color_button_blue));
        } else if (buttonStyle == ButtonStyle.GRAY) {
            mDialogCancel.setBackgroundResource(R.drawable.z2_df_button_gray);
            mDialogCancel.setTextColor(context.getResources().getColorStateList(R.drawable.z2_df_color_button_gray));
        }
        return this;
    }

    /**
     * Receives the dialog itself so a handler can read its input or checkbox state and decide
     * whether to dismiss.
     */
    public abstract static class OnClickDialogListener {
        public abstract void onClick(MyDialog dialog);
    }

    /**
     * Records the flag before passing it on, since onKeyDown reads isCancelable rather than asking
     * the dialog.
     */
    @Override
    public void setCancelable(boolean flag) {
        this.isCancelable = flag;
        super.setCancelable(flag);
    }

    /**
     * Skips showing once the owning activity is finishing; the context must be an Activity or the
     * cast throws ClassCastException.
     */
    @Override
    public void show() {
        if (!((Activity) context).isFinishing()) {
            super.show();
        }
    }

    /**
     * On a back key press the dialog cancels itself when cancelable; the event is then still
     * passed to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (isCancelable) {
                this.cancel();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 改变check复选框显示
     *
     * @param isShow
     */
    public MyDialog changeCheckedShow(boolean isShow) {
        // With no checkbox row in the layout nothing changes and the shown flag keeps its old
        // value.
        if (checkedLayout != null) {
            if (isShow) {
                checkedLayout.setVisibility(View.VISIBLE);
                isCheckedShow = true;
            } else {
                checkedLayout.setVisibility(View.GONE);
                isCheckedShow = false;
            }
        }
        return this;
    }

    /**
     * 获取复选框的显示状态
     *
     * @return
     */
    public boolean getCheckedShow() {
        return isCheckedShow;
    }

    /**
     * 获取复选框的选择状态当复选框不显示时复选框没有选择
     *
     * @return
     */
    public boolean getCheckedSelectState() {
        // The box keeps its own checked state while hidden, so that state is reported again once
        // the row is shown.
        if (isCheckedShow && checkBox != null) {
            return checkBox.isChecked();
        }
        return false;
    }

    public boolean isInputShow() {
        return isInputShow;
    }

    /**
     * Only toggles the input field's visibility; any text already typed stays in the field.
     */
    public void setInputShow(boolean isInputShow) {
        this.isInputShow = isInputShow;
        if (isInputShow) {
            mDialogMessageInput.setVisibility(View.VISIBLE);
        } else {
            mDialogMessageInput.setVisibility(View.GONE);
        }
    }

    public String getInputMessage() {
        // Leading and trailing whitespace is trimmed, and the field is read even while it is
        // hidden.
        return mDialogMessageInput.getText().toString().trim();
    }


    /**
     * Removes the root layout's background drawable; nothing in this class restores it afterwards.
     */
    public void setDialogBackgroundTranseparent() {
        mDialogLayout.setBackgroundDrawable(null);
    }

}
