/*
 * Null-safe checks of whether an Activity can still be used. "Alive" is the exact negation of "not
 * alive", which means null, finishing or destroyed.
 */
package com.xd.sdk.core.utils;

import android.app.Activity;

public class ActivityUtils {
    /**
     * activity 是否可用，即指定的Activity是否未被销毁
     *
     * @param activity 指定的Activity
     */
    public static boolean isActivityAlive(Activity activity) {
        return !isActivityNotAlive(activity);
    }

    /**
     * activity 是否失效，即指定的Activity是否已经被销毁
     *
     * @param activity 指定的Activity
     */
    public static boolean isActivityNotAlive(Activity activity) {
        // Null is tested first so the short-circuit never calls methods on a null reference. A
        // finishing Activity already counts as not alive, before it is destroyed.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
