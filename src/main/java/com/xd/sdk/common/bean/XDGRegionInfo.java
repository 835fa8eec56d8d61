/*
 * Gson-mapped region details with public fields. The keys mix snake_case country_code with
 * camelCase locationInfoType and timeZone.
 */
package com.xd.sdk.common.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class XDGRegionInfo implements Serializable {
    @SerializedName("city")
    public String city;
    @SerializedName("country_code")
    public String countryCode;
    @SerializedName("locationInfoType")
    public String locationInfoType;
    @SerializedName("timeZone")
    public String timeZone;
}
