/*
 * Shows a short toast on the web view's activity using the "message" field of the bridge payload.
 * No response is sent back through the callback.
 */
package com.xd.sdk.web.function

import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.ToastUtils
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction
import org.json.JSONObject

class ToastFunction : IWebFunction {
    companion object {
        const val TAG = "toast"
    }

    override fun getName(): String = TAG

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name $TAG \n with data: $data ")
        runCatching {
            JSONObject(data)
        }.onSuccess { json ->
            val activity = webView.providerActivity()
            // With no activity there is nowhere to show the toast, so the call is dropped; because
            // onSuccess is inline, this return exits handler itself.
            if (activity == null) {
                return
            }
            ToastUtils.showShort(activity, json.optString("message"))
        }.onFailure {
            // Only JSON parse failures reach this branch; a missing "message" key just passes an
            // empty string to the toast.
            XDLogger.w("show toast failed: ${it.message}")
        }
    }
}
