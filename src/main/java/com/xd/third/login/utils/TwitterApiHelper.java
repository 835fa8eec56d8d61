/*
 * Checks whether the stored Twitter session is still usable. isTwitterTokenActive inspects the
 * active session locally, with no network call. requestForCheckTwitterToken asks Twitter's
 * verify-credentials endpoint asynchronously and clears the active session on a 401 reply. A later
 * isTwitterTokenActive call then returns false.
 */
package com.xd.third.login.utils;

import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;
import com.xd.sdk.common.utils.XDConfigManager;
import com.xd.sdk.core.log.XDLogger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TwitterApiHelper {

    public static boolean isTwitterTokenActive() {
        try {
            SessionManager<TwitterSession> sessionManager = TwitterCore.getInstance().getSessionManager();
            if (sessionManager != null) {
                TwitterSession twitterSession = sessionManager.getActiveSession();
                if (twitterSession != null &&
                        twitterSession.getAuthToken() != null) {
                    // The session counts as active only if it has an auth token that is not marked
                    // expired.
                    return !twitterSession.getAuthToken().isExpired();
                }
            }
        } catch (Throwable error) {
            XDLogger.e("check Twitter token active error:" + error.getMessage());
            // 如果出错，为了不影响用户，默认此时还可用
            return true;
        }
        // Reached when there is no session manager, no active session, or no auth token.
        return false;
    }

    public static void requestForCheckTwitterToken() {
        try {
            // With no Twitter config the check is skipped entirely.
            if (null == XDConfigManager.getInstance().getXdConfig().twitterConfig) {
                return;
            }
            // enqueue runs the request in the background, so this method returns before the reply
            // arrives and only the callback acts on it.
            TwitterCore.getInstance().getApiClient().getAccountService().verifyCredentials(true, false, false).enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    // Only an unauthorized reply clears the session. Other error codes and network
                    // failures leave it in place.
                    if (!response.isSuccessful() && response.code() == 401) {
                        SessionManager<TwitterSession> sessionManager = TwitterCore.getInstance().getSessionManager();
                        if (sessionManager != null) {
                            sessionManager.clearActiveSession();
                        }
                    }
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    XDLogger.w("requestForCheckTwitterToken catch an onFailure: " + t.getMessage());
                }
            });
        } catch (Throwable t) {
            XDLogger.w("requestForCheckTwitterToken catch an error: " + t.getMessage());
        }

    }

}
