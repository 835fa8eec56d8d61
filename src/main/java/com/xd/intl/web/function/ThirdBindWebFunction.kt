/*
 * Handles the "bind" bridge call: it reads a login entry type from the JSON payload, asks the
 * XDAccount service through IscServiceManager to run bindByType with it, and turns the Boolean
 * result into a WebBridgeResponse for the page. Parsing or dispatch errors go back through the
 * same callbackFunction as a Failed response with success set to false.
 */
package com.xd.intl.web.function

import com.tds.common.isc.IscServiceManager
import com.xd.intl.common.callback.Callback
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.bean.WebBridgeResponse
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction
import org.json.JSONObject

class ThirdBindWebFunction : IWebFunction {
  override val name: String
    get() = "bind"

  override fun handler(
    webView: IBridgeWebView,
    data: String,
    callbackFunction: CallbackFunction
  ) {
    XDLogger.i("Web bridge callFunction name $name \n with data: $data ")
    kotlin.runCatching {
      val json = JSONObject(data)
      val loginEntry = LoginEntryType.getLoginEntryTypeByName(json.optString("loginEntryType"))
      IscServiceManager.service("XDAccount")
        .method("bindByType")
        .call(loginEntry, Callback<Boolean> { isSuccess, xdgError ->
          callbackFunction.callback(
            if (isSuccess == true) {
              WebBridgeResponse.Success(data = mapOf("success" to isSuccess))
            } else {
              WebBridgeResponse.Failed(
                data = mapOf("success" to isSuccess),
                message = xdgError?.message ?: "bind failed"
              )
            }
          )
        })
    }.onFailure {
      callbackFunction.callback(
        WebBridgeResponse.Failed(
          mapOf("success" to false),
          it.message ?: "bind failed"
        )
      )
    }
  }
}
