/*
 * Bridges the common SDK to native code. It covers initialization, environment and language
 * settings, web pages, analytics, request signing and JSON conversion. initSDK and the web page
 * calls post their work to the main looper and report back through native callbacks tagged with
 * the caller's id; the remaining calls run on the caller's thread. The static width and height
 * fields are shared between onCreate and onResume: onCreate records the real landscape screen
 * size, and onResume can resize a view only once that has happened.
 */
package com.xd;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;

import com.xd.sdk.common.XDGCommon;
import com.xd.sdk.common.base.Lang;
import com.xd.sdk.common.callback.WebActionCallback;
import com.xd.sdk.common.callback.XDGInitCallback;
import com.xd.sdk.common.data.model.InitParams;
import com.xd.sdk.common.data.model.PackageType;
import com.xd.sdk.common.entities.RoleInfo;
import com.xd.sdk.common.net.CommonParameterManager;
import com.xd.sdk.common.utils.Res;
import com.xd.sdk.core.analytics.aliyun.CloudLogHelper;
import com.xd.sdk.core.utils.EnvHelper;
import com.xd.sdk.core.utils.FileUtils;
import com.xd.sdk.core.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class XDGCommonUE {

    /**
     * -1 marks "not recorded yet". Only onCreate sets these fields, and only when the activity is
     * in landscape orientation.
     */
    private static int width = -1;
    private static int height = -1;
    public static Activity tmpActivity = null;

    public static void initSDK(Activity activity, String channelName, String packageType, int language, String gamePhase, Map<String, Object> SDKEventProperties, int callbackID) {
        // Parameter building and the SDK call both run on the main looper, so this method returns
        // before initialization has even started.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    InitParams.Builder builder = InitParams.newBuilder();
                    builder.setLanguage(language);
                    // A null or empty channel name or game phase is passed to the builder as "".
                    builder.setChannelName(TextUtils.isEmpty(channelName) ? "" : channelName);
                    builder.setGamePhase(!TextUtils.isEmpty(gamePhase) ? gamePhase : "");
                    // The package type is set only for a non-blank value. Any value that contains
                    // "GooglePlay" maps to PackageType.GooglePlay and everything else maps to
                    // Normal; for example "GooglePlay_Global" gives GooglePlay and "Official"
                    // gives Normal.
                    if (packageType != null && !packageType.trim().isEmpty()) {
                        PackageType type = packageType.contains("GooglePlay") ? PackageType.GooglePlay : PackageType.Normal;
                        builder.setPackageType(type);
                    }

                    // Event properties default to an empty JSONObject. A non-empty map is
                    // serialized with Gson and reparsed into org.json form, which setDBProperties
                    // expects.
                    JSONObject properties = new JSONObject();
                    if (SDKEventProperties != null && !SDKEventProperties.isEmpty()) {
                        String jsonString = GsonUtils.obj2Json(SDKEventProperties);
                        properties = new JSONObject(jsonString);
                    }
                    builder.setDBProperties(properties);

                    InitParams initParams = builder.build();
                    XDGCommon.initSDK(activity, initParams, new XDGInitCallback() {
                        @Override
                        public void initCallback(boolean isSuccess, String data) {
                            onInitSDKCompleted(isSuccess, data, callbackID);
                        }
                    });
                } catch (Exception e) {
                    // Any exception thrown in the try block, such as a JSONException from
                    // reparsing the properties, is reported to native code as a failed init with a
                    // fixed message.
                    onInitSDKCompleted(false, "Init Params Exception", callbackID);
                    return;
                }
            }
        });
    }
    public static void onStop(Activity activity) {
    }
    /**
     * getRealMetrics gives the full display size, including system bars. A 2400x1080 landscape
     * screen records width 2400 and height 1080. In portrait the fields keep whatever values they
     * held before.
     */
    public static void onCreate(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        int type = activity.getResources().getConfiguration().orientation;

        if (type == Configuration.ORIENTATION_LANDSCAPE) {
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }
    }

    public static void onResume(
            View view,
            Activity activity
    ) {
        // Resizes only when a landscape size has been recorded, and width >= height rules out a
        // portrait-shaped size. The view's existing LayoutParams object is changed in place.
        if (width > 0 && height > 0 && width >= height) {
            view.getLayoutParams().width = width;
            view.getLayoutParams().height = height;
        }
    }

    public static boolean isInitialized() {
        return XDGCommon.isInitialized();
    }

    public static void setAgreementUIEnable(boolean enable) {
        EnvHelper.setAgreementUIEnable(enable);
    }

    public static void setTargetCountryOrRegion(String targetCountryOrRegion) {
        EnvHelper.setTargetCountryOrRegion(targetCountryOrRegion);
    }

    public static void updateConfigFileName(String newConfigFileName) {
        EnvHelper.updateConfigFileName(newConfigFileName);
    }

    /**
     * Reads whichever asset file EnvHelper currently names, so a call to updateConfigFileName
     * beforehand changes which file is returned.
     */
    public static String getXDConfigJsonStr(Activity activity) {
        return FileUtils.getJsonFromAssetsFile(activity, EnvHelper.getConfigFileName());
    }

    public static void setLanguage(int language) {
        print("点击设置语言:" + language);
        XDGCommon.setLanguage(language);
    }

    public static int getLanguage() {
        // Converts the SDK's current language resource into the same integer form that setLanguage
        // accepts.
        return Lang.getLangType(Res.INSTANCE.getLang());
    }

    public static void openWebPage(final Activity gameActivity, String url, int callBackID) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                XDGCommon.openWebPage(gameActivity, url, new WebActionCallback() {
                    @Override
                    public void onAction(int i, Map<String, ?> map) {
                        // The callback's map is serialized to a JSON string before it crosses into
                        // native code.
                        onOpenWebPageCompleted(i, GsonUtils.obj2Json(map), callBackID);
                    }
                });
            }
        });
    }

    /**
     * Fire-and-forget: the page is loaded on the main looper and no result is reported back.
     */
    public static void preloadWebPage(final Activity gameActivity, String url) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                XDGCommon.preloadWebPage(gameActivity, url);
            }
        });
    }

    public static void storeReview(Activity activity){
        print("点击 storeReview");

        XDGCommon.storeReview(activity);
    }

    public static String getSDKVersionName() {
        String versionName = XDGCommon.getSDKVersionName();
        print("点击 getSDKVersionName: " + versionName);
        return versionName;
    }

    public static void trackEvent(String event, Map<String, Object> param) {
        print("点击trackEvent" + event);
        XDGCommon.trackEvent(event, param);
    }

    public static void trackRole(String eventTag, String roleID, String roleName, int roleLevel, String gameServerID) throws JSONException {
        print("点击 trackRole:" + eventTag + " roleId:" + roleID + " roleName:" + roleName + " level:" + roleLevel);
        // gameServerID is used both as the server id and as the role's extra data.
        RoleInfo roleInfo = RoleInfo.newBuilder().setRoleId(roleID).setRoleName(roleName).setRoleLevel(roleLevel).setServerId(gameServerID).setExtra(gameServerID).build();
        XDGCommon.trackRole(roleInfo);
    }

    /**
     * Writes at info level under a fixed tag, so every log line in this class can be filtered
     * together.
     */
    private static void print(String msg) {
        Log.i("==XDGSDK==C", msg);
    }

    public static String getCommonQueryString(String version, long timestamp) {
        // Delegates to the shared parameter manager and builds the common request query string for
        // the given version and timestamp.
        return CommonParameterManager.getInstance().buildNewRequestUrlString(version, timestamp);
    }

    public static String logCommonEvent(Map<String, Object> param) {

        return CloudLogHelper.logEvent(param);
    }

    public static String getAuthorization(String version, String contentStr, long timeInterval) {
        // Builds the authorization header value for a request from the API version, the request
        // body content and the time value.
        return CommonParameterManager.getInstance().getRequestAuthorizationHeaderString(version, contentStr, timeInterval);
    }

    public static Map jsonToMap(String contentStr) {
        // Parses into a raw HashMap through GsonUtils. mapToJson below does the reverse
        // conversion.
        return GsonUtils.json2Obj(contentStr, HashMap.class);
    }

    public static String mapToJson(Map map) {
        return GsonUtils.obj2Json(map);
    }

    // region Callback
    public static native void onInitSDKCompleted(boolean isSuccess, String data, int id);

    /**
     * Native receivers for init and web page results. id is the callbackID the caller passed in.
     */
    public static native void onOpenWebPageCompleted(int action, String data, int id);
    // endregion
}
