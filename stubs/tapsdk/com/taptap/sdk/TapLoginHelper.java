// Stand-in for the maker's login SDK (v3) login call. It checks that the SDK was initialised and a
// callback is registered, lets the phone-login client step in before a web login, runs the
// authorization round trip (the installed app, else the web page) and reports what comes back to
// the callback registered at that time; a success becomes the current token.
package com.taptap.sdk;

import android.app.Activity;
import android.util.Log;

import com.tapsdk.bootstrap.TapBootstrap;
import com.taptap.sdk.kit.internal.AuthListener;
import com.taptap.sdk.kit.internal.AuthRequest;
import com.taptap.sdk.kit.internal.AuthToken;
import com.taptap.sdk.kit.internal.TapAppClient;
import com.taptap.sdk.kit.internal.TapAuthorization;
import com.tds.common.entities.TapConfig;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

public final class TapLoginHelper {

    public interface TapLoginResultCallback {
        void onLoginSuccess(AccessToken token);

        void onLoginCancel();

        void onLoginError(AccountGlobalError error);
    }

    private static final String TAG = "TapLoginHelper";

    private static volatile TapLoginResultCallback callback;

    private TapLoginHelper() {
    }

    public static void registerLoginCallback(TapLoginResultCallback loginCallback) {
        callback = loginCallback;
    }

    public static void unregisterLoginCallback() {
        callback = null;
    }

    public static void startTapLogin(final Activity activity, String... permissions) {
        TapLoginResultCallback current = callback;
        if (current == null) {
            Log.w(TAG, "startTapLogin ignored: no login callback registered");
            return;
        }
        final TapConfig config = TapBootstrap.getConfig();
        if (config == null) {
            current.onLoginError(new AccountGlobalError("the SDK is not initialised"));
            return;
        }
        final boolean cn = config.getRegionType() == 0;
        final TapPhoneLoginManager phoneLogin = TapPhoneLoginManager.getInstance();
        TapPhoneLoginManager.ClientLoginCallback2 client = phoneLogin.getClientLoginCallback2();
        if (client != null && TapAppClient.installedPackage(activity, cn) == null) {
            phoneLogin.setPhoneLoginCallback2((phoneVerifyToken, preferLoginType, params) -> {
                phoneLogin.setPhoneLoginCallback2(null);
                authorize(activity, config, cn, params, phoneVerifyToken, preferLoginType);
            });
            client.onClientLogin(permissions);
            return;
        }
        authorize(activity, config, cn, permissions, null, null);
    }

    private static void authorize(Activity activity, TapConfig config, boolean cn, String[] scopes,
                                  String phoneVerifyToken, String preferLoginType) {
        Map<String, String> extras = new LinkedHashMap<>();
        extras.put("pre_approved", String.valueOf(LoginManager.getInstance().isPreApproved()));
        if (phoneVerifyToken != null && !phoneVerifyToken.isEmpty()) {
            extras.put("phone_verify_token", phoneVerifyToken);
        }
        if (preferLoginType != null && !preferLoginType.isEmpty()) {
            extras.put("prefer_login_type", preferLoginType);
        }
        AuthRequest request = new AuthRequest(config.getClientId(), cn,
                (cn ? RegionType.CN : RegionType.IO).authorizeUrl(), Arrays.asList(scopes), extras);
        TapAuthorization.start(activity, request, new AuthListener() {
            @Override
            public void onAuthorized(AuthToken authToken) {
                AccessToken token = new AccessToken();
                token.kid = authToken.getKid();
                token.access_token = authToken.getAccessToken();
                token.token_type = authToken.getTokenType();
                token.mac_key = authToken.getMacKey();
                token.scopeSet = new HashSet<>(authToken.getScopes());
                AccessToken.setCurrentAccessToken(token);
                TapLoginResultCallback target = callback;
                if (target != null) {
                    target.onLoginSuccess(token);
                }
            }

            @Override
            public void onCancel() {
                TapLoginResultCallback target = callback;
                if (target != null) {
                    target.onLoginCancel();
                }
            }

            @Override
            public void onError(String message) {
                TapLoginResultCallback target = callback;
                if (target != null) {
                    target.onLoginError(new AccountGlobalError(message));
                }
            }
        });
    }
}
