/*
 * Sets up the Facebook and Twitter SDKs from the shared config, then starts a background check of
 * each platform's saved token. The single instance is created lazily and shared. In init, the
 * Facebook setup runs first and then its token check. The Twitter setup and its token check
 * follow. Each setup sits in its own catch-all block, so a failure in one is logged and does not
 * stop the later steps. A platform is only initialised when its config section is present.
 */
package com.xd.third.login;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.xd.sdk.common.XDConfig;
import com.xd.sdk.common.entities.FacebookConfig;
import com.xd.sdk.common.entities.TwitterConfig;
import com.xd.sdk.common.utils.XDConfigManager;
import com.xd.sdk.core.log.XDLogger;
import com.xd.sdk.core.utils.EnvHelper;
import com.xd.third.login.utils.TwitterApiHelper;

/**
 * 渠道账号登录第三方渠道核心适配
 */

class XDThirdLoginCore extends AbsThirdLoginLib {

    /**
     * It is volatile so the double-checked locking in getInstance publishes a fully built object
     * to other threads.
     */
    private static volatile XDThirdLoginCore instance;

    public static XDThirdLoginCore getInstance() {
        if (instance == null) {
            synchronized (XDThirdLoginCore.class) {
                // The second null check inside the lock stops two threads that both passed the
                // first check from creating two instances.
                if (instance == null) {
                    instance = new XDThirdLoginCore();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(Context context) {
        //初始化FB SDK
        try {
            // Skipping an SDK that is already initialised keeps repeated init calls from resetting
            // the app id or token.
            if (!FacebookSdk.isInitialized()) {
                XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
                FacebookConfig facebookConfig;
                String facebookAppId;
                // Each part of the chain is assigned and tested in turn, so a null config, a null
                // Facebook section or an empty app id all skip the setup.
                if (xdConfig != null &&
                        (facebookConfig = xdConfig.facebookConfig) != null &&
                        !TextUtils.isEmpty((facebookAppId = facebookConfig.appId))) {
                    FacebookSdk.setApplicationId(facebookAppId);
                    FacebookSdk.setClientToken(facebookConfig.clientToken);
                    // The application id and client token must be set before sdkInitialize,
                    // because initialisation reads them.
                    FacebookSdk.sdkInitialize(context.getApplicationContext());
                    FacebookSdk.setAutoInitEnabled(true);
                    FacebookSdk.setAutoLogAppEventsEnabled(true);
                    FacebookSdk.fullyInitialize();

                    // Activation needs an Application, so it is skipped when the application
                    // context is some other Context type.
                    if (context.getApplicationContext() instanceof Application) {
                        AppEventsLogger.activateApp((Application) context.getApplicationContext());
                    }
                }
            }
        } catch (Throwable e) {
            XDLogger.e("init FacebookSdk error: " + e.getMessage());
        }
        // Runs even when the Facebook setup above was skipped or failed; its own try block absorbs
        // any error.
        requestFBMeRequestForCheckAccessTokenActive();
        //初始化Twitter SDK
        try {
            XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
            TwitterConfig twitterConfig;
            // A null config throws here, and the catch below logs it, so Twitter is not set up.
            if ((twitterConfig = xdConfig.twitterConfig) != null) {

                // Debug logging and debug mode are turned on unconditionally for the Twitter SDK.
                Twitter.initialize(
                        new com.twitter.sdk.android.core.TwitterConfig.Builder(context)
                                .logger(new DefaultLogger((Log.DEBUG)))
                                .twitterAuthConfig(new TwitterAuthConfig(twitterConfig.consumerKey, twitterConfig.consumerSecret))
                                .debug(true)
                                .build()
                );
            }
        } catch (Throwable e) {
            XDLogger.e("init Twitter error: " + e.getMessage());
        }

        // Called after the Twitter setup whether or not that setup succeeded.
        TwitterApiHelper.requestForCheckTwitterToken();
    }

    /**
     * Sends an async Graph API GET to "/me" asking only for the name field, using the cached
     * access token. The response is only logged, in debuggable builds. Nothing is sent when the
     * Facebook config is absent or no token is cached.
     */
    private void requestFBMeRequestForCheckAccessTokenActive() {
        try {
            XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();

            if (xdConfig.facebookConfig != null) {
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                if (accessToken != null) {
                    Bundle parameters = new Bundle();
                    parameters.putString("fields", "name");
                    // The token is read again here rather than reusing the local variable.
                    GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me", parameters, HttpMethod.GET,
                            new GraphRequest.Callback() {
                                @Override
                                public void onCompleted(@NonNull GraphResponse response) {
                                    if (EnvHelper.isLogDebuggable()) {
                                        XDLogger.d("requestFBMeRequestForCheckAccessTokenActive onCompleted: " + response.toString());
                                    }
                                }
                            });
                    request.executeAsync();
                }
            }
        } catch (Throwable e) {
            // A missing config or any SDK error is logged as a warning instead of being thrown to
            // init.
            XDLogger.w("requestFBMeRequestForCheckAccessTokenActive catch an error: " + e.getMessage());
        }
    }
}
