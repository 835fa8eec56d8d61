/*
 * Static entry points with no state of their own. init, the action logging calls and the channel
 * and click id lookups pass straight to XDADsCore.getInstance(), debug switching passes to AdsLog,
 * and the version is a constant.
 */
package com.xd.ads.subpkg;

import android.content.Context;

import com.xd.ads.subpkg.common.AdsLog;
import com.xd.ads.subpkg.constant.XDADsActionType;

import org.json.JSONObject;

/**
 * Public entry of the ADs module; every call goes to the process-wide XDADsCore.
 */
public final class XDADs {
    /**
     * getADsSDKVersion returns this value as is, and no call changes it.
     */
    private static final String VERSION = "7.7.3";

    /**
     * Private, so the class is used only through its static methods.
     */
    private XDADs() {
    }

    public static void init(Context context, JSONObject jo) {
        XDADsCore.getInstance().init(context, jo);
    }

    public static void setDebuggable(boolean debuggable) {
        AdsLog.setDebuggable(debuggable);
    }

    public static String getADsSDKVersion() {
        return VERSION;
    }

    public static void logCustomAction(String actionName, String paramStr) {
        XDADsCore.getInstance().logCustomAction(actionName, paramStr);
    }

    public static void logPredefinedAction(XDADsActionType actionType, String paramStr) {
        XDADsCore.getInstance().logPredefinedAction(actionType, paramStr);
    }

    public static String getChannelName(Context context) {
        return XDADsCore.getInstance().getChannelName(context);
    }

    public static String getClickId(Context context) {
        return XDADsCore.getInstance().getClickId(context);
    }
}
