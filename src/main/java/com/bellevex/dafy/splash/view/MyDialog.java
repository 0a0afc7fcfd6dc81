/*
 * A general-purpose dialog whose title, message, text input, checkbox row, custom body and two
 * buttons all start hidden and appear only when the matching setter is called. Construction
 * inflates the layout, hides every optional part, then re-applies any title and message passed in.
 * Most setters return this for chaining. A button click goes to its OnClickDialogListener, or
 * dismisses the dialog when none was given. show first checks that the owning activity is not
 * finishing.
 */
package com.bellevex.dafy.splash.view;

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

import com.bellevex.dafy.splash.R;

public class MyDialog extends Dialog implements DialogInterface {

	public static enum ButtonStyle {
		BLUE, GRAY
	}

	private Context context;

	private LayoutInflater inflater;

	private View mDialogLayout;

	/**
	 * Mirrors the flag last given to setCancelable; initView applies its default of true.
	 */
	private boolean isCancelable = true;

	private RelativeLayout mDialogTitleLayout;
	private LinearLayout mDialogBodyUserLayout;

	private View mDialogTopLine;

	private Button mDialogTopBack;

	private TextView mDialogTopTitle;

	private TextView mDialogMessage;
	
	private EditText mDialogMessageInput;

	private Button mDialogConfirm;
	private Button mDialogCancel;

	private String title;
	private String message;

	private String negativeButtonText;
	private String positiveButtonText;
	
	private LinearLayout ll_checked;
	private CheckBox cb_checked;
	private boolean isCheckedShow;
	private boolean isInputShow;
	
	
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

	@SuppressLint("InflateParams")
	private void initView() {
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDialogLayout = inflater.inflate(R.layout.common_my_dialog_layout, null);

		mDialogTitleLayout = (RelativeLayout) mDialogLayout
				.findViewById(R.id.df_dialog_title_layout);
		mDialogBodyUserLayout = (LinearLayout) mDialogLayout
				.findViewById(R.id.df_dialog_body_user_layout);

		mDialogTopLine = mDialogLayout.findViewById(R.id.dialog_top_line);
		mDialogTopBack = (Button) mDialogLayout.findViewById(R.id.dialog_top_back);

		mDialogTopTitle = (TextView) mDialogLayout
				.findViewById(R.id.dialog_top_title);

		mDialogMessage = (TextView) mDialogLayout
				.findViewById(R.id.df_dialog_message);
		mDialogMessageInput = (EditText) mDialogLayout
				.findViewById(R.id.df_dialog_message_input);
		
		this.ll_checked = (LinearLayout) mDialogLayout.findViewById(R.id.ll_checked);
		this.cb_checked = (CheckBox) mDialogLayout.findViewById(R.id.cb_checked);
		
		mDialogConfirm = (Button) mDialogLayout
				.findViewById(R.id.df_dialog_button_confirm);
		mDialogCancel = (Button) mDialogLayout
				.findViewById(R.id.df_dialog_button_cancel);

		// Everything optional is hidden first so the setTitle and setMessage calls below can
		// re-show only the parts that received a value. Swapping the order would hide them again.
		mDialogBodyUserLayout.setVisibility(View.GONE);
		mDialogTitleLayout.setVisibility(View.GONE);

		mDialogMessage.setVisibility(View.GONE);
		mDialogMessageInput.setVisibility(View.GONE);
		mDialogConfirm.setVisibility(View.GONE);
		mDialogCancel.setVisibility(View.GONE);

		// isShowBackView is still false at this point, so the back button is not shown during
		// construction.
		setTitle(title);
		setMessage(message);
		setContentView(mDialogLayout);
		setCancelable(isCancelable);
	}

	public MyDialog setNegativeButton(String text,
			final OnClickDialogListener onClickListener) {
		this.negativeButtonText = text;
		// A null or empty text is still stored, but the button stays hidden and gets no click
		// handler. setPositiveButton follows the same rule.
		if (!TextUtils.isEmpty(text)) {
			mDialogCancel.setVisibility(View.VISIBLE);
			mDialogCancel.setText(negativeButtonText);
			mDialogCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// When a listener is given the dialog stays open, so the listener must dismiss
					// it if that is wanted.
					if (onClickListener != null)
						onClickListener.onClick(MyDialog.this);
					else
						MyDialog.this.dismiss();
				}
			});
		}
		return this;
	}

	/**
	 * 
	 * @param text
	 * @param onClickListener
	 * @return
	 */
	public MyDialog setPositiveButton(String text,
			final OnClickDialogListener onClickListener) {
		this.positiveButtonText = text;
		if (!TextUtils.isEmpty(text)) {
			mDialogConfirm.setVisibility(View.VISIBLE);
			mDialogConfirm.setText(positiveButtonText);
			mDialogConfirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (onClickListener != null) {
						onClickListener.onClick(MyDialog.this);
					} else
						MyDialog.this.dismiss();
				}
			});
		}

		return this;
	}

	public MyDialog setTitle(String title) {
		// Only null is skipped, so an empty string still shows the title bar. The back button
		// appears here only if setShowBackView(true) was called earlier.
		if (title != null) {
			this.title = title;
			mDialogTopTitle.setText(title);
			mDialogTitleLayout.setVisibility(View.VISIBLE);
			if (isShowBackView)
				mDialogTopBack.setVisibility(View.VISIBLE);
		}
		return this;
	}

	public MyDialog setMessage(SpannableString stylemessage, String message) {
		// Both arguments must be non-null. The styled text is what appears on screen, while the
		// plain string is what gets stored in message.
		if (message != null && stylemessage != null) {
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
	
	
	public MyDialog setMessagePositon(int gravity){
		mDialogMessage.setGravity(gravity);
		return this;
	}

	public MyDialog setView(View message) {
		if (message != null) {
			// Any body view added earlier is removed, so only the latest view is kept.
			mDialogBodyUserLayout.removeAllViews();
			mDialogBodyUserLayout.addView(message);
			mDialogBodyUserLayout.setVisibility(View.VISIBLE);
		}
		return this;
	}

	public void setPadding(int padding) {
		if (mDialogLayout != null) {
			// A negative value is clamped to 0 and then applied equally to all four sides.
			if (padding < 0)
				padding = 0;
			mDialogLayout.setPadding(padding, padding, padding, padding);
		}
	}

	public MyDialog setLineColor(int color) {
		if (mDialogTopLine != null)
			mDialogTopLine.setBackgroundColor(color);
		return this;
	}

	public MyDialog setLineVisible(int visible) {
		if (mDialogTopLine != null)
			mDialogTopLine.setVisibility(visible);
		return this;
	}

	public MyDialog setTitleTextColor(int color) {
		if (mDialogTopTitle != null)
			mDialogTopTitle.setTextColor(color);
		return this;
	}

	public MyDialog setTitleTextSize(float size) {
		if (mDialogTopTitle != null)
			mDialogTopTitle.setTextSize(size);
		return this;
	}

	public MyDialog setMessageTextSize(float size) {
		if (mDialogMessage != null)
			mDialogMessage.setTextSize(size);
		return this;
	}

	public MyDialog setMessageTextColor(int color) {
		if (mDialogMessage != null)
			mDialogMessage.setTextColor(color);
		return this;
	}

	private boolean isShowBackView = false;

	/**
	 * true shows the back button at once and also lets later setTitle calls show it. false only
	 * clears the flag and does not hide a button that is already visible.
	 */
	public MyDialog setShowBackView(boolean display) {
		isShowBackView = display;
		if (display) {
			if (mDialogTopBack != null) {
				mDialogTopBack.setVisibility(View.VISIBLE);
			}
		}
		return this;
	}

	@Override
	public void setCancelable(boolean flag) {
		isCancelable = flag;
		super.setCancelable(flag);
	}

	/**
	 * Callers subclass this to handle a button press. They receive the dialog so they can read its
	 * state or dismiss it.
	 */
	abstract public static class OnClickDialogListener {

		abstract public void onClick(MyDialog dialog);
	}

	// Only shows while the owning activity is not finishing
	@Override
	public void show() {
		// The context must be an Activity, otherwise this cast throws ClassCastException.
		boolean cannel = ((Activity) context).isFinishing();
		if (!cannel)
			super.show();
	}
	/**
	 * Keeps isCheckedShow in step with the checkbox row's visibility, so getCheckedSelectState
	 * knows whether the checkbox counts.
	 */
	public MyDialog changeCheckedShow(boolean isCheckedShow) {
		if(ll_checked!=null){
			if(isCheckedShow) {
				this.ll_checked.setVisibility(View.VISIBLE);
				this.isCheckedShow = true;
			}else{
				this.ll_checked.setVisibility(View.GONE);
				this.isCheckedShow = false;
			}
			
		}
		return this;
	}
	public boolean getCheckedShow() {
		return isCheckedShow;
	}
	public boolean getCheckedSelectState() {
		// While the row is hidden the checkbox reads as unchecked, whatever its actual state.
		if(this.isCheckedShow && this.cb_checked!=null){
			return this.cb_checked.isChecked();
		}else{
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
		}else{
			mDialogMessageInput.setVisibility(View.GONE);
		}
	}
	public String getInputMessage(){
		// Returns the input text with leading and trailing whitespace removed. It can be read even
		// while the field is hidden.
		return mDialogMessageInput.getText().toString().trim();
	}
	
	public void setDialogBackgroundTranseparent() {
		// Passing null removes the layout's background drawable entirely.
		this.mDialogLayout.setBackgroundDrawable(null);
	}
}
