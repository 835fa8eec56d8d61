/*
 * Formats epoch milliseconds as local "yyyy-MM-dd HH:mm:ss" text using Android's DateFormat.
 */
package com.xd.sdk.common.utils;

import android.text.format.DateFormat;

import java.util.Date;

public class TimeUtil {

    public static String getFullTime(long timeStampMillis) {
        try {
            return DateFormat.format(
                    "yyyy-MM-dd HH:mm:ss", new Date(timeStampMillis)).toString();
        } catch (NumberFormatException e) {
            return "";
        }
    }

}
