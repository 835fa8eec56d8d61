/*
 * Gathers device and app facts as strings for reporting: country from the SIM, the network or a
 * CDMA system property; device name from secure settings; a per-process id hashed from install
 * time and pid; operator, connection type, app version, build display string and process start
 * time. The constructor looks up the connectivity, telephony and package services once, and the
 * getters reuse them. Each getter catches its own exceptions, logs through Logger2 and returns a
 * fallback such as "", "Unknown" or 0 instead of throwing.
 */
package com.pellavo.androidstatshelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.system.Os;
import android.system.OsConstants;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.security.MessageDigest;

public class DeviceInfoHelper {

    private final String tag = "[Info] DeviceInfoHelper";
    private final Context context;
    private ConnectivityManager connectivityManager;
    private TelephonyManager telephonyManager;
    /**
     * Kernel clock ticks per second from sysconf(_SC_CLK_TCK), set once in the constructor.
     */
    private long clockTicksPerSecond = 0;
    private PackageManager packageManager;
    private String packageName;

    /**
     * Renders bytes as lowercase hex, two digits per byte. Masking with 0xFF turns byte -1 into
     * 255, so it prints "ff" rather than a sign-extended value. Byte 10 gives "a", which is padded
     * to "0a". Null or empty input returns null, not "".
     */
    public static String toHex(byte[] data) {
        StringBuilder buffer = new StringBuilder("");
        if (data != null && data.length > 0) {
            for (int i = 0; i < data.length; i++) {
                int half = data[i] & 0xFF;
                String s = Integer.toHexString(half);
                if (s.length() < 2) {
                    buffer.append(0);
                }
                buffer.append(s);
            }
            return buffer.toString();
        }
        return null;
    }

    public DeviceInfoHelper(Context context) {
        this.context = context;
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        clockTicksPerSecond = Os.sysconf(OsConstants._SC_CLK_TCK);
        packageManager = context.getPackageManager();
        packageName = context.getPackageName();
    }

    /**
     * Reads ro.cdma.home.operator.numeric through reflection and maps its first three digits to an
     * upper-case two-letter code; for example, a value starting 310 returns "US". A value shorter
     * than three characters or with an unlisted prefix returns "". A null value or a non-digit
     * prefix throws, is logged, and also gives "".
     */
    @SuppressLint("PrivateApi")
    private String getCdmaCountryCode() {
        try {
            Class clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class);
            // The receiver argument is ignored because SystemProperties.get is static.
            String id = (String) method.invoke(clazz, "ro.cdma.home.operator.numeric");
            if (id.length() >= 3) {
                switch (Integer.parseInt(id.substring(0, 3))) {
                    case 204:
                        return "NL";
                    case 232:
                        return "AT";
                    case 247:
                        return "LV";
                    case 255:
                        return "UA";
                    case 262:
                        return "DE";
                    case 283:
                        return "AM";
                    case 310:
                    case 311:
                    case 312:
                    case 316:
                        return "US";
                    case 330:
                        return "PR";
                    case 414:
                        return "MM";
                    case 434:
                        return "UZ";
                    case 450:
                        return "KR";
                    case 455:
                        return "MO";
                    case 460:
                        return "CN";
                    case 619:
                        return "SL";
                    case 634:
                        return "SD";
                    default:
                        return "";
                }
            }
        } catch (Exception e) {
            Logger2.logInfo(tag, "Get CDMA country code failed: " + e.toString());
        }
        return "";
    }

    /**
     * Tries sources in order until one gives a two-letter code: the SIM country ISO first, then
     * the CDMA property for CDMA phones, otherwise the network country ISO. Any two-letter result
     * is lower-cased, so the CDMA table's "US" comes back as "us". A fallback result of another
     * length, including "" or null, is returned unchanged. If a telephony call throws, the value
     * held so far is returned, which is "" when the first call fails.
     */
    public String getCountryCode() {
        String localeCode = "";
        try {
            localeCode = this.telephonyManager.getSimCountryIso();
            if (localeCode != null && localeCode.length() == 2) {
                Logger2.logInfo(tag, "Get country code Success: " + localeCode);
                return localeCode.toLowerCase();
            } else { // If can't get SimCountryIso.
                if (this.telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                    // CDMA network
                    localeCode = getCdmaCountryCode();
                } else {
                    localeCode = this.telephonyManager.getNetworkCountryIso();
                }

                if (localeCode != null && localeCode.length() == 2) return localeCode.toLowerCase();
                else return localeCode;
            }

        } catch (Exception e) {
            Logger2.logInfo(tag, "Get country code failed: " + e.toString());
            return localeCode;
        }
    }

    /**
     * Checks the Settings.Secure keys device_name and then bluetooth_name, and returns the first
     * non-null, non-empty value. A read that throws counts as empty, and if both are empty the
     * result is "".
     */
    public String getDeviceName() {
        String[] keysToFetch = new String[]{"device_name", "bluetooth_name"};

        for (String key : keysToFetch) {
            String result = "";
            try {
                result = Settings.Secure.getString(this.context.getContentResolver(), key);
            } catch (Exception e) {
                Logger2.logInfo(tag, "Fetching device name failed: " + e);
                result = "";
            }
            if (result == null || result.equals("")) continue;
            return result;
        }
        return "";
    }

    /**
     * Builds the key "<firstInstallTime>-<pid>", for example "1000-4321", hashes it with MD5 and
     * returns "v1-" plus 32 hex digits. The id stays the same across calls in one process but
     * changes with each new pid. Returns "" when package info is unavailable or any step throws.
     */
    public String getGuid() {
        String value = "";
        String key = "";
        try {
            if ((packageManager != null) && (packageName != null) && (packageName != "")) {
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                key = packageInfo.firstInstallTime + "-" + android.os.Process.myPid();

                byte[] buffer = MessageDigest.getInstance("MD5").digest(key.getBytes());
                value = "v1-" + toHex(buffer);
                Logger2.logInfo(tag, "Guid - key : " + key);
                Logger2.logInfo(tag, "Guid - value : " + value);
            }
        } catch (Exception e) {
            Logger2.logInfo(tag, "Get guid failed :" + e.toString());
            value = "";
        }
        return value;
    }

    /**
     * Returns the telephony operator name, or "" if the call throws, including when no telephony
     * service was found.
     */
    @SuppressLint("MissingPermission")
    public String getNetworkOperatorName() {
        try {
            return this.telephonyManager.getNetworkOperatorName();
        } catch (Exception e) {
            Logger2.logInfo(tag, "GetNetworkProvider failed");
        }
        return "";
    }

    /**
     * Classifies the active connection. It returns "N/A" when there is none or it is not
     * connected, "WIFI" for Wi-Fi, and a generation label taken from the subtype for mobile. Other
     * connection types, unlisted subtypes and any thrown exception give "Unknown".
     */
    @SuppressLint("MissingPermission")
    @SuppressWarnings("deprecation")
    public String getNetworkType() {
        String type = "Unknown";
        try {
            NetworkInfo networkInfo = this.connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    type = "WIFI";
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    int networkType = networkInfo.getSubtype();
                    switch (networkType) {
                        case TelephonyManager.NETWORK_TYPE_GPRS: // GPRS
                        case TelephonyManager.NETWORK_TYPE_EDGE: // EDGE
                        case TelephonyManager.NETWORK_TYPE_CDMA: // CDMA
                        case TelephonyManager.NETWORK_TYPE_IDEN: // IDEN
                        case TelephonyManager.NETWORK_TYPE_1xRTT: // 1xRTT
                        case TelephonyManager.NETWORK_TYPE_GSM: // GSM
                            type = "2G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS: // UMTS
                        case TelephonyManager.NETWORK_TYPE_EVDO_0: // EVDO_0
                        case TelephonyManager.NETWORK_TYPE_EVDO_A: // EVDO_A
                        case TelephonyManager.NETWORK_TYPE_HSDPA: // HSDPA
                        case TelephonyManager.NETWORK_TYPE_HSUPA: // HSUPA
                        case TelephonyManager.NETWORK_TYPE_HSPA: // HSPA
                        case TelephonyManager.NETWORK_TYPE_EVDO_B: // EVDO_B
                        case TelephonyManager.NETWORK_TYPE_EHRPD: // EHRPD
                        case TelephonyManager.NETWORK_TYPE_HSPAP: // HSPAP
                        case TelephonyManager.NETWORK_TYPE_TD_SCDMA: // TD_SCDMA
                            type = "3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE: // LTE4G,WLAN4G
                        case TelephonyManager.NETWORK_TYPE_IWLAN:
                        // The raw subtype 19 is grouped with LTE and IWLAN as "4G".
                        case 19:
                            type = "4G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_NR: // 5G
                            type = "5G";
                            break;
                        default:
                            type = "Unknown";
                            break;
                    }
                }
            } else {
                type = "N/A";
            }

        } catch (Exception e) {
            type = "Unknown";
            Logger2.logInfo(tag, "GetNetworkType failed");
        }
        return type;
    }

    /**
     * On Android P and later this reads getLongVersionCode, which can exceed int range; earlier
     * versions use the int versionCode field. The result is a decimal string, or "" on failure.
     */
    public String getVersionCode() {
        String versionCode = "";

        try {
            if ((packageManager != null) && (packageName != null) && (packageName != "")) {
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    versionCode = String.valueOf(packageInfo.getLongVersionCode());
                } else {
                    versionCode = String.valueOf(packageInfo.versionCode);
                }

            }
        } catch (Exception e) {
            Logger2.logInfo(tag, "Get Version Code failed :" + e.toString());
        }
        return versionCode;
    }

    /**
     * Stays "" when the package manager or package name is missing, or when the lookup throws.
     */
    public String getVersionName() {
        String versionName = "";
        try {
            if ((packageManager != null) && (packageName != null) && (packageName != "")) {
                versionName = packageManager.getPackageInfo(packageName, 0).versionName;
            }
        } catch (Exception e) {
            Logger2.logInfo(tag, "Get Package Version Name failed :" + e.toString());
        }
        return versionName;
    }

    public String getBuildDisplay() {
        return Build.DISPLAY;
    }

    /**
     * Returns the wall-clock time, in Unix seconds, at which this process started, by subtracting
     * the process age from the current time. For example, a start at 5,000,000 ms elapsed and a
     * current 5,600,000 ms give x=5000, y=5600 and z=600, so the result is the current seconds
     * minus 600. Before Android N it returns 0.
     */
    public long getBootTime() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            long startTime = android.os.Process.getStartElapsedRealtime();
            long bootTime = SystemClock.elapsedRealtime();
            long x = startTime / 1000;
            long y = bootTime / 1000;
            long z = y - x;
            long bootSecond = System.currentTimeMillis() / 1000 - z;
            return bootSecond;
        } else {
            return 0;
        }
    }
}
