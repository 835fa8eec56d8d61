// Stand-in for the maker's client SDK (v4) event tracker. It keeps everything in memory: the user,
// the user and device profiles, the common properties, the dynamic-properties source and every
// logged event with the properties it would send. The device id is made locally and kept stable.
// Nothing is tracked before init, nor when init disabled the module.
package com.taptap.sdk.core

import android.util.Log
import standin.tapsdk.TapStandIn
import org.json.JSONObject

object TapTapEvent {

    interface TapEventDynamicProperties {
        fun getDynamicProperties(): JSONObject?
    }

    /** One logged event: name, the user and device it belongs to, time, and its merged properties. */
    class LoggedEvent internal constructor(
        val name: String,
        val userId: String?,
        val deviceId: String?,
        val time: Long,
        val properties: JSONObject,
    )

    private const val TAG = "TapTapEvent"
    private const val DEVICE_ID_KEY = "event_device_id"

    internal var options: TapTapEventOptions? = null
        private set
    internal var userId: String? = null
        private set
    internal var userLoginProperties: JSONObject? = null
        private set
    internal val userProperties = JSONObject()
    internal val deviceProperties = JSONObject()
    internal val commonProperties = LinkedHashMap<String, Any?>()
    internal val events = mutableListOf<LoggedEvent>()
    private var dynamicProperties: TapEventDynamicProperties? = null

    /** Called by [TapTapSdk.init]; without event options the module runs with its defaults. */
    @Synchronized
    internal fun configure(eventOptions: TapTapEventOptions?) {
        options = eventOptions ?: TapTapEventOptions.builder().build()
    }

    private fun accepting(operation: String): Boolean {
        val current = options
        if (current == null || !current.enableTapTapEvent) {
            Log.w(TAG, "$operation ignored: event tracking is not initialised or is disabled")
            return false
        }
        return true
    }

    @Synchronized
    fun addCommon(properties: JSONObject?) {
        properties?.keys()?.forEach { commonProperties[it] = properties.opt(it) }
    }

    @Synchronized
    fun addCommon(name: String, value: Any?) {
        commonProperties[name] = value
    }

    @Synchronized
    fun clearCommonProperties(vararg names: String) {
        names.forEach { commonProperties.remove(it) }
    }

    @Synchronized
    fun clearAllCommonProperties() {
        commonProperties.clear()
    }

    @Synchronized
    fun registerDynamicProperties(properties: TapEventDynamicProperties?) {
        dynamicProperties = properties
    }

    /** Null until the SDK is initialised with a context. */
    fun getDeviceId(): String? = TapStandIn.stableId(DEVICE_ID_KEY)

    @Synchronized
    fun setUserId(userId: String, properties: JSONObject?) {
        if (!accepting("setUserId")) return
        if (userId.isEmpty()) {
            Log.w(TAG, "setUserId ignored: empty user id")
            return
        }
        if (this.userId != userId) clearProfile(userProperties)
        this.userId = userId
        userLoginProperties = properties?.let { JSONObject(it.toString()) }
    }

    @Synchronized
    fun clearUser() {
        userId = null
        userLoginProperties = null
        clearProfile(userProperties)
    }

    @Synchronized
    fun logEvent(name: String, properties: JSONObject?) {
        if (!accepting("logEvent")) return
        if (name.isBlank()) {
            Log.w(TAG, "logEvent ignored: empty event name")
            return
        }
        val merged = JSONObject()
        options?.properties?.let { putAll(merged, it) }
        commonProperties.forEach { (key, value) -> merged.put(key, value) }
        dynamicProperties?.getDynamicProperties()?.let { putAll(merged, it) }
        properties?.let { putAll(merged, it) }
        events.add(LoggedEvent(name, userId, getDeviceId(), System.currentTimeMillis(), merged))
    }

    @Synchronized
    fun userInitialize(properties: JSONObject?) = initialize("userInitialize", userProperties, properties)

    @Synchronized
    fun userUpdate(properties: JSONObject?) = update("userUpdate", userProperties, properties)

    @Synchronized
    fun userAdd(properties: JSONObject?) = add("userAdd", userProperties, properties)

    @Synchronized
    fun deviceInitialize(properties: JSONObject?) = initialize("deviceInitialize", deviceProperties, properties)

    @Synchronized
    fun deviceUpdate(properties: JSONObject?) = update("deviceUpdate", deviceProperties, properties)

    @Synchronized
    fun deviceAdd(properties: JSONObject?) = add("deviceAdd", deviceProperties, properties)

    /** Sets only the keys the profile does not have yet. */
    private fun initialize(operation: String, profile: JSONObject, properties: JSONObject?) {
        if (properties == null || !accepting(operation)) return
        properties.keys().forEach { if (!profile.has(it)) profile.put(it, properties.opt(it)) }
    }

    private fun update(operation: String, profile: JSONObject, properties: JSONObject?) {
        if (properties == null || !accepting(operation)) return
        putAll(profile, properties)
    }

    /** Adds numbers to the profile's numbers (a missing one counts as 0); other values are skipped. */
    private fun add(operation: String, profile: JSONObject, properties: JSONObject?) {
        if (properties == null || !accepting(operation)) return
        properties.keys().forEach { key ->
            val delta = properties.opt(key) as? Number
            val current = (profile.opt(key) ?: 0) as? Number
            if (delta == null || current == null) {
                Log.w(TAG, "$operation skipped '$key': not a number")
                return@forEach
            }
            val integral = delta !is Double && delta !is Float && current !is Double && current !is Float
            profile.put(key, if (integral) current.toLong() + delta.toLong() else current.toDouble() + delta.toDouble())
        }
    }

    private fun putAll(target: JSONObject, source: JSONObject) {
        source.keys().forEach { target.put(it, source.opt(it)) }
    }

    private fun clearProfile(profile: JSONObject) {
        profile.keys().asSequence().toList().forEach { profile.remove(it) }
    }
}
