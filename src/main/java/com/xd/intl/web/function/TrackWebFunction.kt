/*
 * Forwards a "trackEvent" bridge call to XDGSDK.trackEvent and copies every entry of the optional
 * "eventsMap" object into a HashMap of event properties. No response is sent back to the page, and
 * invalid JSON is silently ignored.
 */
package com.xd.intl.web.function

import com.xd.intl.common.XDGSDK
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction
import org.json.JSONObject

class TrackWebFunction : IWebFunction {

  override val name: String
    get() = "trackEvent"

  override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
    XDLogger.i("Web bridge callFunction name $name \n with data: $data ")

    kotlin.runCatching {
      JSONObject(data)
    }.onSuccess { json ->
      val eventName: String = json.optString("trackEvent")
      if (eventName.isEmpty()) {
        XDLogger.w("trackEvent eventName is empty")
        // Because onSuccess is inline, this returns from handler itself, so nothing is tracked.
        return
      }
      val eventsMap: JSONObject? = json.optJSONObject("eventsMap")
      val map = HashMap<String, Any?>()
      // A missing or non-object "eventsMap" leaves the map empty, and the event is still tracked.
      eventsMap?.also {
        val iterator = it.keys()
        while (iterator?.hasNext() == true) {
          val key = iterator.next()
          map[key] = it.get(key)
        }
      }

      XDGSDK.trackEvent(
        eventName,
        map,
      )
    }
  }
}
