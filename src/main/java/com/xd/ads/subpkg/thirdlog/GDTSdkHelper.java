/*
 * Wraps the GDTAction and ActionUtils tracking calls in static methods that never let an exception
 * escape. trackEvent is the dispatcher: it sends each action type either to a handler that reads
 * fixed JSON keys and calls the matching ActionUtils method, or to onCustomEvent, which logs the
 * action by its type string. Every failure is written through AdsLog.e and passed to the shared
 * static callback. Missing or badly typed JSON keys and a null params object report PARAMS_ERROR,
 * while failures from the library itself report OTHER_ERROR. init sets up GDTAction and logs
 * START_APP; the event methods do not check that init has run.
 */
package com.xd.ads.subpkg.thirdlog;

import android.content.Context;
import android.text.TextUtils;

import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;
import com.xd.ads.subpkg.XDADsCallback;
import com.xd.ads.subpkg.common.AdsLog;
import com.xd.ads.subpkg.constant.XDADsActionType;

import org.json.JSONException;
import org.json.JSONObject;

public class GDTSdkHelper {
    /**
     * Shared by every error path in the class; while it is null, errors are only logged.
     */
    private static XDADsCallback xdaDsCallback;

    /**
     * Reports a plain message under OTHER_ERROR; used for init argument checks and the purchase
     * amount check.
     */
    private static void sendErrorCallback(String msg) {
        AdsLog.e(msg);
        if (xdaDsCallback != null) {
            xdaDsCallback.onError(XDADsCallback.ErrorCode.OTHER_ERROR.getCode(), msg);
        }
    }

    /**
     * Reports a plain message under PARAMS_ERROR; used when a key is present but its value fails
     * validation.
     */
    private static void sendJSONErrorCallback(String msg) {
        AdsLog.e(msg);
        if (xdaDsCallback != null) {
            xdaDsCallback.onError(XDADsCallback.ErrorCode.PARAMS_ERROR.getCode(), msg);
        }
    }

    /**
     * The log line includes the method name, but the callback receives only t.getMessage(), which
     * can be null for exceptions created without a message.
     */
    private static void sendErrorCallback(String method, Throwable t) {
        t.printStackTrace();
        AdsLog.e("GDT " + method + " error: " + t.getMessage());
        if (xdaDsCallback != null) {
            xdaDsCallback.onError(XDADsCallback.ErrorCode.OTHER_ERROR.getCode(), t.getMessage());
        }
    }

    /**
     * Used for JSONException and NullPointerException from reading params; unlike the Throwable
     * variant, it prints no stack trace.
     */
    private static void sendJSONErrorCallback(String method, Exception e) {
        AdsLog.e("GDT method: " + method + " parse params error: " + e.getMessage());
        if (xdaDsCallback != null) {
            xdaDsCallback.onError(XDADsCallback.ErrorCode.PARAMS_ERROR.getCode(), e.getMessage());
        }
    }

    /**
     * Returns "" if GDTAction.getClickID throws; otherwise it returns whatever the library gives
     * back.
     */
    public static String getClickId(Context context) {
        String clickID = "";
        try {
            clickID = GDTAction.getClickID(context);
        } catch (Throwable t) {
            sendErrorCallback("getClickId", t);
        }
        return clickID;
    }

    public static XDADsCallback getXdaDsCallback() {
        return xdaDsCallback;
    }

    /**
     * Returns true only when both IDs are non-empty and both the GDTAction init and the START_APP
     * log complete without throwing. An empty or null ID returns false before the library is
     * touched.
     */
    public static boolean init(Context context, String userActionID, String appSecretKey) {
        if (TextUtils.isEmpty(userActionID) || TextUtils.isEmpty(appSecretKey)) {
            sendErrorCallback("GDT init error, userActionSetID or appSecretKey is invalid, please check!");
            return false;
        }
        try {
            GDTAction.init(context, userActionID, appSecretKey);
            // START_APP is logged automatically on a successful init, so a later
            // trackEvent(START_APP) records it a second time.
            GDTAction.logAction(XDADsActionType.START_APP.getType());
            return true;
        } catch (Throwable t) {
            sendErrorCallback("init", t);
        }
        return false;
    }

    /**
     * Passes the action name and params straight to logAction without checks; a null params is
     * handed to the library as it is.
     */
    public static void onCustomEvent(String action, JSONObject params) {
        try {
            GDTAction.logAction(action, params);
        } catch (Throwable t) {
            sendErrorCallback("onCustomEvent", t);
        }
    }

    /**
     * Needs "paymentChannel" (string) and "isSuccess" (boolean); if either key is missing,
     * getString or getBoolean throws JSONException.
     */
    public static void onEventAccessPaymentChannel(JSONObject params) {
        try {
            ActionUtils.onAddPaymentChannel(params.getString("paymentChannel"), params.getBoolean("isSuccess"));
        } catch (JSONException | NullPointerException e) {
            sendJSONErrorCallback("onEventAccessPaymentChannel", e);
        } catch (Throwable t) {
            t.printStackTrace();
            sendErrorCallback("onEventAccessPaymentChannel", t);
        }
    }

    public static void onEventAddCart(JSONObject params) {
        try {
            // All five keys must be present; a missing "contentNum" aborts the call even when the
            // other four are valid.
            ActionUtils.onAddToCart(params.getString("contentType"), params.getString("contentName"), params.getString("contentID"), params.getInt("contentNum"), params.getBoolean("isSuccess"));
        } catch (JSONException | NullPointerException e) {
            sendJSONErrorCallback("onEventAddCart", e);
        } catch (Throwable t) {
            t.printStackTrace();
            sendErrorCallback("onEventAddCart", t);
        }
    }

    public static void onEventCheckout(JSONObject params) {
        try {
            // Eight keys are required, "virtualCurrency" and "currency" included, even when
            // "isVirtualCurrency" is false, because getString throws on any absent key.
            ActionUtils.onCheckout(params.getString("contentType"), params.getString("contentName"), params.getString("contentID"), params.getInt("contentNum"), params.getBoolean("isVirtualCurrency"), params.getString("virtualCurrency"), params.getString("currency"), params.getBoolean("isSuccess"));
        } catch (JSONException | NullPointerException e) {
            sendJSONErrorCallback("onEventCheckout", e);
        } catch (Throwable t) {
            t.printStackTrace();
            sendErrorCallback("onEventCheckout", t);
        }
    }

    public static void onEventLogin(JSONObject params) {
        try {
            // The login type is read from the key "method"; isSuccess is read before the emptiness
            // check, so a missing "isSuccess" is reported as a JSON error first.
            String loginType = params.getString("method");
            boolean isSuccess = params.getBoolean("isSuccess");
            // getString can return "" for a key that is present, so the empty value is caught here
            // and reported as PARAMS_ERROR.
            if (TextUtils.isEmpty(loginType)) {
                sendJSONErrorCallback("onEventLogin params 'loginType' key's value can't be null or empty String, please check!");
                return;
            }
            ActionUtils.onLogin(loginType, isSuccess);
        } catch (JSONException | NullPointerException e) {
            sendJSONErrorCallback("onEventLogin", e);
        } catch (Throwable t) {
            t.printStackTrace();
            sendErrorCallback("onEventLogin", t);
        }
    }

    /**
     * Every key is read before any check runs, so a missing key anywhere aborts with PARAMS_ERROR
     * before currencyAmount is validated.
     */
    public static void onEventPurchase(JSONObject params) {
        try {
            String contentType = params.getString("contentType");
            String contentName = params.getString("contentName");
            String contentID = params.getString("contentID");
            int contentNum = params.getInt("contentNum");
            String paymentChannel = params.getString("paymentChannel");
            String currencyType = params.getString("currency");
            boolean isSuccess = params.getBoolean("isSuccess");
            int currencyAmount = params.getInt("currencyAmount");
            // Only negative amounts are rejected, and under OTHER_ERROR; a currencyAmount of 0
            // passes through to onPurchase, and -1 stops here.
            if (currencyAmount < 0) {
                sendErrorCallback("onEventPurchase params 'currencyAmount' key's value must be greater than 0.");
                return;
            }
            ActionUtils.onPurchase(contentType, contentName, contentID, contentNum, paymentChannel, currencyType, currencyAmount, isSuccess);
        } catch (JSONException | NullPointerException e) {
            sendJSONErrorCallback("onEventPurchase", e);
        } catch (Throwable t) {
            t.printStackTrace();
            sendErrorCallback("onEventPurchase", t);
        }
    }

    public static void onEventQuest(JSONObject params) {
        try {
            String questIDStr = params.getString("questID");
            String questNameStr = params.getString("questName");
            String questTypeStr = params.getString("questType");
            int questNo = params.getInt("questNo");
            boolean isSuccess = params.getBoolean("isSuccess");
            String description = params.getString("desc");
            // Passes questType before questName, which is not the order in which they are read.
            ActionUtils.onQuestFinish(questIDStr, questTypeStr, questNameStr, questNo, description, isSuccess);
        } catch (JSONException | NullPointerException e) {
            sendJSONErrorCallback("onEventQuest", e);
        } catch (Throwable t) {
            t.printStackTrace();
            sendErrorCallback("onEventQuest", t);
        }
    }

    /**
     * Reads the same "method"/"isSuccess" shape as login, and rejects an empty method with
     * PARAMS_ERROR.
     */
    public static void onEventRegister(JSONObject params) {
        try {
            String registerType = params.getString("method");
            boolean isSuccess = params.getBoolean("isSuccess");
            if (TextUtils.isEmpty(registerType)) {
                sendJSONErrorCallback("onEventRegister params 'method' key's value can't be null or empty String, please check!");
                return;
            }
            ActionUtils.onRegister(registerType, isSuccess);
        } catch (JSONException | NullPointerException e) {
            sendJSONErrorCallback("onEventRegister", e);
        } catch (Throwable t) {
            t.printStackTrace();
            sendErrorCallback("onEventRegister", t);
        }
    }

    public static void onEventUpdateLevel(JSONObject params) {
        try {
            int levelInt = params.getInt("level");
            // Level 0 and negative levels are rejected with PARAMS_ERROR; level 1 is the smallest
            // value forwarded.
            if (levelInt <= 0) {
                sendJSONErrorCallback("onEventUpdateLevel params 'level' key's value must be greater than 0.");
                return;
            }
            ActionUtils.onUpdateLevel(levelInt);
        } catch (JSONException | NullPointerException e) {
            sendJSONErrorCallback("onEventUpdateLevel", e);
        } catch (Throwable t) {
            t.printStackTrace();
            sendErrorCallback("onEventUpdateLevel", t);
        }
    }

    public static void onEventViewContent(JSONObject params) {
        try {
            ActionUtils.onViewContent(params.getString("contentType"), params.getString("contentName"), params.getString("contentID"));
        } catch (JSONException | NullPointerException e) {
            sendJSONErrorCallback("onEventViewContent", e);
        } catch (Throwable t) {
            t.printStackTrace();
            sendErrorCallback("onEventViewContent", t);
        }
    }

    /**
     * Reads "userUniqueID", rejects an empty string, and sets the ID on GDTAction rather than
     * logging an action.
     */
    public static void setUserUniqueId(JSONObject params) {
        try {
            String uniqueId = params.getString("userUniqueID");
            if (TextUtils.isEmpty(uniqueId)) {
                sendJSONErrorCallback("setUserUniqueId userUniqueId can't be null or empty, please check!");
                return;
            }
            GDTAction.setUserUniqueId(uniqueId);
        } catch (JSONException | NullPointerException e) {
            sendJSONErrorCallback("setUserUniqueId", e);
        } catch (Throwable t) {
            t.printStackTrace();
            sendErrorCallback("setUserUniqueId", t);
        }
    }

    /**
     * Replaces any earlier callback; passing null turns callback reporting off, and errors are
     * then only logged.
     */
    public static void setXdaDsCallback(XDADsCallback cb) {
        xdaDsCallback = cb;
    }

    /**
     * Compares enum constants by identity. Ten types go to keyed ActionUtils handlers and fourteen
     * are logged by name through onCustomEvent. A null action matches no branch, and the final
     * branch then throws NullPointerException from action.getType().
     */
    public static void trackEvent(XDADsActionType action, JSONObject params) {
        if (action == XDADsActionType.INITIATE_CHECKOUT) {
            onEventCheckout(params);
        } else if (action == XDADsActionType.REGISTER) {
            onEventRegister(params);
        } else if (action == XDADsActionType.VIEW_CONTENT) {
            // convertIntToType maps unknown codes to VIEW_CONTENT, so those bridge calls also
            // arrive here and still need contentType, contentName and contentID.
            onEventViewContent(params);
        } else if (action == XDADsActionType.PURCHASE) {
            onEventPurchase(params);
        } else if (action == XDADsActionType.LOGIN) {
            onEventLogin(params);
        } else if (action == XDADsActionType.QUEST) {
            onEventQuest(params);
        } else if (action == XDADsActionType.ADD_TO_CART) {
            onEventAddCart(params);
        } else if (action == XDADsActionType.ACCESS_PAYMENT_CHANNEL) {
            onEventAccessPaymentChannel(params);
        } else if (action == XDADsActionType.USER_UNIQUE_ID) {
            setUserUniqueId(params);
        } else if (action == XDADsActionType.UPDATE_LEVEL) {
            onEventUpdateLevel(params);
        } else if (action == XDADsActionType.RATE) {
            try {
                onCustomEvent(XDADsActionType.RATE.getType(), params);
            } catch (Throwable t) {
                sendErrorCallback("onCustomEvent RATE", t);
            }
        } else if (action == XDADsActionType.START_APP) {
            try {
                onCustomEvent(XDADsActionType.START_APP.getType(), params);
            } catch (Throwable t) {
                sendErrorCallback("onCustomEvent START_APP", t);
            }
        } else if (action == XDADsActionType.PAGE_VIEW) {
            try {
                onCustomEvent(XDADsActionType.PAGE_VIEW.getType(), params);
            } catch (Throwable t) {
                sendErrorCallback("onCustomEvent PAGE_VIEW", t);
            }
        } else if (action == XDADsActionType.APPLY) {
            try {
                onCustomEvent(XDADsActionType.APPLY.getType(), params);
            } catch (Throwable t) {
                sendErrorCallback("onCustomEvent APPLY", t);
            }
        } else if (action == XDADsActionType.SHARE) {
            try {
                onCustomEvent(XDADsActionType.SHARE.getType(), params);
            } catch (Throwable t) {
                sendErrorCallback("onCustomEvent SHARE", t);
            }
        } else if (action == XDADsActionType.SEARCH) {
            try {
                onCustomEvent(XDADsActionType.SEARCH.getType(), params);
            } catch (Throwable t) {
                sendErrorCallback("onCustomEvent SEARCH", t);
            }
        } else if (action == XDADsActionType.CONSULT) {
            try {
                onCustomEvent(XDADsActionType.CONSULT.getType(), params);
            } catch (Throwable t) {
                sendErrorCallback("onCustomEvent CONSULT", t);
            }
        } else if (action == XDADsActionType.NAVIGATE) {
            try {
                onCustomEvent(XDADsActionType.NAVIGATE.getType(), params);
            } catch (Throwable t) {
                sendErrorCallback("onCustomEvent NAVIGATE", t);
            }
        } else if (action == XDADsActionType.DOWNLOAD_APP) {
            try {
                onCustomEvent(XDADsActionType.DOWNLOAD_APP.getType(), params);
            } catch (Throwable t) {
                sendErrorCallback("onCustomEvent DOWNLOAD_APP", t);
            }
        } else if (action == XDADsActionType.CLAIM_OFFER) {
            try {
                onCustomEvent(XDADsActionType.CLAIM_OFFER.getType(), params);
            } catch (Throwable t) {
                sendErrorCallback("onCustomEvent CLAIM_OFFER", t);
            }
        } else if (action == XDADsActionType.RESERVATION) {
            try {
                onCustomEvent(XDADsActionType.RESERVATION.getType(), params);
            } catch (Throwable t) {
                sendErrorCallback("onCustomEvent RESERVATION", t);
            }
        } else if (action == XDADsActionType.COMPLETE_ORDER) {
            try {
                onCustomEvent(XDADsActionType.COMPLETE_ORDER.getType(), params);
            } catch (Throwable t) {
                sendErrorCallback("onCustomEvent COMPLETE_ORDER", t);
            }
        } else if (action == XDADsActionType.ADD_TO_WISHLIST) {
            try {
                onCustomEvent(XDADsActionType.ADD_TO_WISHLIST.getType(), params);
            } catch (Throwable t) {
                sendErrorCallback("onCustomEvent ADD_TO_WISHLIST", t);
            }
        } else if (action == XDADsActionType.PRODUCT_RECOMMEND) {
            try {
                onCustomEvent(XDADsActionType.PRODUCT_RECOMMEND.getType(), params);
            } catch (Throwable t) {
                sendErrorCallback("onCustomEvent PRODUCT_RECOMMEND", t);
            }
        } else {
            // Only ON_RESUME, ON_PAUSE and ACCESS_ACCOUNT reach this branch, and each is logged
            // under its type string in the same way as the named custom actions.
            onCustomEvent(action.getType(), params);
        }
    }
}
