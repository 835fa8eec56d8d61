/*
 * Implements the bridge share service by handing each request to XDGShare and turning the outcome
 * into a JSON string for the bridge callback. Arguments are converted first: Base64 image data is
 * decoded to bytes, an image string is parsed into a Uri, and URL text passes through unchanged.
 * Outcomes come back through a callback adapter built fresh for each call.
 */
package com.xd.share.unitybridge

import android.app.Activity
import android.net.Uri
import android.util.Base64

import com.tds.common.bridge.BridgeCallback
import com.tds.common.bridge.utils.BridgeJsonHelper
import com.xd.share.XDGShare
import com.xd.share.callback.XDGShareCallback

import java.util.Collections
import java.util.HashMap

class XDGShareServiceImpl : XDGShareService {
    /**
     * Without a bridge callback, no adapter is built and XDGShare receives null. Success sends
     * {"success":true}, cancel sends {"success":false}, and failure sends
     * {"error":{"code":-1,"errorMsg":"error :<message>"}}.
     */
    private fun createShareCallback(callback: BridgeCallback?): XDGShareCallback? {
        return if (callback == null) {
            null
        } else object : XDGShareCallback {
            override fun shareSuccess() {
                callback.onResult(BridgeJsonHelper.object2JsonString(Collections.singletonMap("success", true)))
            }

            override fun shareCancel() {
                callback.onResult(BridgeJsonHelper.object2JsonString(Collections.singletonMap("success", false)))
            }

            override fun shareFailed(error: String?) {
                val result: MutableMap<String, Any> = HashMap(2)
                result["code"] = -1
                result["errorMsg"] = "error :$error"
                callback.onResult(BridgeJsonHelper.object2JsonString(Collections.singletonMap("error", result)))
            }
        }
    }

    override fun isTargetInstalled(activity: Activity, target: Int, callback: BridgeCallback?) {
        // Answered synchronously with {"success":<Boolean>}; with no callback, the result is
        // discarded.
        callback?.onResult(BridgeJsonHelper.object2JsonString(Collections.singletonMap("success", XDGShare.isTargetInstalled(activity, target))))
    }

    override fun shareImageDataWithTarget(activity: Activity, target: Int, imageData: String?, callback: BridgeCallback?) {
        // Null, empty or undecodable Base64 all reach XDGShare as null data instead of failing
        // here.
        var data: ByteArray? = null
        if (imageData != null && imageData.isNotEmpty()) {
            try {
                data = Base64.decode(imageData, Base64.DEFAULT)
            } catch (e: Exception) {
                // invalid Base64 input leaves data null
            }
        }
        XDGShare.share(activity, target, data, createShareCallback(callback))
    }

    override fun shareImageWithTarget(activity: Activity, target: Int, image: String?, callback: BridgeCallback?) {
        // A null image is reported as a failure directly and XDGShare is not called; with no
        // callback, nothing is reported.
        if (image == null) {
            createShareCallback(callback)?.shareFailed("image is null")
            return
        }
        XDGShare.share(activity, target, Uri.parse(image), createShareCallback(callback))
    }

    override fun shareUrlMessageWithTarget(activity: Activity, target: Int, url: String?, message: String?, callback: BridgeCallback?) {
        XDGShare.share(activity, target, url, message, createShareCallback(callback))
    }

    override fun shareUrlWithTarget(activity: Activity, target: Int, url: String?, callback: BridgeCallback?) {
        XDGShare.share(activity, target, url, createShareCallback(callback))
    }
}
