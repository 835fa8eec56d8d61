// Stand-in for Tencent's GDT user-action SDK (com.qq.gdt.action): each predefined action becomes one
// GDTAction.logAction call, named like the caller's action types, whose params carry the given values
// under the caller's key names.
package com.qq.gdt.action;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionUtils {

    public static void onAddPaymentChannel(String paymentChannel, boolean isSuccess) {
        GDTAction.logAction("ACCESS_PAYMENT_CHANNEL", params("paymentChannel", paymentChannel, "isSuccess", isSuccess));
    }

    public static void onAddToCart(String contentType, String contentName, String contentID, int contentNum,
                                   boolean isSuccess) {
        GDTAction.logAction("ADD_TO_CART", params("contentType", contentType, "contentName", contentName,
                "contentID", contentID, "contentNum", contentNum, "isSuccess", isSuccess));
    }

    public static void onCheckout(String contentType, String contentName, String contentID, int contentNum,
                                  boolean isVirtualCurrency, String virtualCurrency, String currency,
                                  boolean isSuccess) {
        GDTAction.logAction("INITIATE_CHECKOUT", params("contentType", contentType, "contentName", contentName,
                "contentID", contentID, "contentNum", contentNum, "isVirtualCurrency", isVirtualCurrency,
                "virtualCurrency", virtualCurrency, "currency", currency, "isSuccess", isSuccess));
    }

    public static void onLogin(String method, boolean isSuccess) {
        GDTAction.logAction("LOGIN", params("method", method, "isSuccess", isSuccess));
    }

    public static void onPurchase(String contentType, String contentName, String contentID, int contentNum,
                                  String paymentChannel, String currency, int currencyAmount, boolean isSuccess) {
        GDTAction.logAction("PURCHASE", params("contentType", contentType, "contentName", contentName,
                "contentID", contentID, "contentNum", contentNum, "paymentChannel", paymentChannel,
                "currency", currency, "currencyAmount", currencyAmount, "isSuccess", isSuccess));
    }

    public static void onQuestFinish(String questID, String questType, String questName, int questNo,
                                     String desc, boolean isSuccess) {
        GDTAction.logAction("QUEST", params("questID", questID, "questType", questType, "questName", questName,
                "questNo", questNo, "desc", desc, "isSuccess", isSuccess));
    }

    public static void onRegister(String method, boolean isSuccess) {
        GDTAction.logAction("REGISTER", params("method", method, "isSuccess", isSuccess));
    }

    public static void onUpdateLevel(int level) {
        GDTAction.logAction("UPDATE_LEVEL", params("level", level));
    }

    public static void onViewContent(String contentType, String contentName, String contentID) {
        GDTAction.logAction("VIEW_CONTENT", params("contentType", contentType, "contentName", contentName,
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
