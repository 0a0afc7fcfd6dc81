package com.evtalio.gesture.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The small read-only preview of the pattern drawn first when a gesture password is set.
 */
public class SmallLockScreeView extends LockScreeView {

    public SmallLockScreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
