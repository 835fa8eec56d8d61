/*
 * Base class for the navigation hooks BridgeWebViewClient forwards to. All hooks do nothing, and
 * shouldOverrideUrlLoading returns false, so the WebView loads each URL itself.
 */
package com.xd.intl.web.kit

import android.graphics.Bitmap
import android.webkit.WebView

abstract class XDWebViewClientDelegate {
    open fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        return false
    }
    
    open fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {}
    
    open fun onPageFinished(view: WebView?, url: String?) {}
    
    open fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {}
}
