/*
 * Opens a URL from the page in one of three ways: as a new SDK web page in the host activity,
 * inside the current web view, or in an external app through a VIEW intent. Invalid JSON, empty
 * fields or an unknown type end the handler with no callback.
 */
package com.xd.intl.web.function

import android.content.Intent
import android.net.Uri

import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.WebRequest
import com.xd.intl.web.bean.WebParams
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction

import org.json.JSONObject

internal class OpenPageWebFunction : IWebFunction {
    override val name: String = "openPage"

    override fun handler(
        webView: IBridgeWebView,
        data: String,
        callbackFunction: CallbackFunction
    ) {
        XDLogger.i("Web bridge callFunction name $name \n with data: $data ")
        runCatching {
            JSONObject(data)
        }.onSuccess { jsonObject ->
            val url = jsonObject.optString("url")
            val type = jsonObject.optString("type")

            // optString never returns null, so this check actually rejects empty strings,
            // including missing keys.
            if (url.isNullOrEmpty() || type.isNullOrEmpty()) {
                XDLogger.w("url or type is empty")
                return
            }

            // A type outside the three handled values does nothing.
            when (type) {
                "newPage" -> {
                    // Needs the host activity; when it is null, no page is opened.
                    webView.providerActivity()?.apply {
                        WebRequest.openWebPage(WebParams.newBuilder().activity(this).url(url).build())
                    }
                }
                "replace" -> webView.loadUrl(url)
                "openBrowser" -> {
                    // Catches failures from startActivity, such as no app able to handle the URL,
                    // and logs them instead of letting them reach the caller.
                    runCatching {
                        val intent = Intent(
                            "android.intent.action.VIEW",
                            Uri.parse(url)
                        ).apply {
                            webView.providerActivity()?.startActivity(this)
                        }
                    }.onFailure {
                        XDLogger.e("open browser failed: ${it.message}")
                    }
                }
            }
        }
    }
}
