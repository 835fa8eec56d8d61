// Stand-in for the Alibaba Cloud number-authentication SDK (com.mobile.auth.gatewayauth, carrier one-key log-in; sign-in SDKs are not fetched): checks the environment one-key log-in needs (a ready SIM card and mobile data on), prefetches
// the masked number, and shows the carrier's authorization page (LoginAuthActivity) whose answer it
// reports to the listener: "600001" when the page shows, then the token ("600000"), the player's
// cancel ("700000") or switch to another method ("700001"). Needs the app's auth secret first.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberAuthHelper {
    public static final int SERVICE_TYPE_LOGIN = 2;

    private static PhoneNumberAuthHelper instance;

    private final Context context;
    private TokenResultListener listener;
    private String authSecret;
    private String maskedNumber;

    private PhoneNumberAuthHelper(Context context, TokenResultListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper(context, listener);
        } else {
            instance.listener = listener;
        }
        return instance;
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public void setAuthSDKInfo(String secret) {
        authSecret = secret;
    }

    public void checkEnvAvailable(int type) {
        String failure = envFailure();
        if (failure == null) {
            listener.onTokenSuccess(ret(ResultCode.CODE_ERROR_ENV_CHECK_SUCCESS, "终端支持认证", null));
        } else {
            listener.onTokenFailed(failure);
        }
    }

    /**
     * This stub ignores the timeout and answers at once, while in the real SDK the timeout limits
     * how long the prefetch may take.
     */
    public void accelerateLoginPage(int timeout, PreLoginResultListener preLoginListener) {
        String failure = envFailure();
        if (failure != null) {
            preLoginListener.onTokenFailed(vendor(), failure);
            return;
        }
        // This stub masks the SIM's own reported line number, keeping its first three and last
        // four digits, so it fails wherever the phone reports no number; the real SDK gets the
        // masked number from the carrier over mobile data.
        String number = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
        maskedNumber = number == null || number.length() < 7 ? null
                : number.substring(0, 3) + "****" + number.substring(number.length() - 4);
        if (maskedNumber == null) {
            preLoginListener.onTokenFailed(vendor(), ret(ResultCode.CODE_ERROR_FUNCTION_TIME_OUT, "获取号码失败", null));
        } else {
            preLoginListener.onTokenSuccess(vendor());
        }
    }

    /**
     * The timeout is ignored here too, unlike the real SDK, where it limits how long getting the
     * token may take.
     */
    public void getLoginToken(Context activityContext, int timeout) {
        String failure = envFailure();
        if (failure != null) {
            listener.onTokenFailed(failure);
            return;
        }
        activityContext.startActivity(new Intent(activityContext, LoginAuthActivity.class)
                .putExtra(LoginAuthActivity.EXTRA_NUMBER, maskedNumber));
        listener.onTokenSuccess(ret(ResultCode.CODE_START_AUTHPAGE_SUCCESS, "唤起授权页成功", null));
    }

    public void quitLoginPage() {
        LoginAuthActivity.close();
    }

    /** The authorization page's answer. */
    void onPageResult(String code, String token) {
        if (ResultCode.CODE_SUCCESS.equals(code)) {
            listener.onTokenSuccess(ret(code, "获取token成功", token));
        } else {
            listener.onTokenFailed(ret(code, ResultCode.CODE_ERROR_USER_CANCEL.equals(code) ? "用户取消操作" : "用户切换其他登录方式", null));
        }
    }

    static PhoneNumberAuthHelper current() {
        return instance;
    }

    /** Null when one-key log-in can run, else the failure's JSON. */
    private String envFailure() {
        if (authSecret == null || authSecret.isEmpty()) {
            return ret("600017", "AppID、Appkey解析失败", null);
        }
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony == null || telephony.getSimState() != TelephonyManager.SIM_STATE_READY) {
            return ret(ResultCode.CODE_ERROR_NO_SIM_FAIL, "未检测到sim卡", null);
        }
        if (!telephony.isDataEnabled()) {
            return ret(ResultCode.CODE_ERROR_NO_MOBILE_NETWORK_FAIL, "移动网络未开启", null);
        }
        return null;
    }

    private String vendor() {
        String operator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
        if (operator == null) {
            return "";
        }
        switch (operator) {
            case "46000": case "46002": case "46007":
                return "CMCC";
            case "46001": case "46006":
                return "CUCC";
            default:
                return "CTCC";
        }
    }

    private static String ret(String code, String msg, String token) {
        try {
            JSONObject object = new JSONObject().put("code", code).put("msg", msg);
            if (token != null) {
                object.put("token", token);
            }
            return object.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
