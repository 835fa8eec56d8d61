/*
 * Gson-mapped Twitter consumer key and secret read from the config JSON.
 */
package com.xd.sdk.common.entities;

import com.google.gson.annotations.SerializedName;

public class TwitterConfig {
    @SerializedName("consumer_key")
    public String consumerKey;
    @SerializedName("consumer_secret")
    public String consumerSecret;
}
