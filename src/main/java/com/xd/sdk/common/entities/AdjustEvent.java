/*
 * One entry of the Adjust "events" list, pairing an event name with its token.
 */
package com.xd.sdk.common.entities;

import com.google.gson.annotations.SerializedName;

public class AdjustEvent {

    @SerializedName("event_name")
    public String eventName;
    @SerializedName("token")
    public String token;
}
