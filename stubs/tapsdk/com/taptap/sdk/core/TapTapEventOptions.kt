// Stand-in for the maker's client SDK (v4) event-module options and their builder.
package com.taptap.sdk.core

import org.json.JSONObject

class TapTapEventOptions internal constructor(
    val channel: String,
    val enableTapTapEvent: Boolean,
    val overrideBuiltInParameters: Boolean,
    val autoIAPEventEnabled: Boolean,
    val oaidCert: String,
    val disableReflectionOAID: Boolean,
    val properties: JSONObject?,
) : TapTapSdkBaseOptions {

    class Builder internal constructor() {
        private var channelName = ""
        private var eventEnabled = true
        private var overrideBuiltIn = false
        private var autoIAPEvents = true
        private var cert = ""
        private var noReflectionOAID = false
        private var initialProperties: JSONObject? = null

        fun channel(channel: String): Builder = apply { channelName = channel }
        fun enableTapTapEvent(enable: Boolean): Builder = apply { eventEnabled = enable }
        fun overrideBuiltInParameters(override: Boolean): Builder = apply { overrideBuiltIn = override }
        fun autoIAPEventEnabled(enabled: Boolean): Builder = apply { autoIAPEvents = enabled }
        fun setOaidCert(cert: String): Builder = apply { this.cert = cert }
        fun disableReflectionOAID(disable: Boolean): Builder = apply { noReflectionOAID = disable }
        /** A copy is kept, so later changes to the caller's object do not reach the options. */
        fun properties(properties: JSONObject): Builder = apply { initialProperties = JSONObject(properties.toString()) }

        fun build(): TapTapEventOptions = TapTapEventOptions(
            channelName, eventEnabled, overrideBuiltIn, autoIAPEvents, cert, noReflectionOAID, initialProperties
        )
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
