/*
 * Gson-mapped Google settings read under upper-case JSON names, such as the API key and Android
 * client ID.
 */
package com.xd.sdk.common.entities;

import com.google.gson.annotations.SerializedName;

public class GoogleConfig {

    @SerializedName("API_KEY")
    public String apiKey;
    @SerializedName("GOOGLE_APP_ID")
    public boolean googleAppId;
    @SerializedName("CLIENT_ID_FOR_ANDROID")
    public String googleClientId;
    /**
     * Stays false when IS_SIGNIN_ENABLED is absent.
     */
    @SerializedName("IS_SIGNIN_ENABLED")
    public boolean isSignInEnabled;
}
