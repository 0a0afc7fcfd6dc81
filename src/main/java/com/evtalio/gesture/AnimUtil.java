/*
 * Static helper for shared view animation state: it keeps a parent view and records its measured
 * height, records an item view's height, and shakes a view with a vibration and an optional toast.
 * All state lives in static fields shared by every caller, so the latest setContext or
 * setAnimParentView call replaces the earlier one. setAnimParentView resets the item position list
 * and then registers a height listener. Heights are written only when a pre-draw pass runs, so
 * they read 0 until the view has been laid out.
 */
package com.evtalio.gesture;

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
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class AnimUtil {

    private static Context context;
    private static Vibrator vibrator;
    private static Context currentContext;
    private static View animParentView;
    private static ViewTreeObserver vto;
    /**
     * Starts null; initAnimItemPositionList swaps in a new empty list and
     * clearAnimItemPositionList sets it back to null, so readers must check for null before use.
     */
    private static List<Integer> animItemPositionList = null;

    private static TranslateAnimation translateAnimation;
    private static RotateAnimation mRotateAnimation;
    private static AlphaAnimation alphaAnimation;
    private static AnimationSet animationSet;
    private static int animParentViewHeight;
    private static int initCount;
    private static int animItemViewHeight;
    private final static long ANIM_DURATION = 500;


    private static Animation left_in;
    private static Animation left_out;
    private static Animation top_in;
    private static Animation top_out;
    private static Animation right_in;
    private static Animation right_out;
    private static Animation bottom_in;
    private static Animation bottom_out;
    private static Animation fade_in;
    private static Animation fade_out;

    private static Animation rotate_20;
    private static Animation rotate_360;
    private static Animation shake;

    private static Animation alphaLayerFadeIn;
    private static Animation alphaLayerFadeOut;

    public static void setContext(Context context) {
        AnimUtil.context = context;
    }

    /**
     * These getters return the stored Animation fields as they are and load nothing themselves.
     */
    public static Animation getLeft_in() {
        return left_in;
    }

    public static Animation getLeft_out() {
        return left_out;
    }

    public static Animation getTop_in() {
        return top_in;
    }

    public static Animation getTop_out() {
        return top_out;
    }

    public static Animation getRight_in() {
        return right_in;
    }

    public static Animation getRight_out() {
        return right_out;
    }

    public static Animation getBottom_in() {
        return bottom_in;
    }

    public static Animation getBottom_out() {
        return bottom_out;
    }

    public static Animation getFade_in() {
        return fade_in;
    }

    public static Animation getFade_out() {
        return fade_out;
    }

    // 抖动角度
    public static Animation getRotate_20() {
        return rotate_20;
    }

    // 旋转360度
    public static Animation getRotate_360() {
        return rotate_360;
    }

    public static void setAnimParentView(View view) {
        animParentView = view;
        initAnimItemPositionList();
        getAnimParentViewHeight();
    }

    public static void initAnimItemPositionList() {
        animItemPositionList = new ArrayList<Integer>();
    }

    public static void clearAnimItemPositionList() {
        animItemPositionList = null;
    }

    public static void getAnimParentViewHeight() {
        if (animParentView == null) {
            return;
        }
        // Each call adds one more listener to the observer. onPreDraw returns true so the pending
        // draw still happens, and the stored height is refreshed on every pre-draw pass.
        vto = animParentView.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                animParentViewHeight = animParentView.getMeasuredHeight();
                return true;
            }
        });

    }

    public static void getAnimItemViewHeight(Context context, final View view) {
        // Re-measures only when no context is recorded, when the given context's simple class name
        // differs from the recorded one, or when the stored height is not positive. Simple names
        // ignore packages, so two classes with the same name count as a match. Once currentContext
        // is set, context must be non-null.
        if (currentContext == null
                || !currentContext.getClass().getSimpleName()
                .equals(context.getClass().getSimpleName())
                || animItemViewHeight <= 0) {

            if (view == null) {
                return;
            }
            vto = view.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    animItemViewHeight = view.getMeasuredHeight();
                    return true;
                }
            });
        }
    }

    public static void shakeView(Context context, View shakeView, String hintMsg) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The shake animation is reloaded from resources on every call and kept in the static
        // field.
        shake = AnimationUtils.loadAnimation(context, R.anim.z2_df_view_shake);
        shakeView.startAnimation(shake);
        vibrator.vibrate(100);
        // getClass() == EditText.class matches only a plain EditText, not its subclasses; such a
        // view is re-enabled, focused, and has its cursor moved to the end of its text.
        if (shakeView != null && shakeView.getClass() == EditText.class) {
            shakeView.setFocusable(true);
            shakeView.setEnabled(true);
            shakeView.setFocusableInTouchMode(true);
            shakeView.requestFocus();
            Editable etext = ((EditText) shakeView).getText();
            Selection.setSelection(etext, etext.length());
        }
        if (hintMsg != null) {
            Toast.makeText(context, hintMsg, Toast.LENGTH_SHORT).show();
        }
    }
}
