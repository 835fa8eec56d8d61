/*
 * Asks the package manager about installed apps and about this app's own label. checkApkExist
 * treats any failed lookup as "not installed" and logs the exception. getAppName reads this
 * package's info for the label resource id, then resolves that id through the context's resources.
 * It returns null when anything along that path throws.
 */
package com.xd.sdk.core.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.xd.sdk.core.log.XDLogger;

public class AppUtils {

    /**
     * 检测目标应用是否存在
     */
    public static boolean checkApkExist(Context context, String appPackageName) {
        if (appPackageName == null) {
            return false;
        }

        try {
            // A successful lookup means the package is known; a missing package throws
            // NameNotFoundException, which lands in the catch and yields false.
            // GET_UNINSTALLED_PACKAGES also matches packages that were removed but kept their
            // data.
            context.getPackageManager().getApplicationInfo(appPackageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (Exception e) {
            XDLogger.e("checkApkExist error: " + e);
            return false;
        }
    }

    public static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                String packageName = context.getPackageName();
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                // labelRes is 0 when the label is a literal string rather than a resource.
                // getString(0) then throws, and the method falls through to null.
                int labelRes = packageInfo.applicationInfo.labelRes;
                Resources resources = context.getResources();
                return resources.getString(labelRes);
            }
        } catch (Exception e) {
        }
        return null;
    }

}
