// Stand-in for the Alibaba Cloud number-authentication SDK (com.mobile.auth.gatewayauth, carrier one-key log-in; sign-in SDKs are not fetched): the carrier's authorization page. Shows the masked number and offers "本机号码一键登录" (one-key
// log-in: answers a new token for this number), "其他方式登录" (switch) and Back (cancel).
package com.mobile.auth.gatewayauth;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;

public class LoginAuthActivity extends Activity {
    static final String EXTRA_NUMBER = "number";
    private static WeakReference<LoginAuthActivity> shown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shown = new WeakReference<>(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView number = new TextView(this);
        number.setText(getIntent().getStringExtra(EXTRA_NUMBER));
        Button login = new Button(this);
        login.setText("本机号码一键登录");
        // In this stub the token is 24 random bytes written as 48 hex digits and made on the
        // device, while the real SDK's one-key button gets its token from the carrier's gateway
        // over mobile data.
        login.setOnClickListener(v -> {
            byte[] bytes = new byte[24];
            new SecureRandom().nextBytes(bytes);
            StringBuilder token = new StringBuilder();
            for (byte b : bytes) {
                token.append(String.format("%02x", b));
            }
            answer(ResultCode.CODE_SUCCESS, token.toString());
        });
        Button other = new Button(this);
        other.setText("其他方式登录");
        other.setOnClickListener(v -> answer(ResultCode.CODE_ERROR_USER_SWITCH, null));
        layout.addView(number);
        layout.addView(login);
        layout.addView(other);
        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        answer(ResultCode.CODE_ERROR_USER_CANCEL, null);
    }

    private void answer(String code, String token) {
        PhoneNumberAuthHelper helper = PhoneNumberAuthHelper.current();
        if (helper != null) {
            helper.onPageResult(code, token);
        }
        if (!ResultCode.CODE_SUCCESS.equals(code)) {
            finish();
        }
    }

    static void close() {
        LoginAuthActivity activity = shown == null ? null : shown.get();
        if (activity != null) {
            activity.finish();
        }
    }
}
