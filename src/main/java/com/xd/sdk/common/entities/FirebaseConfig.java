/*
 * Gson-mapped Firebase switch; enableTrack stays false when its key is missing.
 */
package com.xd.sdk.common.entities;

import com.google.gson.annotations.SerializedName;

public class FirebaseConfig {
    @SerializedName("enableTrack")
    public boolean enableTrack;
}
