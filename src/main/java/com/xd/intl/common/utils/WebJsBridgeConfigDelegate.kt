/*
 * Declares how a JavaScript bridge and an optional client delegate are attached to a WebView, and
 * the message keys the bridge reads.
 */
package com.xd.intl.common.utils

import android.webkit.WebView

interface WebJsBridgeConfigDelegate {
  companion object {
    const val ACTION_CLOSE = "action_close"

    const val ACTION_EXTRA_NAME = "name"
    const val ACTION_EXTRA_DATA = "data"
  }

  fun configure(
    webView: WebView,
    jsWebViewClientDelegate: JsWebViewClientDelegate? = null,
  )
}
