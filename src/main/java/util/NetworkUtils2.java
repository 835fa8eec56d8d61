/*
 * Static checks of process and network state. One finds whether this app's process is in the
 * foreground, and two look at the active network through the ConnectivityManager they are given.
 */
package util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;

import java.util.List;

public class NetworkUtils2 {

    /**
     * True unless this process is the one in the foreground.
     */
    public static boolean isAppInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // When the list is null or holds no entry for this app, the answer is true, meaning the
        // app is treated as in the background.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // The first entry that matches this pid, or a process named after the package,
                // decides the answer.
                if (process.pid == Process.myPid() || context.getPackageName().equals(process.processName)) {
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return true;
    }

    public static boolean isNetworkConnected(ConnectivityManager connectivityManager) {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // There is no active network info when the device has no connection, and then this is
        // false.
        return info != null && info.isConnected();
    }

    /**
     * Whether the active network is a mobile one; whenUnknown when there is no active network.
     */
    public static boolean isMobileNetwork(ConnectivityManager connectivityManager, boolean whenUnknown) {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null) {
            return whenUnknown;
        }
        // Only TYPE_MOBILE counts, so Wi-Fi or Ethernet gives false.
        return info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
