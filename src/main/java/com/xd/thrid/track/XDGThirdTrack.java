/*
 * Static entry points for third-party tracking; every method forwards its arguments to the
 * AbsThirdTrackLib singleton and returns its result unchanged.
 */
package com.xd.thrid.track;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public class XDGThirdTrack {


    public static String getAppsFlyerUID(Context context) {
        return AbsThirdTrackLib.getInstance().getAppsFlyerUID(context);
    }

    public static String getFirebaseAppInstanceId() {
        return AbsThirdTrackLib.getInstance().getFirebaseAppInstanceId();
    }

    public static void init(Activity activity) {
        AbsThirdTrackLib.getInstance().init(activity);
    }

    public static void setAFCustomerId(String userId) {
        AbsThirdTrackLib.getInstance().setAFCustomerId(userId);
    }

    /**
     * 第三方打点
     *
     * @param eventName
     * @param map
     */
    public static void trackThirdEvent(String eventName, Map<String, Object> map) {
        // Event name and attribute map go to the singleton as given, with no checks or copying
        // here.
        AbsThirdTrackLib.getInstance().trackThirdEvent(eventName, map);
    }


}
