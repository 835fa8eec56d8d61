/*
 * Parses strings into boxed numbers. On failure it logs a warning and returns 0, so bad input
 * never gives callers null or an exception.
 */
package com.xd.sdk.core.utils;

import com.xd.sdk.core.log.XDLogger;

public final class StringUtils {

    public static Double toDouble(String value) {

        double d = 0D;
        try {
            // Double.parseDouble trims whitespace and accepts forms like 1e3, which gives 1000.0.
            // A null input throws NullPointerException, hence the second catch type.
            d = Double.parseDouble(value);
        } catch (NumberFormatException | NullPointerException e) {
           XDLogger.w("StringUtils toDouble error: " + e);
        }
        return d;
    }

    public static Float toFloat(String value) {

        float f = 0;
        try {
            f = Float.parseFloat(value);
        } catch (NumberFormatException | NullPointerException e) {
            XDLogger.w("StringUtils toFloat error: " + e);
       }
        return f;
    }

    public static Integer toInt(String value) {

        int i = 0;
        try {
            // Integer.parseInt reports null, surrounding spaces and overflow such as 2147483648 as
            // NumberFormatException, so each of these yields 0.
            i = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            XDLogger.w("StringUtils toInt error: " + e);
        }
        return i;
    }

    public static Long toLong(String value) {

        long i = 0L;
        try {
            // Long.parseLong likewise gives 0 for null, untrimmed input or values past
            // Long.MAX_VALUE.
            i = Long.parseLong(value);
        } catch (NumberFormatException e) {
            XDLogger.w("StringUtils toLong error: " + e);
        }
        return i;
    }
}
