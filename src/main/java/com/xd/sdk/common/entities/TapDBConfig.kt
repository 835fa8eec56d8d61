/*
 * Holds an enable flag, channel, game version and role tracking switch from JSON.
 */
package com.xd.sdk.common.entities

import com.google.gson.annotations.SerializedName
import org.json.JSONObject

data class TapDBConfig(
    val enable: Boolean,
    val channel: String?,
    @SerializedName("game_version")
    val gameVersion: String?,
    @SerializedName("track_on_role_id")
    val trackOnRoleId: Boolean,
) {
    /**
     * Starts null and, as a body property, is left out of equals, hashCode and copy.
     */
    var deviceLoginProperties: JSONObject? = null
}
