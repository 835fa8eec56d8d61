/*
 * Gson-mapped Apple settings holding only the "service_id" value.
 */
package com.xd.sdk.common.entities;

import com.google.gson.annotations.SerializedName;

public class AppleConfig {
    @SerializedName("service_id")
    public String serviceId;
}
