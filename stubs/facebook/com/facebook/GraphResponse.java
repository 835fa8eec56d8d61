// Stand-in for the Facebook SDK's com.facebook.GraphResponse (sign-in SDKs are not fetched): the
// answer to a Graph request, a JSON object or an error.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject jsonObject;
    private final String error;

    GraphResponse(JSONObject jsonObject, String error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    @Override
    public String toString() {
        return "{Response: " + (error == null ? "responseObject: " + jsonObject : "error: " + error) + "}";
    }
}
