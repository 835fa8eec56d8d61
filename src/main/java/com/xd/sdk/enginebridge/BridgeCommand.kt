/*
 * Holds a single engine bridge command, parsed from JSON whose keys match these property names; a
 * parse error is logged and turned into null.
 */
package com.xd.sdk.enginebridge

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

data class BridgeCommand(
    val service: String,
    val method: String,
    val args: String,
    val callback: Boolean,
    val callbackId: String,
    val onceTime: Boolean
) {
    companion object {
        /**
         * Only JsonSyntaxException is caught; Gson also returns null for null or empty input.
         */
        fun fromJson(json: String?): BridgeCommand? {
            return try {
                Gson().fromJson(json, BridgeCommand::class.java)
            } catch (e: JsonSyntaxException) {
                BridgeLogger.warn("BridgeCommand parse json error: ${e.message}")
                null
            }
        }
    }
}
