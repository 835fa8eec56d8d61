// Stand-in for Xiaohongshu's share SDK (com.xingin.xhssharesdk): whether the Xiaohongshu app is installed.
package com.xingin.xhssharesdk;

import android.content.Context;
import android.content.pm.PackageManager;

public final class XhsShareSdkTools {
    public static final String XHS_PACKAGE = "com.xingin.xhs";

    private XhsShareSdkTools() {
    }

    public static boolean isXhsInstalled(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(XHS_PACKAGE, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
