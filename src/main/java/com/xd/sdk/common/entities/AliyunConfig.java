/*
 * Gson-mapped Aliyun settings for Android: a phone-auth token and a push key and secret, each null
 * when its key is absent.
 */
package com.xd.sdk.common.entities;

import com.google.gson.annotations.SerializedName;

public class AliyunConfig {
    @SerializedName("phone_auth_token_android")
    public String phoneAuthTokenAndroid;
    @SerializedName("push_key_android")
    public String pushKeyAndroid;
    @SerializedName("push_secret_android")
    public String pushSecretAndroid;
}
