/*
 * Shows a short toast with the "message" field of the JSON payload on the activity supplied by the
 * web view. It never replies through callbackFunction, and invalid JSON is only logged as a
 * warning.
 */
package com.xd.intl.web.function

import android.app.Activity
import com.xd.intl.common.utils.ToastUtils
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction
import org.json.JSONObject

class ToastFunction : IWebFunction {

  companion object {
    const val TAG = "toast"
  }

  override val name: String
    get() = TAG

  override fun handler(
    webView: IBridgeWebView,
    data: String,
    callbackFunction: CallbackFunction
  ) {
    val funcName = "toast"
    XDLogger.i("Web bridge callFunction name $funcName \n with data: $data ")

    kotlin.runCatching {
      JSONObject(data)
    }.onSuccess { json ->
      val currentActivity: Activity? = webView.providerActivity()
      // No toast is shown when the web view has no activity to attach it to.
      if (currentActivity != null) {
        ToastUtils.showShort(currentActivity, json.optString("message"))
      }
    }.onFailure {
      XDLogger.w("show toast failed: ${it.message}")
    }
  }
}
