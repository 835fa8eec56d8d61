/*
 * Stand-in for the Unreal engine's Java logger (com.epicgames.ue4.Logger), the type of
 * GameActivity.Log: writes each line to the Android log under its tag.
 */
package com.epicgames.ue4;

public class Logger {
    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public void debug(String message) {
        android.util.Log.d(tag, message);
    }

    public void warn(String message) {
        android.util.Log.w(tag, message);
    }

    public void error(String message) {
        android.util.Log.e(tag, message);
    }
}
