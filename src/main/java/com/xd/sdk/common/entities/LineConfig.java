/*
 * Gson-mapped LINE settings holding only the "channel_id" value.
 */
package com.xd.sdk.common.entities;

import com.google.gson.annotations.SerializedName;

public class LineConfig {
    @SerializedName("channel_id")
    public String channelId;
}
