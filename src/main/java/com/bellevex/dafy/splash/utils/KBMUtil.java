/*
 * Formats a byte count as megabytes, and turns numeric text or doubles into strings with one
 * decimal place and thousands grouping through the pattern "##,###.0".
 */
package com.bellevex.dafy.splash.utils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 单位转换
 */
public class KBMUtil {



    /**
     * Divides by 1024 * 1024 as a double, then sends the result through String.valueOf and
     * formatOne(String); for example, 1572864 bytes gives 1.5 and prints as "1.5M".
     */
    public static String getPrintSize(long size) {
        // 以M为单位，保留一位小数
        return formatOne(String.valueOf(size / (1024.0 * 1024))) + "M";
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
     * 保留一位
     */
    public static String formatOne(double value) {
        String result;
        if (value == 0) {
            result = "0.0";
        } else {
            DecimalFormat mDecimalFormat = new DecimalFormat();
            mDecimalFormat.applyPattern("##,###.0");
            result = mDecimalFormat.format(value);
            // The pattern has no required integer digit, so 0.04 first formats as ".0", and a
            // leading 0 is added here.
            if (result.startsWith(".")) {
                result = "0" + result;
            }
        }
        return result;
    }

}
