/*
 * Reports the screen orientation and safe-area insets to the page. The insets combine the system
 * bars and the display cutout, read from the decor view's root window insets and passed through
 * UIUtils.px2dp. If the activity, window, decor view or insets are unavailable, a fixed fallback
 * is sent instead.
 */
package com.xd.sdk.web.function

import android.content.res.Configuration
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.xd.sdk.core.utils.UIUtils
import com.xd.sdk.web.bean.WebBridgeResponse
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction

class GetScreenInfoWebFunction : IWebFunction {
    override fun getName(): String {
        return "getScreenInfo"
    }

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {

        webView.providerActivity()?.window?.decorView?.let { decorView ->

            // 1 when landscape, 0 otherwise
            val landscapeFlag =
                if (decorView.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 1 else 0

            // Root insets are null when the view is not attached to a window, which leads to the
            // fallback below.
            ViewCompat.getRootWindowInsets(decorView)?.let { insets ->

                val safeInsets = insets.getInsets(
                    WindowInsetsCompat.Type.systemBars()
                            or WindowInsetsCompat.Type.displayCutout()
                )
                // Each side's pixel inset goes through px2dp separately before being packed with
                // the orientation flag.
                callbackFunction.callback(
                    WebBridgeResponse.Success(
                        ScreenInfoData(
                            landscapeFlag,
                            UIUtils.px2dp(safeInsets.left.toFloat()),
                            UIUtils.px2dp(safeInsets.top.toFloat()),
                            UIUtils.px2dp(safeInsets.right.toFloat()),
                            UIUtils.px2dp(safeInsets.bottom.toFloat())
                        )
                    )
                )
                // Returning here keeps the fallback from being sent as a second callback.
                return
            }
        }

        // The fallback reports landscape with all four insets at zero.
        callbackFunction.callback(WebBridgeResponse.Success(ScreenInfoData(1, 0, 0, 0, 0)))
    }


}
