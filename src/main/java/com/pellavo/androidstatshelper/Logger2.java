/*
 * Provides debug, error and info calls that ignore their arguments and return 0, so messages sent
 * through them are discarded.
 */
package com.pellavo.androidstatshelper;

public class Logger2 {
    public static int logDebug(String tag, String msg) {
        return 0;
    }

    public static int logError(String tag, String msg) {
        return 0;
    }

    public static int logInfo(String tag, String msg) {
        return 0;
    }
}
