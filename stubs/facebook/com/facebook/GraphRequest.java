// Stand-in for the Facebook SDK's com.facebook.GraphRequest (sign-in SDKs are not fetched): a Graph
// API request. Graph's servers are not reached; the "/me" node is answered from the request's own
// access token (its user id, or Graph's OAuth error 190 for a missing or expired token), the answer
// delivered on the main thread as the SDK does.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public void executeAsync() {
        GraphResponse response;
        if (accessToken == null || accessToken.isExpired()) {
            response = new GraphResponse(null, "{HttpStatus: 400, errorCode: 190, errorType: OAuthException, errorMessage: Error validating access token}");
        } else if ("/me".equals(graphPath) || "me".equals(graphPath)) {
            JSONObject me = new JSONObject();
            try {
                me.put("id", accessToken.getUserId());
            } catch (JSONException e) {
                throw new FacebookException(e.getMessage());
            }
            response = new GraphResponse(me, null);
        } else {
            response = new GraphResponse(null, "{HttpStatus: 400, errorCode: 803, errorType: OAuthException, errorMessage: unknown node " + graphPath + "}");
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
        }
    }
}
