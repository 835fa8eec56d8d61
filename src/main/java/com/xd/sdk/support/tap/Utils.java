/*
 * Static device and display helpers: screen size, dp/px conversion, resource lookup by name,
 * URL-safe Base64, the CPU hardware name and the network type. Screen resolution and hardware name
 * are computed on first use and cached in static fields for the rest of the process. The other
 * methods query the system on every call. The two network-type methods run the same checks in the
 * same order: no usable active network, then Wi-Fi, then the telephony network type. They differ
 * only in how they report the result.
 */
package com.xd.sdk.support.tap;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

public class Utils {

    /**
     * An empty string means the value isn't computed yet. Once set, it is reused for the rest of
     * the process and never recomputed.
     */
    private static String screenResolution = "";
    /**
     * Null until the first getHardware call, then cached for the process.
     */
    private static String hardware;

    public static String getScreenResolution(Context context) {
        if (!TextUtils.isEmpty(screenResolution)) {
            return screenResolution;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        // Putting the shorter side first gives the same answer in either orientation: 1080 by 2340
        // and 2340 by 1080 both become "1080x2340".
        int minWidth = Math.min(screenWidth, screenHeight);
        int maxWidth = Math.max(screenWidth, screenHeight);
        screenResolution = minWidth + "x" + maxWidth;
        return screenResolution;
    }

    /**
     * Unlike getScreenResolution, this is not cached and follows the current orientation, so it
     * returns the long side in landscape.
     */
    public static int getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. At density 2.75, 10dp gives
        // 27.5 + 0.5 = 28.0, so the result is 28. Because the cast truncates toward zero, this
        // rounding only holds for non-negative values.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds the same way in reverse: 100 px at density 3.0 gives 33.33 + 0.5, which becomes
        // 33.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int getViewId(Context mContext, String name) {
        // getIdentifier searches the context's own package and returns 0 when no resource of that
        // name and type exists. The helpers below work the same way for other resource types.
        return mContext.getResources().getIdentifier(name, "id", mContext.getPackageName());
    }

    public static int getDrawable(Context mContext, String name) {
        return mContext.getResources().getIdentifier(name, "drawable", mContext.getPackageName());
    }

    public static int getLayoutId(Context mContext, String name) {
        return mContext.getResources().getIdentifier(name, "layout", mContext.getPackageName());
    }

    public static int getStyle(Context mContext, String name) {
        return mContext.getResources().getIdentifier(name, "style", mContext.getPackageName());
    }

    public static int getColor(Context mContext, String name) {
        return mContext.getResources().getIdentifier(name, "color", mContext.getPackageName());
    }

    public static int getString(Context mContext, String name) {
        return mContext.getResources().getIdentifier(name, "string", mContext.getPackageName());
    }

    public static String encodeToBase64(String text) {
        // Empty input returns "" at once; null input throws before reaching Base64.
        if (text.length() == 0) {
            return "";
        }
        // getBytes without arguments uses the platform default charset, so the decoded text
        // depends on that same charset.
        byte[] bytes = text.getBytes();
        String data = Base64.encodeToString(bytes, Base64.DEFAULT);
        // These replacements turn standard Base64 into the URL-safe, unpadded form. They also
        // strip the line breaks that Base64.DEFAULT inserts. For example, "ab" encodes as "YWI="
        // and comes out as "YWI".
        data = data.replace("+", "-");
        data = data.replace("/", "_");
        data = data.replace("=", "");
        data = data.replace("\n", "");

        return data;
    }

    public static String decodeFromBase64(String text) {
        // Decodes with the URL-safe alphabet so that - and _ from encodeToBase64 are read
        // correctly. Malformed input makes Base64.decode throw IllegalArgumentException.
        byte[] bytes = Base64.decode(text, Base64.URL_SAFE);
        return new String(bytes);
    }

    public static String getHardware() {
        // The local copy shadows the field, so the field is only written once, by the final return
        // statement.
        String hardware = Utils.hardware;
        if (!TextUtils.isEmpty(hardware)) {
            return hardware;
        }
        try (FileReader f = new FileReader("/proc/cpuinfo"); BufferedReader r = new BufferedReader(f)) {
            String line;
            while ((line = r.readLine()) != null) {
                // The first line that contains "hardware" in any case is used.
                if (line.toLowerCase(Locale.US).contains("hardware")) {
                    // Keeps the text between the first and second colon. "Hardware : abc" gives
                    // "abc". A matching line with no colon throws, and the catch below handles it,
                    // which leads to the Build.HARDWARE fallback.
                    hardware = line.split(":")[1].trim();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(hardware)) {
            // Used when cpuinfo can't be read, has no matching line, or leaves an empty value.
            hardware = Build.HARDWARE;
        }
        return Utils.hardware = hardware;
    }

    // 0 when there is no usable network, 2 for Wi-Fi, otherwise a code for the mobile network type
    @SuppressLint("MissingPermission")
    public static int getNetworkState(Context context) {
        // A missing service or an unavailable active network both count as no network and return
        // 0.
        ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectMgr == null) {
            return 0;
        }
        NetworkInfo activeNetInfo = connectMgr.getActiveNetworkInfo();
        if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
            return 0;
        }
        // Wi-Fi is checked before the cellular type, so a device with both Wi-Fi and mobile data
        // reports 2.
        NetworkInfo wifiInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiInfo != null) {
            NetworkInfo.State state = wifiInfo.getState();
            if (state != null) {
                if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                    return 2;
                }
            }
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int networkType;
        try {
            // A missing TelephonyManager or a failing call is caught here and becomes 0. No case
            // matches 0, so the default returns 1.
            networkType = telephonyManager.getNetworkType();
        } catch (Exception e) {
            networkType = 0;
        }
        // Several radio types share a code: HSDPA, HSUPA, HSPA and HSPAP all give 9, and LTE gives
        // 10. Any type not listed, including newer ones, falls to 1.
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return 3;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return 5;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return 7;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return 4;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return 7;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return 7;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return 4;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return 9;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return 9;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return 9;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 4;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return 6;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 10;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return 6;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 9;
            default:
                return 1;
        }
    }

    /**
     * Returns null when there is no usable network and also when on Wi-Fi, so callers can't tell
     * those two apart. Otherwise it returns a readable name for the cellular type, or "UNKNOWN"
     * for types it doesn't list or when the lookup fails. It names GSM, TD_SCDMA, IWLAN and NR,
     * which getNetworkState sends to its default code.
     */
    @SuppressLint("MissingPermission")
    public static String getNetworkStateString(Context context) {
        ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectMgr == null) {
            return null;
        }
        NetworkInfo activeNetInfo = connectMgr.getActiveNetworkInfo();
        if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
            return null;
        }
        NetworkInfo wifiInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiInfo != null) {
            NetworkInfo.State state = wifiInfo.getState();
            if (state != null) {
                if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                    return null;
                }
            }
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int networkType;
        try {
            networkType = telephonyManager.getNetworkType();
        } catch (Exception e) {
            networkType = 0;
        }
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "CDMA - 1xRTT";
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "CDMA";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "LTE";
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "EDGE";
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "CDMA - EvDo rev. 0";
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return "CDMA - EvDo rev. A";
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return "CDMA - EvDo rev. B";
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "GPRS";
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return "HSDPA";
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return "HSPA";
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return "HSUPA";
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "UMTS";
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "CDMA - eHRPD";
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "HSPA+";
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "iDEN";
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "GSM";
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "TD_SCDMA";
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "IWLAN";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "NR";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * True only when there is an active network and it reports itself available; this is the same
     * first check the two network-type methods make.
     */
    public static boolean networkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null) {
                return activeNetwork.isAvailable();
            }
        }
        return false;
    }

    /**
     * Null is ignored and IOException from close is swallowed. Runtime exceptions still propagate
     * to the caller.
     */
    public static void closeQuietly(Closeable cls) {
        if (cls != null) {
            try {
                cls.close();
            } catch (IOException e) {
                // safely ignored
            }
        }
    }

}
