/*
 * Stand-in for the Alipay SDK's pay call (com.alipay.sdk.app.PayTask), which no public registry
 * serves. Only the members the SDK calls.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands the order string to the Alipay app. Without the app the player cannot pay here, which
 * ends as a cancel (6001); with it, the app is opened and the result is left to the order's
 * status on the server (6004, result unknown).
 */
public class PayTask {

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        if (TextUtils.isEmpty(orderInfo)) {
            return result("4001", "Order parameters are wrong");
        }
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("alipays://platformapi/startApp?appId=20000125&orderSuffix=" + Uri.encode(orderInfo)));
        if (EnvUtils.isSandbox() || intent.resolveActivity(activity.getPackageManager()) == null) {
            return result("6001", "User cancelled");
        }
        activity.startActivity(intent);
        return result("6004", "Payment result unknown");
    }

    private static Map<String, String> result(String status, String memo) {
        Map<String, String> map = new HashMap<>();
        map.put("resultStatus", status);
        map.put("memo", memo);
        map.put("result", "");
        return map;
    }
}
