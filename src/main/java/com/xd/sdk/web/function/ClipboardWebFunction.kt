/*
 * Handles the page's clipboard call, where the request JSON's type field picks the action: copy
 * puts the text field on the system clipboard as a plain-text clip, and paste reads the first clip
 * item and returns its text through the callback. The clipboard service comes from the activity
 * that the bridged WebView supplies. With no activity the manager is null, so copy does nothing
 * and paste reports an empty clipboard. A request that is not valid JSON is answered with a
 * failure carrying the parse message.
 */
package com.xd.sdk.web.function

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.web.bean.WebBridgeResponse
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction
import org.json.JSONObject
import java.util.Locale

class ClipboardWebFunction : IWebFunction {

    override fun getName(): String {
        return "clipboard"
    }

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        runCatching {
            JSONObject(data)
        }.onSuccess { rawData ->
            webView.providerActivity()?.getSystemService(Context.CLIPBOARD_SERVICE).let {
                val clipboardManager = it as? ClipboardManager
                // The type is lowercased with the root locale so that "Copy" and "COPY" both match
                // on any device language; any other type falls through to the empty else branch
                // and gets no callback.
                rawData.optString("type").lowercase(Locale.ROOT).let { type ->
                    when (type) {
                        "copy" -> {
                            // A missing text field becomes an empty string through optString, so
                            // copy then stores an empty clip; copy never sends a callback.
                            rawData.optString("text").let { copyText ->
                                ClipData.newPlainText("text", copyText)
                            }.also { clipData ->
                                clipboardManager?.setPrimaryClip(clipData)
                            }
                        }

                        "paste" -> {
                            val clipData = clipboardManager?.primaryClip
                            if (clipData != null) {
                                if (clipData.itemCount > 0) {
                                    // non-text clips (e.g. URIs) have no text
                                    (clipData.getItemAt(0).text ?: "").toString().let { pasteText ->
                                        callbackFunction.callback(
                                            WebBridgeResponse.Success(
                                                mapOf("text" to pasteText)
                                            )
                                        )
                                    }
                                } else {
                                    callbackFunction.callback(
                                        WebBridgeResponse.Failed(
                                            msg = "clipboard is empty"
                                        )
                                    )
                                }
                            } else {
                                callbackFunction.callback(
                                    WebBridgeResponse.Failed(
                                        msg = "clipboard is empty"
                                    )
                                )
                            }
                        }

                        else -> {

                        }
                    }
                }
            }
        }.onFailure {
            // Only JSON parsing errors arrive here, because the onSuccess block runs outside
            // runCatching and its exceptions propagate.
            callbackFunction.callback(WebBridgeResponse.Failed(msg = it.message ?: "error "))
        }
    }
}
