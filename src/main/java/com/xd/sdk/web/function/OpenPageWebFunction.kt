/*
 * Opens a URL that page script requests in one of three ways chosen by type: an external browser
 * or custom tab, the current bridge web view, or a new SDK web page. Malformed data, or an empty
 * url or type, is only logged and opens nothing. No callback is ever sent.
 */
package com.xd.sdk.web.function

import android.content.Intent
import android.net.Uri

import com.xd.sdk.common.ui.WebFuncCustomTabActivity
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.web.WebRequest
import com.xd.sdk.web.bean.WebParams
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction

import org.json.JSONObject

internal class OpenPageWebFunction : IWebFunction {
    override fun getName(): String = "openPage"

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        runCatching {
            JSONObject(data)
        }.onSuccess { jsonObject ->
            val url = jsonObject.optString("url")
            val type = jsonObject.optString("type")
            if (url.isNullOrEmpty() || type.isNullOrEmpty()) {
                XDLogger.w("url or type is empty")
                // onSuccess is an inline function, so this return exits handler itself.
                return
            }
            // overlayMode defaults to false. When true, the URL opens in WebFuncCustomTabActivity
            // instead of through an ACTION_VIEW intent.
            val overlayMode = jsonObject.optBoolean("overlayMode", false)
            // Any other type value does nothing. When providerActivity returns null, the browser
            // and new page branches open nothing.
            when (type) {
                "openBrowser" -> {
                    if (overlayMode) {
                        webView.providerActivity()?.let {
                            WebFuncCustomTabActivity.launch(it, url)
                        }
                    } else {
                        // Errors such as no installed app being able to handle the intent are
                        // caught and only logged.
                        kotlin.runCatching {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            webView.providerActivity()?.startActivity(intent)
                        }.onFailure {
                            XDLogger.e("open browser failed: ${it.message}")
                        }
                    }
                }

                "replace" -> {
                    webView.loadUrl(url)
                }

                "newPage" -> {
                    webView.providerActivity()?.let {
                        WebRequest.openWebPage(
                            WebParams.newBuilder()
                                .activity(it)
                                .url(url)
                                .build()
                        )
                    }
                }
            }
        }
    }

}
