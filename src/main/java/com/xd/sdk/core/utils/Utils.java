/*
 * A static helper that cannot be instantiated and holds only a null check for a Context.
 */
package com.xd.sdk.core.utils;

import android.content.Context;

public final class Utils {

    private Utils() {
    }

    /**
     * 判断 Context 是否为空
     */
    public static boolean checkIsNull(Context context) {
        return context == null;
    }
}
