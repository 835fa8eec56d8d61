/*
 * Converts strings to boxed numbers, logging a warning and returning zero instead of throwing when
 * parsing fails.
 */
package com.xd.intl.common.utils;

public final class StringUtils {

  public static Double toDouble(String value) {
    double doubleValue = 0;
    try {
      // Double.parseDouble throws NullPointerException on null, so both exceptions are caught;
      // "abc" or null yields 0.0.
      doubleValue = Double.parseDouble(value);
    } catch (NumberFormatException | NullPointerException e) {
      XDLogger.w("StringUtils toDouble error: " + e);
    }
    return doubleValue;
  }

  public static Float toFloat(String value) {
    float floatValue = 0f;
    try {
      floatValue = Float.parseFloat(value);
    } catch (NumberFormatException | NullPointerException e) {
      XDLogger.w("StringUtils toFloat error: " + e);
    }
    return floatValue;
  }

  public static Integer toInt(String value) {
    int intValue = 0;
    try {
      // Integer.parseInt reports null as a NumberFormatException, so this one catch also covers
      // null; "12a" returns 0.
      intValue = Integer.parseInt(value);
    } catch (NumberFormatException e) {
      XDLogger.w("StringUtils toInt error: " + e);
    }
    return intValue;
  }

  public static Long toLong(String value) {
    long longValue = 0;
    try {
      longValue = Long.parseLong(value);
    } catch (NumberFormatException e) {
      XDLogger.w("StringUtils toLong error: " + e);
    }
    return longValue;
  }
}
