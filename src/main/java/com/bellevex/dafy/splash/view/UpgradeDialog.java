/*
 * Shows an upgrade prompt with a bold title, a content text, an optional size row and confirm and
 * cancel buttons. The constructor inflates the layout, caches its views and makes the dialog
 * non-cancelable, so only the button handlers can close it. Setters then fill in the text. Unlike
 * MyDialog, nothing is hidden at construction, so initial visibility comes from the layout itself.
 */
package com.bellevex.dafy.splash.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellevex.dafy.splash.R;

public class UpgradeDialog extends Dialog implements DialogInterface {

	private Context context;
	private LayoutInflater inflater;

	private View mDialogLayout;
	private TextView mTvTitle;

	private Button mDialogConfirm;
	private Button mDialogCancel;

	private String negativeButtonText;
	private String positiveButtonText;

	private TextView mTvDialogContent;

	private View mView;

	private TextView mTvNumBig;
	private String mMsgNum;
	private LinearLayout ll_upgrade_size;

	public UpgradeDialog(Context context) {
		super(context, R.style.loadingDialog);
		this.context = context;
		initView();
	}

	public UpgradeDialog(Context context, String msgNUm) {
		super(context, R.style.loadingDialog);
		this.context = context;
		this.mMsgNum = msgNUm;
		initView();
	}

	@SuppressLint("InflateParams")
	private void initView() {
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDialogLayout = inflater.inflate(R.layout.dafy_dialog_upgrade, null);

		mTvNumBig = (TextView) mDialogLayout.findViewById(R.id.df_dialog_msgSize);
		mTvTitle = (TextView) mDialogLayout.findViewById(R.id.tv_upgrade_title);
		mTvDialogContent = (TextView) mDialogLayout.findViewById(R.id.tv_df_dialog_button_content);
        ll_upgrade_size = (LinearLayout) mDialogLayout.findViewById(R.id.ll_upgrade_size);
		mView = mDialogLayout.findViewById(R.id.df_dialog_view);

		mDialogConfirm = (Button) mDialogLayout.findViewById(R.id.df_dialog_button_confirm);
		mDialogCancel = (Button) mDialogLayout.findViewById(R.id.df_dialog_button_cancel);

		setContentView(mDialogLayout);
		// Back presses and outside touches do not dismiss this dialog. A button whose listener is
		// null dismisses it instead.
		setCancelable(false);
	}

	public UpgradeDialog setNegativeButton(String text,final OnClickDialogListener onClickListener) {
		this.negativeButtonText = text;
		// A null or empty text leaves the cancel button at its layout visibility with no click
		// handler. setPositiveButton follows the same rule for the confirm button.
		if (!TextUtils.isEmpty(text)) {
			mDialogCancel.setVisibility(View.VISIBLE);
			mDialogCancel.setText(negativeButtonText);
			mDialogCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A given listener replaces the default dismiss, so it must close the dialog
					// itself.
					if (onClickListener != null)
						onClickListener.onClick(UpgradeDialog.this);
					else
						UpgradeDialog.this.dismiss();
				}
			});
		}
		return this;
	}
	/**
	 * 
	 * @param strTitle
	 */
	public void setTitle(String strTitle) {
		mTvTitle.setText(strTitle);
		mTvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
	}

	/**
	 * 
	 * @param text
	 * @param onClickListener
	 * @return
	 */
	public UpgradeDialog setPositiveButton(String text,final OnClickDialogListener onClickListener) {
		this.positiveButtonText = text;
		if (!TextUtils.isEmpty(text)) {
			mDialogConfirm.setVisibility(View.VISIBLE);
			mDialogConfirm.setText(positiveButtonText);
			mDialogConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onClickListener != null) {
						onClickListener.onClick(UpgradeDialog.this);
					} else
						UpgradeDialog.this.dismiss();
				}
			});
		}

		return this;
	}

	/**
	 * 
	 * @param msgNum
	 * @return
	 */
	public UpgradeDialog setSize(String msgNum) {
		// A null size is ignored. Any other value, even an empty one, is shown and makes the size
		// row visible.
		if (msgNum != null) {
			this.mMsgNum = msgNum;
			mTvNumBig.setText(mMsgNum);
			ll_upgrade_size.setVisibility(View.VISIBLE);
		}
		return this;
	}

	// Only shows while the owning activity is not finishing
	@Override
	public void show() {
		// The context must be an Activity, otherwise this cast throws ClassCastException.
		boolean cannel = ((Activity) context).isFinishing();
		if (!cannel)
			super.show();
	}

	public UpgradeDialog setCancelVisable(boolean isVisable) {
		// Passing false hides the cancel button together with mView. Passing true changes nothing,
		// so it cannot undo an earlier hide.
		if (!isVisable) {
			mDialogCancel.setVisibility(View.GONE);
			mView.setVisibility(View.GONE);
		}
		return this;
	}

	public void setGoneView() {
		// Makes mView visible again, reversing what setCancelVisable(false) does to it.
		mView.setVisibility(View.VISIBLE);
	}

	public void setMsgContent(String contentText) {
		mTvDialogContent.setText(contentText);
	}

	abstract public static class OnClickDialogListener {

		abstract public void onClick(UpgradeDialog dialog);
	}
}
