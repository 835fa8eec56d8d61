/*
 * Forwards game analytics and ad-conversion calls to the AppLog, BDConvert and GameReportHelper
 * SDK classes. It turns loosely typed JSONObject parameters into the typed arguments each report
 * method takes. init configures and starts AppLog, and trackEvent maps an XDADsActionType to one
 * of the onEvent methods, setUserUniqueId, or a custom event. All members are static and share one
 * optional XDADsCallback set through setXdaDsCallback. Each failure is logged through AdsLog and
 * passed to that callback as PARAMS_ERROR for bad or missing input, or as OTHER_ERROR for anything
 * else.
 */
package com.xd.ads.subpkg.thirdlog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.ads.convert.BDConvert;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.xd.ads.subpkg.XDADsCallback;
import com.xd.ads.subpkg.common.AdsLog;
import com.xd.ads.subpkg.constant.XDADsActionType;

import org.json.JSONException;
import org.json.JSONObject;

public class TTSdkHelper {
    /**
     * Shared error listener read by the three error helpers; while it is null, errors are only
     * logged. setXdaDsCallback replaces it with no synchronization.
     */
    private static XDADsCallback xdaDsCallback;

    /**
     * Convenience overload that turns a numeric app id into its decimal string and then delegates
     * to the String version; for example, 1234 becomes "1234".
     */
    public static boolean init(final Context applicationContext, String appName, String channel, int appId) {
        return init(applicationContext, appName, channel, String.valueOf(appId));
    }

    /**
     * Reports a caller-built validation message verbatim as PARAMS_ERROR. It is used when the JSON
     * parsed but a value failed an emptiness or range check.
     */
    private static void sendJSONErrorCallback(String msg) {
        AdsLog.e(msg);
        // The static field is read once into a local, so the null check and the onError call use
        // the same reference even if setXdaDsCallback runs in between; the other two helpers do
        // the same.
        XDADsCallback callback = xdaDsCallback;
        if (callback != null) {
            callback.onError(XDADsCallback.ErrorCode.PARAMS_ERROR.getCode(), msg);
        }
    }

    /**
     * Builds an InitConfig from the app id and channel, sets the name and flags, then initializes
     * BDConvert and after it AppLog. It returns true only when every step completes; any Throwable
     * is reported as OTHER_ERROR under the name "init" and yields false.
     */
    public static boolean init(final Context applicationContext, String appName, String channel, String appId) {
        boolean isSuccess = false;
        try {
            InitConfig config = new InitConfig(appId, channel);
            config.setAppName(appName);
            // 开启html页面触发事件的能力
            config.setEnablePlay(true);
            //default
            config.setUriConfig(0);
            config.setImeiEnable(false);

            config.setAutoTrackEnabled(false);

            // Debug builds get a logger that routes AppLog messages into AdsLog, with SDK logging
            // on and encryption and compression off. Release builds only switch encryption and
            // compression on, before AppLog.init runs.
            if (AdsLog.debuggable()) {
                config.setLogger(new ILogger() {
                    @Override
                    public void log(String msg, Throwable throwable) {
                        // This is checked again for every message, so output stops if AdsLog stops
                        // being debuggable after init. The throwable's message is appended, or
                        // nothing when the throwable is null.
                        if (AdsLog.debuggable()) {
                            AdsLog.d("TTILogger --> " + msg + "; " + (throwable != null ? throwable.getMessage() : ""));
                        }
                    }
                });
                config.setLogEnable(true);
                AppLog.setEncryptAndCompress(false);
            } else {
                AppLog.setEncryptAndCompress(true);
            }

            // 初始化tt 统计
            BDConvert.getInstance().init(applicationContext);
            // An Activity passed as the context is also handed to AppLog.init as the Activity
            // argument; a plain application Context uses the two-argument form.
            if (applicationContext instanceof Activity) {
                AppLog.init(applicationContext, config, (Activity) applicationContext);
            } else {
                AppLog.init(applicationContext, config);
            }
            isSuccess = true;
        } catch (Throwable ex) {
            sendOtherErrorCallback("init", ex);
        }
        return isSuccess;
    }

    /**
     * Handles parse failures from the onEvent methods. It logs the method name together with the
     * exception message, but passes only the bare message to the callback as PARAMS_ERROR.
     */
    private static void sendJSONErrorCallback(String methodName, Exception e) {
        AdsLog.e("TT method: " + methodName + " parse params error: " + e.getMessage());
        XDADsCallback callback = xdaDsCallback;
        if (callback != null) {
            callback.onError(XDADsCallback.ErrorCode.PARAMS_ERROR.getCode(), e.getMessage());
        }
    }

    /**
     * Returns BDConvert's click id for this context. If the lookup throws, it reports OTHER_ERROR
     * and returns an empty string instead.
     */
    public static String getClickId(final Context applicationContext) {
        try {
            return BDConvert.getClickId(applicationContext);
        } catch (Throwable throwable) {
            sendOtherErrorCallback("getClickId", throwable);
        }
        return "";
    }

    public static XDADsCallback getXdaDsCallback() {
        return xdaDsCallback;
    }

    /**
     * Sends an arbitrarily named event, passing params straight to AppLog.onEventV3. A null or
     * empty eventName is rejected as PARAMS_ERROR before anything is sent.
     */
    public static void onCustomEvent(String eventName, JSONObject params) {
        if (TextUtils.isEmpty(eventName)) {
            sendJSONErrorCallback("TT onCustomEvent" + " eventName can't be null or empty, please check!");
            return;
        }
        try {
            AppLog.onEventV3(eventName, params);
        } catch (Throwable e) {
            sendOtherErrorCallback("onCustomEvent", e);
        }
    }

    /**
     * Every onEvent method follows this pattern. Required keys are read in order, so the first
     * missing key throws JSONException and nothing is reported. A null jsonObject throws
     * NullPointerException. Both become PARAMS_ERROR, and any other Throwable becomes OTHER_ERROR.
     * Here accountType and isSuccess are required.
     */
    public static void onEventAccessAccount(JSONObject jsonObject) {
        try {
            String accountType = jsonObject.getString("accountType");
            boolean isSuccess = jsonObject.getBoolean("isSuccess");
            GameReportHelper.onEventAccessAccount(accountType, isSuccess);
        } catch (JSONException e) {
            sendJSONErrorCallback("onEventAccessAccount", e);
        } catch (NullPointerException e) {
            sendJSONErrorCallback("onEventAccessAccount", e);
        } catch (Throwable e) {
            sendOtherErrorCallback("onEventAccessAccount", e);
        }
    }

    /**
     * Requires paymentChannel and isSuccess. With either key missing, the callback receives
     * JSONException's message as PARAMS_ERROR.
     */
    public static void onEventAccessPaymentChannel(JSONObject jsonObject) {
        try {
            String paymentChannel = jsonObject.getString("paymentChannel");
            boolean isSuccess = jsonObject.getBoolean("isSuccess");
            GameReportHelper.onEventAccessPaymentChannel(paymentChannel, isSuccess);
        } catch (JSONException e) {
            sendJSONErrorCallback("onEventAccessPaymentChannel", e);
        } catch (NullPointerException e) {
            sendJSONErrorCallback("onEventAccessPaymentChannel", e);
        } catch (Throwable e) {
            sendOtherErrorCallback("onEventAccessPaymentChannel", e);
        }
    }

    /**
     * Reads five required keys and forwards them unchanged as an add-to-cart report.
     */
    public static void onEventAddCart(JSONObject jsonObject) {
        try {
            String contentType = jsonObject.getString("contentType");
            String contentName = jsonObject.getString("contentName");
            String contentID = jsonObject.getString("contentID");
            // org.json's getInt also accepts a number or a numeric string and truncates it, so 2.9
            // or "2.9" becomes 2. A non-numeric value throws JSONException.
            int contentNum = jsonObject.getInt("contentNum");
            boolean isSuccess = jsonObject.getBoolean("isSuccess");
            GameReportHelper.onEventAddCart(contentType, contentName, contentID, contentNum, isSuccess);
        } catch (JSONException e) {
            sendJSONErrorCallback("onEventAddCart", e);
        } catch (NullPointerException e) {
            sendJSONErrorCallback("onEventAddCart", e);
        } catch (Throwable e) {
            sendOtherErrorCallback("onEventAddCart", e);
        }
    }


    /**
     * All nine keys must be present, including virtualCurrency and currency, whatever value
     * isVirtualCurrency holds.
     */
    public static void onEventCheckout(JSONObject jsonObject) {
        try {
            String contentType = jsonObject.getString("contentType");
            String contentName = jsonObject.getString("contentName");
            String contentID = jsonObject.getString("contentID");
            int contentNum = jsonObject.getInt("contentNum");
            boolean isVirtualCurrency = jsonObject.getBoolean("isVirtualCurrency");
            String virtualCurrency = jsonObject.getString("virtualCurrency");
            String currency = jsonObject.getString("currency");
            boolean isSuccess = jsonObject.getBoolean("isSuccess");
            int currencyAmount = jsonObject.getInt("currencyAmount");
            GameReportHelper.onEventCheckOut(contentType, contentName, contentID, contentNum, isVirtualCurrency, virtualCurrency, currency, isSuccess, currencyAmount);
        } catch (JSONException e) {
            sendJSONErrorCallback("onEventCheckout", e);
        } catch (NullPointerException e) {
            sendJSONErrorCallback("onEventCheckout", e);
        } catch (Throwable e) {
            sendOtherErrorCallback("onEventCheckout", e);
        }
    }

    /**
     * The login type is read from the "method" key. The emptiness check runs only after isSuccess
     * has been read, so a missing isSuccess is reported as a JSONException first.
     */
    public static void onEventLogin(JSONObject jsonObject) {
        try {
            String loginType = jsonObject.getString("method");
            boolean isSuccess = jsonObject.getBoolean("isSuccess");
            if (TextUtils.isEmpty(loginType)) {
                sendJSONErrorCallback("onEventLogin" + " params 'loginType' key's value can't be null or empty String, please check!");
                return;
            }
            GameReportHelper.onEventLogin(loginType, isSuccess);
        } catch (JSONException e) {
            sendJSONErrorCallback("onEventLogin", e);
        } catch (NullPointerException e) {
            sendJSONErrorCallback("onEventLogin", e);
        } catch (Throwable e) {
            sendOtherErrorCallback("onEventLogin", e);
        }
    }

    /**
     * Eight keys are required; currencyAmount is read last and checked before anything is
     * reported.
     */
    public static void onEventPurchase(JSONObject jsonObject) {
        try {
            String contentType = jsonObject.getString("contentType");
            String contentName = jsonObject.getString("contentName");
            String contentID = jsonObject.getString("contentID");
            int contentNum = jsonObject.getInt("contentNum");
            String paymentChannel = jsonObject.getString("paymentChannel");
            String currency = jsonObject.getString("currency");
            boolean isSuccess = jsonObject.getBoolean("isSuccess");
            int currencyAmount = jsonObject.getInt("currencyAmount");
            // Only negative amounts stop here: -1 is rejected as PARAMS_ERROR, while 0 and any
            // positive value are forwarded.
            if (currencyAmount < 0) {
                sendJSONErrorCallback("onEventPurchase" + " params 'currencyAmount' key's value must be greater than 0.");
                return;
            }
            GameReportHelper.onEventPurchase(contentType, contentName, contentID, contentNum, paymentChannel, currency, isSuccess, currencyAmount);
        } catch (JSONException e) {
            sendJSONErrorCallback("onEventPurchase", e);
        } catch (NullPointerException e) {
            sendJSONErrorCallback("onEventPurchase", e);
        } catch (Throwable e) {
            sendOtherErrorCallback("onEventPurchase", e);
        }
    }

    /**
     * Six required keys, desc included, are forwarded unchanged as a quest report.
     */
    public static void onEventQuest(JSONObject jsonObject) {
        try {
            String questID = jsonObject.getString("questID");
            String questName = jsonObject.getString("questName");
            String questType = jsonObject.getString("questType");
            int questNo = jsonObject.getInt("questNo");
            boolean isSuccess = jsonObject.getBoolean("isSuccess");
            String desc = jsonObject.getString("desc");
            GameReportHelper.onEventQuest(questID, questName, questType, questNo, isSuccess, desc);
        } catch (JSONException e) {
            sendJSONErrorCallback("onEventQuest", e);
        } catch (NullPointerException e) {
            sendJSONErrorCallback("onEventQuest", e);
        } catch (Throwable e) {
            sendOtherErrorCallback("onEventQuest", e);
        }
    }

    /**
     * Mirrors onEventLogin: the register type comes from "method", and an empty value is rejected
     * only after isSuccess has been read.
     */
    public static void onEventRegister(JSONObject jsonObject) {
        try {
            String registerType = jsonObject.getString("method");
            boolean isSuccess = jsonObject.getBoolean("isSuccess");
            if (TextUtils.isEmpty(registerType)) {
                sendJSONErrorCallback("onEventRegister" + " params 'method' key's value can't be null or empty String, please check!");
                return;
            }
            GameReportHelper.onEventRegister(registerType, isSuccess);
        } catch (JSONException e) {
            sendJSONErrorCallback("onEventRegister", e);
        } catch (NullPointerException e) {
            sendJSONErrorCallback("onEventRegister", e);
        } catch (Throwable e) {
            sendOtherErrorCallback("onEventRegister", e);
        }
    }


    /**
     * Only the "level" key is needed.
     */
    public static void onEventUpdateLevel(JSONObject jsonObject) {
        try {
            int level = jsonObject.getInt("level");
            // Levels must be at least 1; for example, 0 or -3 is reported as PARAMS_ERROR and not
            // forwarded.
            if (level <= 0) {
                sendJSONErrorCallback("onEventUpdateLevel" + " params 'level' key's value must be greater than 0.");
                return;
            }
            GameReportHelper.onEventUpdateLevel(level);
        } catch (JSONException e) {
            sendJSONErrorCallback("onEventUpdateLevel", e);
        } catch (NullPointerException e) {
            sendJSONErrorCallback("onEventUpdateLevel", e);
        } catch (Throwable e) {
            sendOtherErrorCallback("onEventUpdateLevel", e);
        }
    }

    /**
     * Needs contentType, contentName and contentID only, since this report takes no isSuccess
     * flag.
     */
    public static void onEventViewContent(JSONObject jsonObject) {
        try {
            String contentType = jsonObject.getString("contentType");
            String contentName = jsonObject.getString("contentName");
            String contentID = jsonObject.getString("contentID");
            GameReportHelper.onEventViewContent(contentType, contentName, contentID);
        } catch (JSONException e) {
            sendJSONErrorCallback("onEventViewContent", e);
        } catch (NullPointerException e) {
            sendJSONErrorCallback("onEventViewContent", e);
        } catch (Throwable e) {
            sendOtherErrorCallback("onEventViewContent", e);
        }
    }

    /**
     * Catch-all reporter for failures that are not input problems. It logs with the method name
     * and passes the exception message, which may be null, to the callback as OTHER_ERROR.
     */
    private static void sendOtherErrorCallback(String methodName, Throwable e) {
        AdsLog.e("TT " + methodName + " error: " + e.getMessage());
        XDADsCallback callback = xdaDsCallback;
        if (callback != null) {
            callback.onError(XDADsCallback.ErrorCode.OTHER_ERROR.getCode(), e.getMessage());
        }
    }

    /**
     * Takes the id from the "userUniqueID" key, rejects an empty value, and hands the id to
     * AppLog.setUserUniqueID. trackEvent reaches this method for USER_UNIQUE_ID.
     */
    public static void setUserUniqueId(JSONObject jsonObject) {
        try {
            String ttUserUniqueId = jsonObject.getString("userUniqueID");
            if (TextUtils.isEmpty(ttUserUniqueId)) {
                sendJSONErrorCallback("setUserUniqueId" + " userUniqueId can't be null or empty, please check!");
                return;
            }
            AppLog.setUserUniqueID(ttUserUniqueId);
        } catch (JSONException e) {
            sendJSONErrorCallback("setUserUniqueId", e);
        } catch (NullPointerException e) {
            sendJSONErrorCallback("setUserUniqueId", e);
        } catch (Throwable e) {
            sendOtherErrorCallback("setUserUniqueId", e);
        }
    }

    /**
     * Install this before calling the other methods to receive their errors; passing null turns
     * reporting back into logging only.
     */
    public static void setXdaDsCallback(XDADsCallback xdaDsCallback) {
        TTSdkHelper.xdaDsCallback = xdaDsCallback;
    }

    /**
     * Compares by identity against eleven known action types and sends params unchanged to the
     * matching method. INITIATE_CHECKOUT maps to onEventCheckout, and USER_UNIQUE_ID sets an id
     * rather than sending an event.
     */
    public static void trackEvent(XDADsActionType adActionType, JSONObject params) {
        if (adActionType == XDADsActionType.INITIATE_CHECKOUT) {
            onEventCheckout(params);
        } else if (adActionType == XDADsActionType.REGISTER) {
            onEventRegister(params);
        } else if (adActionType == XDADsActionType.VIEW_CONTENT) {
            onEventViewContent(params);
        } else if (adActionType == XDADsActionType.PURCHASE) {
            onEventPurchase(params);
        } else if (adActionType == XDADsActionType.LOGIN) {
            onEventLogin(params);
        } else if (adActionType == XDADsActionType.QUEST) {
            onEventQuest(params);
        } else if (adActionType == XDADsActionType.ADD_TO_CART) {
            onEventAddCart(params);
        } else if (adActionType == XDADsActionType.ACCESS_ACCOUNT) {
            onEventAccessAccount(params);
        } else if (adActionType == XDADsActionType.ACCESS_PAYMENT_CHANNEL) {
            onEventAccessPaymentChannel(params);
        } else if (adActionType == XDADsActionType.USER_UNIQUE_ID) {
            setUserUniqueId(params);
        } else if (adActionType == XDADsActionType.UPDATE_LEVEL) {
            onEventUpdateLevel(params);
        } else {
            // Any other type becomes a custom event named by its getType() value; if that value is
            // empty, onCustomEvent reports PARAMS_ERROR instead of sending.
            TTSdkHelper.onCustomEvent(adActionType.getType(), params);
        }
    }
}
