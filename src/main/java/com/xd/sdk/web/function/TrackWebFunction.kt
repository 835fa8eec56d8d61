/*
 * Forwards an analytics event from the page: it reads the event name and an optional map of
 * properties from the JSON payload and passes them to XDGCommon.trackEvent. The callback is never
 * invoked, and invalid JSON is ignored without a log.
 */
package com.xd.sdk.web.function

import com.xd.sdk.common.XDGCommon
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction
import org.json.JSONObject

class TrackWebFunction : IWebFunction {

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        runCatching {
            JSONObject(data)
        }.onSuccess { json ->
            val eventName = json.optString("trackEvent")
            // An absent or empty "trackEvent" skips tracking; the return leaves handler because
            // onSuccess is inline.
            if (eventName.isEmpty()) {
                XDLogger.w("trackEvent eventName is empty")
                return
            }
            val eventsMap = json.optJSONObject("eventsMap")
            // Values are copied as JSONObject.get returns them, so nested objects or arrays stay
            // org.json types; a missing "eventsMap" yields an empty map.
            val events = HashMap<String, Any>()
            eventsMap?.let { obj ->
                val keys = obj.keys()
                while (keys?.hasNext() == true) {
                    val key = keys.next()
                    events[key] = obj.get(key)
                }
            }
            XDGCommon.trackEvent(eventName, events)
        }
    }

    override fun getName(): String = "trackEvent"
}
