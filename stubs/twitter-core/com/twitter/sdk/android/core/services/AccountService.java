// Stand-in for Twitter Kit core (com.twitter.sdk.android:twitter-core; sign-in SDKs are not fetched): the account API; verify_credentials is answered from the stored session (Twitter's servers are
// not reached): the session's user, or HTTP 401 without one, on the main thread as Retrofit does.
package com.twitter.sdk.android.core.services;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okio.Timeout;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountService {
    private final SessionManager<TwitterSession> sessionManager;

    public AccountService(SessionManager<TwitterSession> sessionManager) {
        this.sessionManager = sessionManager;
    }

    /**
     * All three flags are ignored and Twitter's API is never called, unlike the real Retrofit
     * service, which fetches the user from the server.
     */
    public Call<User> verifyCredentials(Boolean includeEntities, Boolean skipStatus, Boolean includeEmail) {
        return new VerifyCall();
    }

    private final class VerifyCall implements Call<User> {
        private boolean executed;
        private boolean canceled;

        @Override
        public Response<User> execute() {
            executed = true;
            TwitterSession session = sessionManager.getActiveSession();
            if (session == null) {
                return Response.error(401, ResponseBody.create("{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}",
                        MediaType.get("application/json")));
            }
            return Response.success(new User(session.getUserId(), session.getUserName()));
        }

        @Override
        public void enqueue(Callback<User> callback) {
            // Unlike Retrofit, a second execute or enqueue on this call does not throw
            // IllegalStateException, and cancel does not stop the answer.
            Response<User> response = execute();
            new Handler(Looper.getMainLooper()).post(() -> callback.onResponse(this, response));
        }

        @Override
        public boolean isExecuted() {
            return executed;
        }

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public Call<User> clone() {
            return new VerifyCall();
        }

        @Override
        public Request request() {
            return new Request.Builder().url("https://api.twitter.com/1.1/account/verify_credentials.json").build();
        }

        @Override
        public Timeout timeout() {
            return Timeout.NONE;
        }
    }
}
