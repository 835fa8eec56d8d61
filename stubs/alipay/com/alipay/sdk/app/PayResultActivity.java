// Stand-in for the Alipay client SDK's return path: the Alipay app starts this activity when the
// player has finished paying, with extras out_trade_no, result_status and memo; it hands them to
// the PayTask waiting in payV2 and closes.
package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Bundle;

import java.util.concurrent.TimeUnit;

public class PayResultActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            PayTask.ANSWERS.offer(getIntent(), 5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        finish();
    }
}
