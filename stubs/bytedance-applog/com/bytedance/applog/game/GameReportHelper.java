// Stand-in for ByteDance AppLog's game events (com.bytedance.applog.game): each predefined game event
// becomes one AppLog.onEventV3 call whose params carry the given values under the caller's key names.
package com.bytedance.applog.game;

import com.bytedance.applog.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GameReportHelper {

    public static void onEventAccessAccount(String accountType, boolean isSuccess) {
        AppLog.onEventV3("access_account", params("accountType", accountType, "isSuccess", isSuccess));
    }

    public static void onEventAccessPaymentChannel(String paymentChannel, boolean isSuccess) {
        AppLog.onEventV3("access_payment_channel", params("paymentChannel", paymentChannel, "isSuccess", isSuccess));
    }

    public static void onEventAddCart(String contentType, String contentName, String contentID, int contentNum,
                                      boolean isSuccess) {
        AppLog.onEventV3("add_cart", params("contentType", contentType, "contentName", contentName,
                "contentID", contentID, "contentNum", contentNum, "isSuccess", isSuccess));
    }

    public static void onEventCheckOut(String contentType, String contentName, String contentID, int contentNum,
                                       boolean isVirtualCurrency, String virtualCurrency, String currency,
                                       boolean isSuccess, int currencyAmount) {
        AppLog.onEventV3("check_out", params("contentType", contentType, "contentName", contentName,
                "contentID", contentID, "contentNum", contentNum, "isVirtualCurrency", isVirtualCurrency,
                "virtualCurrency", virtualCurrency, "currency", currency, "isSuccess", isSuccess,
                "currencyAmount", currencyAmount));
    }

    public static void onEventLogin(String method, boolean isSuccess) {
        AppLog.onEventV3("login", params("method", method, "isSuccess", isSuccess));
    }

    public static void onEventPurchase(String contentType, String contentName, String contentID, int contentNum,
                                       String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        AppLog.onEventV3("purchase", params("contentType", contentType, "contentName", contentName,
                "contentID", contentID, "contentNum", contentNum, "paymentChannel", paymentChannel,
                "currency", currency, "isSuccess", isSuccess, "currencyAmount", currencyAmount));
    }

    public static void onEventQuest(String questID, String questName, String questType, int questNo,
                                    boolean isSuccess, String desc) {
        AppLog.onEventV3("quest", params("questID", questID, "questName", questName, "questType", questType,
                "questNo", questNo, "isSuccess", isSuccess, "desc", desc));
    }

    public static void onEventRegister(String method, boolean isSuccess) {
        AppLog.onEventV3("register", params("method", method, "isSuccess", isSuccess));
    }

    public static void onEventUpdateLevel(int level) {
        AppLog.onEventV3("update_level", params("level", level));
    }

    public static void onEventViewContent(String contentType, String contentName, String contentID) {
        AppLog.onEventV3("view_content", params("contentType", contentType, "contentName", contentName,
                "contentID", contentID));
    }

    private static JSONObject params(Object... keysAndValues) {
        JSONObject params = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                params.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        return params;
    }
}
