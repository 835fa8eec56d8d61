/*
 * Forwards each call to the static TapTapEvent API so Java callers can reach it through static
 * methods on one object. No state is kept here. Common properties, device records and user records
 * each have their own pass-throughs. Only registerDynamicProperties does more than delegate: it
 * wraps the local XDTapEventDynamicProperties interface in TapTapEvent's own provider type.
 */
package com.xd.sdk.taptap

import com.taptap.sdk.core.TapTapEvent
import org.json.JSONObject

object XDTapEvent {

    @JvmStatic
    fun addCommon(obj: JSONObject?) {
        TapTapEvent.addCommon(obj)
    }

    @JvmStatic
    fun addCommonProperty(name: String, o: Any?) {
        TapTapEvent.addCommon(name, o)
    }

    @JvmStatic
    fun clearAllCommonProperties() {
        TapTapEvent.clearAllCommonProperties()
    }

    @JvmStatic
    fun clearCommonProperties(vararg names: String) {
        TapTapEvent.clearCommonProperties(*names)
    }

    /**
     * Single-name form of clearCommonProperties; the name goes through as a one-element vararg.
     */
    @JvmStatic
    fun clearCommonProperty(name: String) {
        TapTapEvent.clearCommonProperties(name)
    }

    @JvmStatic
    fun deviceAdd(obj: JSONObject?) {
        TapTapEvent.deviceAdd(obj)
    }

    @JvmStatic
    fun deviceInitialize(obj: JSONObject?) {
        TapTapEvent.deviceInitialize(obj)
    }

    @JvmStatic
    fun deviceUpdate(obj: JSONObject?) {
        TapTapEvent.deviceUpdate(obj)
    }

    @JvmStatic
    fun getDeviceId(): String? {
        return TapTapEvent.getDeviceId()
    }

    @JvmStatic
    fun registerDynamicProperties(dynamicProperties: XDTapEventDynamicProperties?) {
        // A null provider is passed straight through instead of being wrapped, so TapTapEvent
        // receives null rather than an adapter around nothing.
        if (dynamicProperties == null) {
            TapTapEvent.registerDynamicProperties(null)
        } else {
            // The adapter keeps a reference to the caller's object and calls getDynamicProperties
            // on it at each invocation; nothing is cached here.
            TapTapEvent.registerDynamicProperties(object : TapTapEvent.TapEventDynamicProperties {
                override fun getDynamicProperties(): JSONObject? {
                    return dynamicProperties.getDynamicProperties()
                }
            })
        }
    }

    @JvmStatic
    fun userAdd(obj: JSONObject?) {
        TapTapEvent.userAdd(obj)
    }

    @JvmStatic
    fun userInitialize(obj: JSONObject?) {
        TapTapEvent.userInitialize(obj)
    }

    @JvmStatic
    fun userUpdate(obj: JSONObject?) {
        TapTapEvent.userUpdate(obj)
    }
}
