/*
 * Shared constants for the gesture lock: a storage key, hint text colours for normal and error
 * states, and the minimum gesture length.
 */
package com.evtalio.gesture;

import android.graphics.Color;

public class Constants {

    /**
     * 对应字段
     */
    // 密钥

    public static final String LOCK_KEY = "lock_key";
    // 提示文字颜色
    public static final int LOCK_MSG_FONT_DEFAULT_COLOR = Color.parseColor("#999999");
    // 提示文字报错颜色
    public static final int LOCK_MSG_FONT_ERROR_COLOR = Color.parseColor("#FF0000");

    /**
     * 锁规则配置
     */

    public static final int LOCK_MIN_LENGTH = 4;//手势最短的长度


}
