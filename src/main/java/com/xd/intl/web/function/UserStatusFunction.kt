/*
 * Lets the page report a user status change. It fetches the callback held by the XDAccount service
 * through getUserStatusChangeCallback and passes it the page's "userStatus" and "message" fields.
 * Nothing is sent back through callbackFunction.
 */
package com.xd.intl.web.function

import com.tds.common.isc.IscServiceManager
import com.xd.intl.common.callback.XDGUserStatusChangeCallback
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction
import org.json.JSONObject

class UserStatusFunction : IWebFunction {

  companion object {
    const val TAG = "registerUserStatusListener"
  }

  override val name: String
    get() = TAG

  override fun handler(
    webView: IBridgeWebView,
    data: String,
    callbackFunction: CallbackFunction
  ) {
    XDLogger.i("Web bridge callFunction name $name \n with data: $data ")

    // The callback is looked up on every call, so whichever one the service holds at that moment
    // is used. A null result drops the status.
    val callback = IscServiceManager.service("XDAccount")
      .method("getUserStatusChangeCallback")
      .call() as XDGUserStatusChangeCallback?

    kotlin.runCatching {
      JSONObject(data)
    }.onSuccess { json ->
      val userStatus = json.optInt("userStatus")
      val message = json.optString("message")

      callback?.userStatusChange(userStatus, message)
    }
  }
}
