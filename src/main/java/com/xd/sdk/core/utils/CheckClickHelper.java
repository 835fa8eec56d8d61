/*
 * Debounces repeated calls by identifying the caller's exact call site from the stack trace. It
 * returns true when that same site called less than 500 ms ago, telling the caller to skip the
 * action. Call times are kept per site in a static map shared by all callers.
 */
package com.xd.sdk.core.utils;

import android.text.TextUtils;

import com.xd.sdk.core.log.XDLogger;

import java.util.HashMap;
import java.util.Map;

public class CheckClickHelper {
	private static Map<String, Long> records = new HashMap<>();

	public static boolean antiShakeClickWithTips() {
		// Bounds memory by dropping all records once more than 1000 distinct call sites have been
		// stored. After a clear, every site is treated as a first call.
		if (records.size() > 1000) {
			records.clear();
		}

		StackTraceElement[] stackTrace = new Throwable().getStackTrace();
		// Index 0 is this method itself, so index 1 is the code that called it. The key is built
		// from that caller's class, method and line.
		StackTraceElement curStack = stackTrace[1];
		final String callerName = curStack.getClassName();
		if (TextUtils.isEmpty(callerName)) {
			return false;
		}
		String key = callerName + "." + curStack.getMethodName() + "." + curStack.getLineNumber();
		if(EnvHelper.isLogDebuggable()){
			XDLogger.d("antiShakeClickWithTips key: " + key);
		}

		Long lastCallTime = records.get(key);
		long currentTimeMillis = System.currentTimeMillis();
		// The new time is stored before the check, so a rejected call also restarts the 500 ms
		// window.
		records.put(key, currentTimeMillis);
		if (lastCallTime == null) {
			lastCallTime = 0L;
		}

		long callInterval = currentTimeMillis - lastCallTime;
		// First call: lastCallTime is 0, the interval is huge, and the result is false. Example:
		// last call at 1000 ms and now 1300 ms gives an interval of 300, so the result is true and
		// the call should be skipped.
		boolean result = 0 < callInterval && callInterval < 500;
		if (result) {
			XDLogger.w("don't need call it quickly!");
		}
		return result;
	}
}
