/*
 * Modal dialog with a title, a message and two buttons; here it offers re-login after a forgotten
 * or locked gesture password. Every constructor ends in initView, which inflates the layout, wires
 * both buttons to this class and installs the view. The cancel button always dismisses the dialog.
 * The confirm button only calls the listener given through setPostiveButtonListener, so that
 * listener decides whether the dialog closes.
 */
package com.evtalio.gesture.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evtalio.gesture.R;

public class ForgetPasswordDialog extends Dialog implements View.OnClickListener {
    private LayoutInflater inflater = null;
    private View view = null;
    private Button btnCancel = null;
    private Button btnSure = null;
    private Context context = null;
    private TextView tv_message = null;
    private TextView tv_title = null;
    private View.OnClickListener postiveListener = null;

    /**
     * Applies R.style.MyDialogStyle; the other two constructors take the theme or the cancel
     * settings from the caller.
     */
    public ForgetPasswordDialog(@NonNull Context context) {
        super(context, R.style.MyDialogStyle);
        this.context = context;
        initView();
    }

    public ForgetPasswordDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
        initView();
    }

    protected ForgetPasswordDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        initView();
    }

    private void initView() {
        // Uses the context field, so every constructor assigns it before calling initView.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        view = inflater.inflate(R.layout.dialog_forgetpassword, null);

        btnCancel = (Button) view.findViewById(R.id.btn_quite);
        btnSure = (Button) view.findViewById(R.id.btn_sure);

        btnSure.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        tv_message = (TextView) view.findViewById(R.id.tv_message);

        tv_title = (TextView) view.findViewById(R.id.tv_title);

        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
    }

    public void setMessage(String message) {
        tv_message.setText(message);
    }

    /**
     * Overloads Dialog.setTitle with a String parameter, so a String call changes the layout's
     * title view, not the window title. A null or empty title hides that view completely.
     */
    public void setTitle(String strtitle) {
        if (!TextUtils.isEmpty(strtitle)) {
            tv_title.setText(strtitle);
            tv_title.setVisibility(View.VISIBLE);
        } else {
            tv_title.setVisibility(View.GONE);
        }
    }

    public void setPostiveButtonText(String postive) {
        btnSure.setText(postive);
    }

    @Override
    public void onClick(View view) {
        // Both buttons share this handler and are told apart by view id.
        if (view.getId() == R.id.btn_quite) {
            this.dismiss();
        } else if (view.getId() == R.id.btn_sure) {
            // With no listener set, the confirm button does nothing and the dialog stays open.
            if (postiveListener != null) {
                postiveListener.onClick(btnSure);
            }
        }
    }

    public void setPostiveButtonListener(View.OnClickListener listener) {
        postiveListener = listener;
    }
}
