/*
 * Gson maps the intentSchemes key to this list, which stays null when the key is absent.
 */
package com.xd.sdk.payment.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WebSchemesConfig {
    @SerializedName("intentSchemes")
    public List<String> intentSchemes;
}
