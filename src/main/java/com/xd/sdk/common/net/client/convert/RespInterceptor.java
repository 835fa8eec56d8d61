/*
 * Hook that receives a parsed JSON response as a Gson JsonObject.
 */
package com.xd.sdk.common.net.client.convert;

import com.google.gson.JsonObject;

public interface RespInterceptor {
    void invoke(JsonObject jsonResString);
}
