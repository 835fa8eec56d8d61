// Stand-in for the Alipay client SDK (com.alipay.sdk.app.PayTask): pays an order string. payV2
// checks the order string, starts the Alipay app (the sandbox app in the sandbox env) with it and
// blocks until the app answers through PayResultActivity; the answer becomes the library's result
// map (resultStatus, memo, result). 4001: the order string lacks its parts; 6001: the app
// answered for another order or no order (the player left it); 6002: no Alipay app to pay with.
package com.alipay.sdk.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;

public class PayTask {
    static final SynchronousQueue<Intent> ANSWERS = new SynchronousQueue<>();

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public synchronized Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        String tradeNo = outTradeNo(orderInfo);
        if (tradeNo == null) {
            return result("4001", "order string lacks app_id, biz_content.out_trade_no or sign", "");
        }
        String app = EnvUtils.isSandBox() ? "com.eg.android.AlipayGphoneRC" : "com.eg.android.AlipayGphone";
        try {
            activity.getPackageManager().getPackageInfo(app, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return result("6002", "Alipay app " + app + " is not installed", "");
        }
        Intent request = new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp"))
                .setPackage(app)
                .putExtra("order_info", orderInfo)
                .putExtra("caller_package", activity.getPackageName());
        activity.runOnUiThread(() -> activity.startActivity(request));
        Intent answer;
        try {
            answer = ANSWERS.take();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return result("6001", "interrupted", "");
        }
        String status = answer.getStringExtra("result_status");
        if (status == null || !tradeNo.equals(answer.getStringExtra("out_trade_no"))) {
            return result("6001", "the Alipay app gave no answer for order " + tradeNo, "");
        }
        String memo = answer.getStringExtra("memo");
        return result(status, memo == null ? "" : memo, "9000".equals(status) ? "{\"out_trade_no\":\"" + tradeNo + "\"}" : "");
    }

    private static String outTradeNo(String orderInfo) {
        if (orderInfo == null) return null;
        Map<String, String> params = new HashMap<>();
        for (String pair : orderInfo.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), Uri.decode(pair.substring(eq + 1)));
        }
        if (isEmpty(params.get("app_id")) || isEmpty(params.get("sign")) || isEmpty(params.get("biz_content"))) return null;
        try {
            String tradeNo = new JSONObject(params.get("biz_content")).optString("out_trade_no");
            return tradeNo.isEmpty() ? null : tradeNo;
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, String> result(String status, String memo, String result) {
        Map<String, String> map = new HashMap<>();
        map.put("resultStatus", status);
        map.put("memo", memo);
        map.put("result", result);
        return map;
    }
}
