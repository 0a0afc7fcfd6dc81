/*
 * Static helpers that format amounts with one or two decimals and a percentage from a part and a
 * total. They also strip the quotes around arrays or objects that were sent as JSON strings, and
 * build a file Uri. The formatters share the static fields mDecimalFormat and numberFormat, so
 * each call sets its pattern or digit limit again before it formats.
 */
package com.bellevex.dafy.splash.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;

public class Utils {
    private static DecimalFormat mDecimalFormat = new DecimalFormat();
    private static final String TAG = "Utils";
    private static NumberFormat numberFormat;
    private static SimpleDateFormat format;


    /**
     * 解析网络字符串
     */
    public static String replaceStrJson(String jsonStr) {

        // Drops the quote next to each bracket, so "list":"[1,2]" becomes "list":[1,2]; every such
        // pair in the text is replaced, even inside ordinary string values, and null input throws
        // NullPointerException.
        return jsonStr.replace("\"[", "[").replace("]\"", "]");
    }

    public static String replaceBigStrJson(String jsonStr) {

        // Works the same way as replaceStrJson, but on braces, so a quoted nested object becomes a
        // real JSON object.
        return jsonStr.replace("\"{", "{").replace("}\"", "}");
    }
    /**
     * 智能转换金额两位小数
     */
    public static String formatMoney(String content) {
        if (!TextUtils.isEmpty(content)) {
            String[] arrStr = content.split("\\.");
            // Text with more than one dot, such as "1.2.3" (three parts), gives "0.00".
            // Non-numeric text with at most one dot makes new BigDecimal throw
            // NumberFormatException.
            if (arrStr.length <= 2) {
                BigDecimal tempValue = new BigDecimal(content);
                // The value is turned into a double before formatting, so any digits beyond double
                // precision are lost.
                return formatMoney(tempValue.doubleValue());
            } else {
                return "0.00";
            }
        } else {
            return "0.00";
        }

    }

    /**
     * 智能转换金额一位小数
     */
    public static String formatOne(String content) {
        if (!TextUtils.isEmpty(content)) {
            String[] arrStr = content.split("\\.");
            if (arrStr.length <= 2) {
                BigDecimal tempValue = new BigDecimal(content);
                return formatOne(tempValue.doubleValue());
            } else {
                return "0.0";
            }
        } else {
            return "0.0";
        }

    }


    /**
     * 式化输入的金额 保留两位 小数
     */
    public static String formatMoney(long value) {
        String result;
        if (value == 0) {
            result = "0.00";
        } else {
            // Formats with the default locale's symbols and two fixed decimals; for example,
            // 1234567 gives "1,234,567.00".
            mDecimalFormat.applyPattern("##,###.00");
            result = mDecimalFormat.format(value);
            if (result.startsWith(".")) {
                result = "0" + result;
            }
        }
        return result;
    }


    /**
     * 保留两位
     */
    public static String formatMoney(double value) {
        String result;
        if (value == 0) {
            result = "0.00";
        } else {
            // A new DecimalFormat replaces the shared field, and the pattern rounds half-even to
            // two places: 1234.567 gives "1,234.57", and 0.5 comes out as ".50" until the 0 is
            // added below.
            mDecimalFormat = new DecimalFormat();
            mDecimalFormat.applyPattern("##,###.00");
            result = mDecimalFormat.format(value);
            if (result.startsWith(".")) {
                result = "0" + result;
            }
        }
        return result;
    }


    /**
     * 保留一位
     */
    public static String formatOne(double value) {
        String result;
        if (value == 0) {
            result = "0.0";
        } else {
            // Same as the two-decimal version with one place: 0.25 rounds half-even to ".2" and
            // then becomes "0.2".
            mDecimalFormat = new DecimalFormat();
            mDecimalFormat.applyPattern("##,###.0");
            result = mDecimalFormat.format(value);
            if (result.startsWith(".")) {
                result = "0" + result;
            }
        }
        return result;
    }

    /**
     * 式化输入的金额 保留两位 小数
     */
    public static String formatMoney(BigDecimal value) {
        String result;
        // Both null and any value whose double is 0 give "0.00"; any other value is formatted from
        // its double.
        if (value == null || value.doubleValue() == 0) {
            result = "0.00";
        } else {
            mDecimalFormat.applyPattern("##,###.00");
            result = mDecimalFormat.format(value.doubleValue());
            if (result.startsWith(".")) {
                result = "0" + result;
            }
        }
        return result;
    }

    /**
     * 式化输入的金额 保留两位 小数
     */
    @Deprecated
    public static String formatMoneyTowDecimal(double value) {
        // Only forwards to formatMoney(double), so its output matches that method exactly.
        return formatMoney(value);
    }

    /**
     * 缴费比例
     */
    public static String fmtPercent(double num1, float num2) {
        // A new default-locale instance goes into the shared field on every call, and fmtProgress
        // reuses it when it is set.
        numberFormat = NumberFormat.getInstance();
        // 设置精确到整数
        numberFormat.setMaximumFractionDigits(0);
        String result;
        // If either argument is zero the result is "0", so there is no division by a zero total.
        // Otherwise the percentage is rounded up to a whole number: 1 of 3 is 33.33… and gives
        // "34".
        if (num1 == 0 || num2 == 0) {
            result = "0";
        } else {
            // Multiplied before dividing, so 14 of 100 is exactly 14 and not rounded up to 15.
            result = numberFormat.format(Math.ceil(num1 * 100 / num2));
        }
        return result;
    }

    /**
     * 缴费比例
     */
    public static String fmtProgress(float num1, float num2) {
        if (numberFormat == null) {
            numberFormat = NumberFormat.getInstance();
        }
        numberFormat.setMaximumFractionDigits(0);
        // A total of zero gives "0", as in fmtPercent.
        if (num2 == 0) {
            return "0";
        }
        // Divides first and lets the format round half-even, not up; 1 of 3 gives "33" and 2 of 3
        // gives "67".
        return numberFormat.format(num1 / num2 * 100);
    }


    public static Uri getUri(Context context, File file) {
        Uri apkUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String authority = context.getApplicationContext().getPackageName() + ".fileprovider";
            apkUri = FileProvider.getUriForFile(context, authority, file);
        } else {
            apkUri = Uri.fromFile(file);
        }
        return apkUri;
    }

}
