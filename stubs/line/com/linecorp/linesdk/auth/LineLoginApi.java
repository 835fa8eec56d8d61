// Stand-in for the LINE SDK's LineLoginApi (sign-in SDKs are not fetched): the intent of LINE's log-in
// screen for a channel and its scopes (through the LINE app or LINE's web log-in; here the same
// screen), and that screen's answer read back as a LineLoginResult.
package com.linecorp.linesdk.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.internal.LineAuthenticationActivity;

import java.util.ArrayList;

public final class LineLoginApi {
    private LineLoginApi() {
    }

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        return intent(context, channelId, params, true);
    }

    public static Intent getLoginIntentWithoutLineAppAuth(Context context, String channelId, LineAuthenticationParams params) {
        return intent(context, channelId, params, false);
    }

    private static Intent intent(Context context, String channelId, LineAuthenticationParams params, boolean lineApp) {
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope scope : params.scopes) {
            scopes.add(scope.getCode());
        }
        return new Intent(context, LineAuthenticationActivity.class)
                .putExtra(LineAuthenticationActivity.EXTRA_CHANNEL_ID, channelId)
                .putStringArrayListExtra(LineAuthenticationActivity.EXTRA_SCOPES, scopes)
                .putExtra(LineAuthenticationActivity.EXTRA_LINE_APP, lineApp);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        if (intent == null) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, null);
        }
        String code = intent.getStringExtra(LineAuthenticationActivity.EXTRA_RESPONSE_CODE);
        LineApiResponseCode responseCode = code == null ? LineApiResponseCode.INTERNAL_ERROR : LineApiResponseCode.valueOf(code);
        if (responseCode != LineApiResponseCode.SUCCESS) {
            return new LineLoginResult(responseCode, null, null);
        }
        // A success here carries only the token string and the user id, while the LINE SDK's
        // result also holds the token's expiry and scopes, the profile's display name and picture,
        // and an ID token when one is asked for.
        return new LineLoginResult(responseCode,
                new LineCredential(new LineAccessToken(intent.getStringExtra(LineAuthenticationActivity.EXTRA_ACCESS_TOKEN))),
                new LineProfile(intent.getStringExtra(LineAuthenticationActivity.EXTRA_USER_ID)));
    }
}
