/*
 * Shows short messages and custom views in CToast popups through static helpers. The warn helpers
 * share one CToast and one TextView, inflated from my_toast_layout on first use with that call's
 * context and gravity; later calls only swap the text. makeViewShow keeps a separate CToast per
 * Activity and places a supplied view at top, center or bottom for a set time. Each entry point
 * returns silently on an empty message, a null view or a finishing Activity.
 */
package com.bradenia.dafy.c2c.thirdmanager.mytoast;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evtalio.ziru.utils.Logger;
import com.bradenia.dafy.c2c.C2cApp;
import com.bradenia.dafy.c2c.R;

/**
 * 提示框utils
 */
public class CToastUtils {

	private static TextView mWarnToastTextView;
	private static CToast mWarnToast;
	/**
	 * Used only by makeViewShow and kept apart from mWarnToast, so cancel does not hide it.
	 */
	private static CToast toast = null;
	private static Context lastContext=null;

	/**
	 * 显示警告提示
	 */
	public static void show(String msg) {
		warnToast(null,msg);
	}

	/**
	 * 隐藏警告提示
	 */
	public static void cancel() {
		if (mWarnToast != null) {
			mWarnToast.hide();
		}
	}

	/**
	 * 显示警告提示
	 */
	public static void show(Context context,String msg) {
		warnToast(context,msg);
	}

	/**
	 * 显示警告提示，ntime为显示时长（毫秒），默认3000
	 */
	public static void show(Context context,String msg,String ntime) {
		// Falls back to 3000 ms when ntime is empty or not an integer: "5000" gives 5000, "5s"
		// gives 3000.
		int time=3000;
		try {
			if(!TextUtils.isEmpty(ntime)){
				time = Integer.parseInt(ntime);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		warnToast(context,msg,time);
	}

	/**
	 * 显示警告提示
	 *
	 * @param time
	 *            显示时长（毫秒）
	 */
	private static void warnToast(Context context,String msg, int time) {
		// The context, after falling back to C2cApp.mContext, is cast to Activity, so it must be
		// one.
		if(context==null){
			context=C2cApp.mContext;
		}
		if (TextUtils.isEmpty(msg)) {
			return;
		}
		if(((Activity)context).isFinishing()){
			return;
		}
		// Built once and shared with the two-argument warnToast, so whichever runs first fixes the
		// gravity (BOTTOM here, CENTER there) and the context the toast is made with.
		if (mWarnToast == null || mWarnToastTextView == null) {
			View view = getLayoutInflater(context).inflate(R.layout.my_toast_layout,
					null);
			mWarnToastTextView = (TextView) view.findViewById(R.id.df_mytoast_text);
			mWarnToast = CToast.makeText(context, msg, time);
			mWarnToast.setGravity(Gravity.BOTTOM, 0, 0);
			mWarnToast.setView(view);
		}
		mWarnToastTextView.setText(msg);
		mWarnToast.setDuration(time);
		mWarnToast.show();
		Logger.i(context,msg);
	}

	/**
	 * 显示警告提示
	 */
	@SuppressLint("InflateParams")
	public static void warnToast(Context context,String msg) {
		if(context==null){
			context=C2cApp.mContext;
		}
		if (TextUtils.isEmpty(msg)) {
			return;
		}
		if(((Activity)context).isFinishing()){
			return;
		}
		if (mWarnToast == null || mWarnToastTextView == null) {
			View view = getLayoutInflater(context).inflate(R.layout.my_toast_layout, null);
			mWarnToastTextView = (TextView) view.findViewById(R.id.df_mytoast_text);
			// This form never sets a duration, so a reused toast keeps the last time set by the
			// three-argument form, or 2000 ms if this call built it.
			mWarnToast = CToast.makeText(context, null, 2000);
			mWarnToast.setGravity(Gravity.CENTER, 0, 0);
			mWarnToast.setView(view);
		}
		mWarnToastTextView.setText(msg);
		mWarnToast.show();
		Logger.i(context,msg);
	}



	/**
	 * 获取inflater
	 * @return LayoutInflater
	 */
	private static LayoutInflater getLayoutInflater(Context context) {
		return (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}


	/**
	 * dp转成像素
	 *
	 * @param dip
	 * @return
	 */
	public static int getPX(Context context, float dip) {
		// Converts dp to pixels using the display density, then truncates: 30 dp gives 60 at
		// density 2.0 and 45 at 1.5.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources()
				.getDisplayMetrics());
	}

	/**
	 * 时间长短
 	 */
	public enum Duration {
			LENGTH_SHORT,//两秒
			LENGTH_LONG //三秒
	}


	/**
	 *  位置
 	 */
	public enum Localtion {
		   TOP,
		   CENTER,
		   BOTTOM
	}

	/**
	 * 显示自定义view
	 * @param context
	 * @param contentView
	 * @param location
	 * @param duration
	 */
	public static void makeViewShow(Context context, View contentView, Localtion location, Duration duration){
		if(context==null){
			return;
		}
		if(((Activity)context).isFinishing()){
			return;
		}
		if(contentView==null){
			return;
		}
		// Rebuilt when the Activity reference changes, so each new Activity gets its own CToast.
		// lastContext keeps the last one used.
		if(toast==null || lastContext==null || lastContext!=context){
			toast=new CToast(context);
			lastContext=context;
		}
		// LENGTH_SHORT maps to 2000 ms and LENGTH_LONG to 3000 ms.
		switch (duration) {
			case LENGTH_SHORT:
				toast.setDuration(2000);
				 break;
			case LENGTH_LONG:
				toast.setDuration(3000);
				 break;
		}
		switch (location) {
			case TOP:
				// Top and bottom placements sit 30 dp in from the edge; center has no offset.
				toast.setGravity(Gravity.TOP, 0,getPX(context,30));
				break;
			case CENTER:
				toast.setGravity(Gravity.CENTER, 0,0);
				break;
			case BOTTOM:
				toast.setGravity(Gravity.BOTTOM, 0,getPX(context,30));
				break;
		}
		toast.setView(contentView);
		toast.show();
	}

	/**
	 * 显示自定义view
	 * @param context
	 * @param contentView
	 * @param location
	 * @param duration
	 */
	public static void makeViewShow(Context context, View contentView, Localtion location, int duration){
		if(context==null){
			return;
		}

		if(((Activity)context).isFinishing()){
			return;
		}
		if(contentView==null){
			return;
		}
		if(toast==null || lastContext==null || lastContext!=context){
			toast=new CToast(context);
			lastContext=context;
		}
		// duration is passed straight through as milliseconds.
		toast.setDuration(duration);
		switch (location) {
			case TOP:
				toast.setGravity(Gravity.TOP, 0,getPX(context,30));
				break;
			case CENTER:
				toast.setGravity(Gravity.CENTER, 0,0);
				break;
			case BOTTOM:
				toast.setGravity(Gravity.BOTTOM, 0,getPX(context,30));
				break;
		}
		toast.setView(contentView);
		toast.show();
	}
}
