/*
 * Bridge calls that only change the web view's own UI share one handler. Each singleton subclass
 * supplies its bridge name, and the handler passes the parsed JSON together with that name to the
 * web view's controller through providerJsBridgeData. The private constructor limits subclasses to
 * the nested objects.
 */
package com.xd.intl.web.function

import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction
import com.xd.intl.web.bridge.IWebViewController
import org.json.JSONObject

/**
 * 负责处理 WebView UI 上的行为
 */
abstract class UiWebFunction private constructor(private val functionName: String) : IWebFunction {

  override val name: String
    get() = functionName

  override fun handler(
    webView: IBridgeWebView,
    data: String,
    callbackFunction: CallbackFunction
  ) {
    XDLogger.i("Web bridge callFunction name $name \n with data: $data ")

    kotlin.runCatching {
      JSONObject(data)
    }.onSuccess { json ->
      val webViewController: IWebViewController? = webView.providerWebViewController()
      @Suppress("IfThenToSafeAccess")
      if (webViewController != null) {
        webViewController.providerJsBridgeData(name, json)
      }
    }
  }

  object NavigationWebFunction : UiWebFunction("navigation")

  object CloseButtonWebFunction : UiWebFunction("closeButton")

  object ClosePageWebFunction : UiWebFunction("closePage")

  object BackgroundColorWebFunction : UiWebFunction("backgroundColor")
}
