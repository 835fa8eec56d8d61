/*
 * Handles the "auth" bridge call: the page names a login entry type, the XDAccount service's
 * loginByType method logs in with it, and the resulting XDGUser or error is sent back through
 * callbackFunction. Unlike the bind handler, success here is decided by the error being null, not
 * by the returned value.
 */
package com.xd.intl.web.function

import com.tds.common.isc.IscServiceManager
import com.xd.intl.common.bean.XDGUser
import com.xd.intl.common.callback.Callback
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.bean.WebBridgeResponse
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction
import org.json.JSONObject

class ThirdLoginWebFunction : IWebFunction {

  override val name: String
    get() = "auth"

  override fun handler(
    webView: IBridgeWebView,
    data: String,
    callbackFunction: CallbackFunction
  ) {
    XDLogger.i("Web bridge callFunction name $name \n with data: $data ")

    kotlin.runCatching {
      // 获取传递过来的登录方式
      val json = JSONObject(data)
      val loginEntryType =
        LoginEntryType.getLoginEntryTypeByName(json.optString("loginEntryType"))

      // 开始登录，登录结束后结果回调给 H5 端
      IscServiceManager.service("XDAccount")
        .method("loginByType")
        .call(loginEntryType, Callback<XDGUser> { t, error ->
          if (error == null) {
            callbackFunction.callback(WebBridgeResponse.Success(data = t))
            return@Callback
          }

          callbackFunction.callback(
            WebBridgeResponse.Failed(error, "auth by $loginEntryType failed")
          )
        })
    }.onFailure {
      callbackFunction.callback(
        WebBridgeResponse.Failed(message = it.message ?: "error")
      )
    }
  }
}
