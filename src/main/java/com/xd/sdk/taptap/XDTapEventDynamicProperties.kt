/*
 * Supplies a JSON object of properties on demand, for XDTapEvent.registerDynamicProperties.
 */
package com.xd.sdk.taptap

import org.json.JSONObject

interface XDTapEventDynamicProperties {
    fun getDynamicProperties(): JSONObject?
}
