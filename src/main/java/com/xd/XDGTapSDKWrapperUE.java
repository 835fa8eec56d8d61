/*
 * Exposes static entry points for the native side. Event methods parse JSON strings and forward
 * them to XDTapEvent, and openReview posts XDTapReview.openReview onto the main thread.
 * getDeviceId reaches XDTapEvent through reflection. The license, DLC, update and moment methods
 * only write a log line. The native methods at the end are calls into native code: the onLicense,
 * onDLC, onUpdateGame and onMoment methods are declared here but never called in this class, while
 * onGetDynamicProperties is called from the provider that registerDynamicProperties installs.
 */
package com.xd;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xd.sdk.taptap.XDTapEvent;
import com.xd.sdk.taptap.XDTapEventDynamicProperties;
import com.xd.sdk.taptap.XDTapReview;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * XDGTapSDKWrapperUE - UE版本 Android 平台 TapTap SDK 的陪伴 SDK
 *
 * 全球版(Global)不包含 BuildConfig.CN 相关方法，直接使用 XDTapEvent + XDTapReview
 */
public class XDGTapSDKWrapperUE {
    private static final String TAG = "XDGTapSDKWrapperUE";

    /**
     * Every message, trace or error, is written at info level under TAG.
     */
    private static void print(String message) {
        Log.i(TAG, message);
    }

    // ============================================================================
    // 辅助方法
    // ============================================================================

    private static JSONObject parseJson(String json) {
        // Null or empty input gives an empty JSONObject instead of an exception, so each
        // XDTapEvent call below always receives a non-null object.
        if (json == null || json.isEmpty()) {
            return new JSONObject();
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            // Input that is not a JSON object is logged and replaced by an empty object. For
            // example, "{\"level\":3}" forwards level 3, while "[1,2]" throws, is logged and
            // forwards {}.
            print("parseJson error: " + e.getMessage());
            return new JSONObject();
        }
    }

    // ============================================================================
    // BuildConfig.CN 包装
    // ============================================================================

    public static void openReview(final Activity activity, final String appId) {
        print("openReview: " + appId);
        // The Handler on the main looper runs the review call on the UI thread whatever thread
        // calls in, so openReview returns before XDTapReview.openReview runs.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                XDTapReview.openReview(activity, appId);
            }
        });
    }

    /**
     * This method and the ones below it down to setMomentCallback only log a line and ignore their
     * arguments. None of the native onLicense, onDLC or onUpdateGame callbacks is invoked from
     * them.
     */
    public static void checkForceUpdate() {
        print("checkForceUpdate: not available in Global version");
    }

    public static void checkLicense(final Activity activity, final boolean isAutoChecking) {
        print("checkLicense: not available in Global version");
    }

    public static void updateGame(final Activity activity, final String gameInfo, final int callbackID) {
        print("updateGame: not available in Global version");
    }

    public static void purchaseDLC(final Activity activity, final String productId) {
        print("purchaseDLC: not available in Global version");
    }

    public static void queryDLC(final Activity activity, final String productIds) {
        print("queryDLC: not available in Global version");
    }

    public static void registerLicenseCallback(int callbackID) {
        print("registerLicenseCallback: not available in Global version");
    }

    public static void registerDLCCallback(int callbackID) {
        print("registerDLCCallback: not available in Global version");
    }

    public static void setMomentCallback(int callbackID) {
        print("setMomentCallback: not available in Global version");
    }
    
    // ============================================================================
    // XDTapEvent 包装
    // ============================================================================

    public static void userInitialize(String profileJson) {
        // The six user and device methods all go through parseJson, so null, empty or malformed
        // JSON is forwarded as an empty object.
        XDTapEvent.userInitialize(parseJson(profileJson));
    }

    public static void userAdd(String propertiesJson) {
        XDTapEvent.userAdd(parseJson(propertiesJson));
    }

    public static void userUpdate(String propertiesJson) {
        XDTapEvent.userUpdate(parseJson(propertiesJson));
    }

    public static void deviceInitialize(String profileJson) {
        XDTapEvent.deviceInitialize(parseJson(profileJson));
    }

    public static void deviceAdd(String propertiesJson) {
        XDTapEvent.deviceAdd(parseJson(propertiesJson));
    }

    public static void deviceUpdate(String propertiesJson) {
        XDTapEvent.deviceUpdate(parseJson(propertiesJson));
    }

    public static void addCommonProperty(String key, String value) {
        // Key and value are passed through unchanged, with no null check here.
        XDTapEvent.addCommonProperty(key, value);
    }

    public static void clearCommonProperties(String[] keys) {
        // A null or empty array returns without calling XDTapEvent.
        if (keys == null || keys.length == 0) {
            return;
        }
        XDTapEvent.clearCommonProperties(keys);
    }

    public static void clearCommonProperty(String key) {
        XDTapEvent.clearCommonProperty(key);
    }

    public static void clearAllCommonProperties() {
        XDTapEvent.clearAllCommonProperties();
    }

    public static void addCommon(String propertiesJson) {
        XDTapEvent.addCommon(parseJson(propertiesJson));
    }

    public static String getDeviceId() {
        try {
            Class<?> cls = XDTapEvent.class;
            // The method is looked up by name at call time and invoked with a null receiver, as a
            // static method. Any failure, such as a missing method or a thrown exception, is
            // logged and gives "".
            Method m = cls.getMethod("getDeviceId");
            Object result = m.invoke(null);
            // A null or non-String result also yields "".
            return result instanceof String ? (String) result : "";
        } catch (Exception e) {
            print("getDeviceId failed: " + e.getMessage());
            return "";
        }
    }

    /**
     * Register dynamic properties callback
     * The properties are supplied as a JSON string by the native side
     */
    public static void registerDynamicProperties() {
        XDTapEvent.registerDynamicProperties(new XDTapEventDynamicProperties() {
            @Override
            public JSONObject getDynamicProperties() {
                // Each time XDTapEvent queries the provider, the properties are fetched from
                // native code synchronously, on the querying thread.
                String jsonString = onGetDynamicProperties();
                // Uses the same empty-object fallback as parseJson for null, empty or unparsable
                // native output.
                if (jsonString == null || jsonString.isEmpty()) {
                    return new JSONObject();
                }
                try {
                    return new JSONObject(jsonString);
                } catch (JSONException e) {
                    print("getDynamicProperties parse error: " + e.getMessage());
                    return new JSONObject();
                }
            }
        });
    }
    
    // ============================================================================
    // Moment
    // ============================================================================
    
    public static void momentOpenScene(String sceneExtras) {
        // The moment methods, through momentFetchNotification, only log and ignore their
        // arguments.
        print("momentOpenScene: not available in Global version");
    }

    public static void momentOpen() {
        print("momentOpen: not available in Global version");
    }

    public static void momentCloseWithTitle(String windowTitle, String buttonTitle) {
        print("momentCloseWithTitle: not available in Global version");
    }

    public static void momentClose() {
        print("momentClose: not available in Global version");
    }

    public static void momentPublish(String publishExtras) {
        print("momentPublish: not available in Global version");
    }

    public static void momentFetchNotification() {
        print("momentFetchNotification: not available in Global version");
    }

    // ============================================================================
    // Callbacks - Native Methods
    // ============================================================================

    public static native void onLicenseSuccess(int callbackID);
    public static native void onLicenseFailed(int callbackID);
    public static native void onDLCQueryResult(int errCode, String dataJson, int callbackID);
    public static native void onDLCPurchaseResult(String productId, int errCode, int callbackID);
    public static native void onUpdateGameCallback(String errorMsg, int callbackID);
    /**
     * Unlike the other callbacks, this one carries an errCode but no callbackID.
     */
    public static native void onMomentCallback(String data, int errCode);
    /**
     * Returns a JSON object string that the provider in registerDynamicProperties parses.
     */
    public static native String onGetDynamicProperties();
}
