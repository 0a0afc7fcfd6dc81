/*
 * Shows a progress dialog with a title, a message, a progress bar and two text labels that restate
 * the progress as a percentage and as scaled amounts. The constructor inflates the layout and
 * caches its views, and callers then chain the setters. Call setMax before setProgress, because
 * both labels are computed against the stored max.
 */
package com.bellevex.dafy.splash.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellevex.dafy.splash.R;
import com.bellevex.dafy.splash.utils.Utils;

public class DafyPropressDialog extends Dialog {

	private String tag = "DafyPropressDialog";

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Kept alongside the bar's own max so setProgress can build its labels. It stays 0 until
	 * setMax is called; while it is 0, any progress of 0 or more takes the 100% branch.
	 */
	private int max;

	private TextView dialog_top_title;
	private TextView tv_message; 
	private ProgressBar pb_propress_bar;
	private static View view;
	private TextView tv_right;
	private TextView tv_left;

	public DafyPropressDialog(Context context) {
		super(context, R.style.loadingDialog);
		this.context = context;
		initView();
	}

	/**
	 * 初始化View对象
	 */
	public void initView(){
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.z2_dialog_dafy_propress_new, null);
		//title
		this.dialog_top_title = (TextView) view.findViewById(R.id.dialog_top_title);
		//进度
		this.tv_message = (TextView) view.findViewById(R.id.tv_message);
		this.tv_right = (TextView) view.findViewById(R.id.tv_right);
		this.tv_left = (TextView) view.findViewById(R.id.tv_left);
		this.pb_propress_bar = (ProgressBar) view.findViewById(R.id.pb_propress_bar);
		setContentView(view);
	}

	/**
	 * 给title赋值
	 * @param title
	 * @return
	 */
	public DafyPropressDialog setTitle(String title ){
		// A null or empty title is ignored and the layout's text stays in place; setMessage
		// follows the same rule.
		if(!TextUtils.isEmpty(title)){
			this.dialog_top_title.setText(title);
		}
		return this;
	}
	
	/**
	 * 给进度赋值
	 * @param message
	 * @return
	 */
	public DafyPropressDialog setMessage(String message ){
		if(!TextUtils.isEmpty(message)){
			this.tv_message.setText(message);
		}
		return this;
	}

	public DafyPropressDialog setMax(int max ){
		this.max = max;
		this.pb_propress_bar.setMax(max);
		return this;
	}
	
	public int getMax(){
		return max;
	}

	public int  getCurrentProgress(){
		return this.pb_propress_bar.getProgress();
	}
	
	public DafyPropressDialog setProgress(int progress) {
		this.pb_propress_bar.setProgress(progress);
		// Both amounts are divided by 1048576.0 and given an M suffix. For example, progress
		// 1048576 of max 2097152 passes 1.0 and 2.0 through Utils.formatOne.
		if(progress<max){
			this.tv_right.setText(Utils.fmtPercent(progress , max) + "%");//(progress / max) * 100 
			this.tv_left.setText(Utils.formatOne(String.valueOf(progress / (1048576.0)))+"M"+"/"+Utils.formatOne(String.valueOf((max) / (1048576.0)))+"M");
		}else if(progress>=max){
			this.tv_right.setText("100%");
			this.tv_left.setText(Utils.formatOne(String.valueOf(max / (1048576.0)))+"M"+"/"+Utils.formatOne(String.valueOf((max) / (1048576.0)))+"M");
		}
		
		return this;
	}

	public DafyPropressDialog setProgressDrawable(Drawable progressDrawable) {
		this.pb_propress_bar.setProgressDrawable(progressDrawable);
		return this;
	}

	
}
