/*
 * Shares ready-made view animations across the app and plays a staggered entrance animation for
 * list items. The static block loads the XML animations once from C2cApp.mContext, and the show
 * and hide helpers set a view's visibility before starting one of those shared instances. For
 * lists, attachView records a container and tracks its measured height on every pre-draw.
 * animateListItem then animates each position once, tracks item height the same way, and delays
 * items that fit on screen by 50 ms per position. All state is static, so only one container is
 * tracked at a time.
 */
package com.android.clientengine.utils;

import android.content.Context;
import android.os.Vibrator;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import com.bellevex.commonlibrary.CommonManager;
import com.bradenia.dafy.c2c.C2cApp;
import com.evtalio.ziru.utils.Logger;
import com.shanfq.dafymobile.R;

import java.util.ArrayList;
import java.util.List;

public class AnimUtil {

	private static Animation leftInAnimation;
	private static Animation leftOutAnimation;
	private static Animation topInAnimation;
	private static Animation topOutAnimation;
	private static Animation rightInAnimation;
	private static Animation rightOutAnimation;
	private static Animation bottomInAnimation;
	private static Animation bottomOutAnimation;
	private static Animation fadeInAnimation;
	private static Animation fadeOutAnimation;
	/**
	 * Reloaded on every shakeView call, so each shake uses a new instance.
	 */
	private static Animation shakeAnimation;
	private static Animation rotate20Animation;
	private static Animation rotate360Animation;
	private static Animation fadeInAlphaLayerAnimation;
	private static Animation hideAnimation;

	private static View animatedView;

	/**
	 * Positions that have already been animated; it is null until attachView or initAnimatedItems
	 * runs, and animateListItem needs it to be non-null.
	 */
	private static List<Integer> animatedItems;

	private static final long DURATION = 500;

	/**
	 * Measured height of the attached container, refreshed on every pre-draw; zero until it has
	 * been measured.
	 */
	private static int viewHeight;

	private static ViewTreeObserver viewTreeObserver;

	/**
	 * Context of the last animated item; observeItemHeight compares its class name to decide
	 * whether to register a new height listener.
	 */
	private static Context lastContext;

	/**
	 * Measured height of one list item, read from the last view given to observeItemHeight.
	 */
	private static int itemHeight;

	private static AnimationSet animationSet;

	private static TranslateAnimation slideAnimation;

	private static AlphaAnimation alphaAnimation;

	/**
	 * Counts static initialisations for the log line; the block runs once per class load, so the
	 * count normally reads 1.
	 */
	private static int initCount;
	private static Context context;
	private static Vibrator vibrator;

	private static RotateAnimation rotateAnimation;

	static {
		initCount++;
		System.out.println("ViewUtils\u88ab\u7b2c" + initCount + "\u6b21\u521d\u59cb\u5316");
		// The animations are loaded from this context at class load, so C2cApp.mContext must be
		// set before AnimUtil is first used; calling setContext later does not reload them.
		context=C2cApp.mContext;
		leftInAnimation=AnimationUtils.loadAnimation(context, R.anim.z2_left_in);
		leftOutAnimation=AnimationUtils.loadAnimation(context, R.anim.z2_left_out);
		topInAnimation=AnimationUtils.loadAnimation(context, R.anim.z2_top_in);
		topOutAnimation=AnimationUtils.loadAnimation(context, R.anim.z2_top_out);
		rightInAnimation=AnimationUtils.loadAnimation(context, R.anim.z2_right_in);
		rightOutAnimation=AnimationUtils.loadAnimation(context, R.anim.z2_right_out);
		bottomInAnimation=AnimationUtils.loadAnimation(context, R.anim.z2_bottom_in);
		bottomOutAnimation=AnimationUtils.loadAnimation(context, R.anim.z2_bottom_out);
		fadeInAnimation=AnimationUtils.loadAnimation(context, R.anim.z2_fade_in);
		fadeOutAnimation=AnimationUtils.loadAnimation(context, R.anim.z2_fade_out);
		rotate20Animation=AnimationUtils.loadAnimation(context, R.anim.z2_rotate_20);
		rotate360Animation=AnimationUtils.loadAnimation(context, R.anim.z2_rotate_360);
		fadeInAlphaLayerAnimation=AnimationUtils.loadAnimation(context, R.anim.z2_fade_in_alpha_layer);
	}
	
	public static void setContext(Context context){
		AnimUtil.context=context;
	}

	public static Animation getLeftInAnimation() {
		return leftInAnimation;
	}

	public static Animation getLeftOutAnimation() {
		return leftOutAnimation;
	}

	public static Animation getTopInAnimation() {
		return topInAnimation;
	}

	public static Animation getTopOutAnimation() {
		return topOutAnimation;
	}

	public static Animation getRightInAnimation() {
		return rightInAnimation;
	}

	public static Animation getRightOutAnimation() {
		return rightOutAnimation;
	}

	public static Animation getBottomInAnimation() {
		return bottomInAnimation;
	}

	public static Animation getBottomOutAnimation() {
		return bottomOutAnimation;
	}

	public static Animation getFadeInAnimation() {
		return fadeInAnimation;
	}

	public static Animation getFadeOutAnimation() {
		return fadeOutAnimation;
	}
	
	public static Animation getRotate20Animation() {
		return rotate20Animation;
	}
	
	public static Animation getRotate360Animation() {
		return rotate360Animation;
	}

	/**
	 * Resets the animated positions, so every item animates again after a new attach; each call
	 * also adds another pre-draw listener to the view.
	 */
	public static void attachView(View view) {
		animatedView = view;
		initAnimatedItems();
		observeViewHeight();
	}

	public static void initAnimatedItems() {
		animatedItems = new ArrayList<Integer>();
	}

	public static void clearAnimatedItems() {
		animatedItems = null;
	}

	public static void observeViewHeight() {
		if (animatedView != null) {
			viewTreeObserver = animatedView.getViewTreeObserver();
			viewTreeObserver
					.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

						@Override
						public boolean onPreDraw() {
							viewHeight = animatedView.getMeasuredHeight();
							// Returning true lets the draw go ahead; the listener only samples the
							// height.
							return true;
						}
					});

		}
	}

	/**
	 * Registers a height listener only when there is no earlier context, the context class differs
	 * by simple name, or no item height has been measured yet. animateListItem sets lastContext to
	 * this same context just before calling, so in that path it registers only while itemHeight is
	 * zero or less.
	 */
	public static void observeItemHeight(final Context context, final View view) {
		if (lastContext == null
				|| !lastContext.getClass().getSimpleName()
						.equals(context.getClass().getSimpleName())
				|| itemHeight <= 0) {

			if (view != null) {
				viewTreeObserver = view.getViewTreeObserver();
				viewTreeObserver
						.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

							@Override
							public boolean onPreDraw() {
								itemHeight = view.getMeasuredHeight();
								return true;
							}
						});
			}

		}
	}

	public static void shakeView(Context context, View view, String hintText) {
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.z2_df_view_shake);
		view.startAnimation(shakeAnimation);
		vibrator.vibrate(100);// 震动100毫秒
		// The exact class is compared, so subclasses of EditText are not focused here.
		if(view!=null&&view.getClass()==EditText.class){
			EditText editText=(EditText)view;
			//获取焦点到输入框
			view.setFocusable(true);
			view.setEnabled(true);
			view.setFocusableInTouchMode(true);
			view.requestFocus();
			//将光标定位到文字最后
			Editable etable=editText.getText();
			// Puts the cursor after the last character of the current text.
			Selection.setSelection(etable, etable.length());
		}
		if(hintText!=null){
			CommonManager.clientEngine2.info(hintText);
		}
	}

	/**
	 * Plays the entrance once per position; lastContext is set before observeItemHeight, so its
	 * class comparison sees the current context.
	 */
	public static void animateListItem(Context context, int position, View view) {
		if (!animatedItems.contains(position)) {
			lastContext = context;
			animatedItems.add(Integer.valueOf(position));

			observeItemHeight(context, view);

			playItemAnimation(context, position, view);
		}
	}

	public static void playItemAnimation(Context context, int position,View view) {
		animationSet = new AnimationSet(true);

		// Slides on the Y axis from one full view height below (1, relative to self) up to its own
		// place (0); X stays at 0.
		slideAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 1,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		slideAnimation.setDuration(DURATION);

		alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setDuration(DURATION);

		if (viewHeight > 0 && itemHeight > 0) {
			// 如果可以显示的item数小于全部的item数则延迟动画的开始时间
			long canSeeItemCount = (long) viewHeight / itemHeight;
			Logger.d(context, "canSeeItemCount = " +canSeeItemCount);
			if(position < canSeeItemCount + 1) {
				animationSet.setStartOffset(position * 50);
			}
		}
		animationSet.addAnimation(slideAnimation);
		animationSet.addAnimation(alphaAnimation);
		// Keeps the view at the end state (in place and fully opaque) after the animation.
		animationSet.setFillAfter(true);
		view.startAnimation(animationSet);
		
	}

	/**
	 * Spins the view from 0 to 350 degrees about its centre over DURATION; the sweep comes from
	 * the constants here.
	 */
	public static void rotateView(int rotate,View view){
		rotateAnimation = new RotateAnimation(0, 350,
               RotateAnimation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
               0.5f);
       rotateAnimation.setDuration(DURATION);
       view.startAnimation(rotateAnimation);
       // The view keeps its own reference to the running animation, so clearing the field does not
       // stop it.
       rotateAnimation = null;
	}
	/**
	 * Slide from the left
	 */
	public static void showFromLeft(View view) {
		setVisibilityAndAnimate(view, View.VISIBLE, leftInAnimation);
	}

	/**
	 * Slide from the top
	 */
	public static void showFromTop(View view) {
		setVisibilityAndAnimate(view, View.VISIBLE, topInAnimation);
	}

	/**
	 * Slide from the right
	 */
	public static void showFromRight(View view) {
		setVisibilityAndAnimate(view, View.VISIBLE, rightInAnimation);
	}

	/**
	 * Slide from the bottom
	 */
	public static void showFromBottom(View view) {
		setVisibilityAndAnimate(view, View.VISIBLE, bottomInAnimation);
	}
	
	/**
	 * Slide to the left
	 */
	public static void hideToLeft(View view) {
		setVisibilityAndAnimate(view, View.GONE, leftOutAnimation);
	}

	/**
	 * Slide to the top
	 */
	public static void hideToTop(View view) {
		setVisibilityAndAnimate(view, View.GONE, topOutAnimation);
	}

	/**
	 * Slide to the right
	 */
	public static void hideToRight(View view) {
		setVisibilityAndAnimate(view, View.GONE, rightOutAnimation);
	}

	/**
	 * Slide to the bottom
	 */
	public static void hideToBottom(View view) {
		setVisibilityAndAnimate(view, View.GONE, bottomOutAnimation);
	}

	public static void showWithFadeIn(View view) {
		setVisibilityAndAnimate(view, View.VISIBLE, fadeInAlphaLayerAnimation);
	}

	/**
	 * hideAnimation is never assigned in this class, so this call only sets the view to GONE.
	 */
	public static void hideWithHideAnimation(View view) {
		setVisibilityAndAnimate(view, View.GONE, hideAnimation);
	}

	/**
	 * Both spin helpers also force the view to VISIBLE before rotating it.
	 */
	public static void spinView20(View view) {
		setVisibilityAndAnimate(view, View.VISIBLE, rotate20Animation);
	}
	
	public static void spinView360(View view) {
		setVisibilityAndAnimate(view, View.VISIBLE, rotate360Animation);
	}
	
	/**
	 * A null view is ignored; visibility is applied first, then the animation starts only if one
	 * is given.
	 */
	private static void setVisibilityAndAnimate(View view, int visibility,
			Animation animation) {
		if (view != null) {
			view.setVisibility(visibility);
			if (animation != null)
				view.startAnimation(animation);
		}
	}
}
