/*
 * Shares an image, a link or plain text to WeChat through the Tencent OpenSDK and reports the
 * outcome to an InternalCallback. checkValid validates config and content, creates and registers
 * the IWXAPI, checks that WeChat is installed and registers a named local broadcast receiver;
 * doShare then builds one WXMediaMessage and sends it. The outcome does not come back through
 * onActivityResult but as a broadcast under WECHAT_SHARE_BROADCAST_NAME, whose receiver maps it to
 * a ShareResult. sendResult delivers every result: it calls the callback, drops the API handle,
 * removes the receiver and resets ShareManager's shouldCancelShareOnResume flag, which
 * sendWeChatShareRequest sets once a request is out.
 */
package com.xd.sdk.sharing.impl.wx

import android.app.Activity
import android.content.Intent
import android.webkit.URLUtil

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.xd.sdk.common.utils.BitmapUtil
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager
import com.xd.sdk.sharing.base.AbsShare
import com.xd.sdk.sharing.base.ISharePlatformParam
import com.xd.sdk.sharing.base.ShareResult
import com.xd.sdk.sharing.callback.InternalCallback
import com.xd.sdk.sharing.impl.ShareManager
import com.xd.sdk.sharing.util.ShareInternalUtility

class WeChatShareImpl : AbsShare() {
    /**
     * Created per share in checkValid and cleared by sendResult; sendReq is reached only through a
     * null-safe call.
     */
    private var wxApi: IWXAPI? = null

    companion object {
        /**
         * Key of the broadcast manager that carries share results; its receiver is registered in
         * checkValid and removed in sendResult.
         */
        const val WECHAT_SHARE_BROADCAST_NAME = "broadcast_wechat_share"
    }

    private fun checkVersionValid(): Boolean {
        return wxApi?.getWXAppSupportAPI()?.compareTo(654314752) ?: 0 >= 0
    }

    /**
     * Called for every outcome, validation failures included, so the broadcast manager and resume
     * flag are reset each time.
     */
    private fun sendResult(callback: InternalCallback, result: ShareResult) {
        callback.onShareResult(result)
        wxApi = null
        SimpleLocalBroadcastManager.getBroadCastManager(WECHAT_SHARE_BROADCAST_NAME)
            .unRegisterReceiver()
        SimpleLocalBroadcastManager.removeBroadCastManager(WECHAT_SHARE_BROADCAST_NAME)
        ShareManager.getInstance().shouldCancelShareOnResume = false
    }

    private fun sendWeChatShareRequest(message: WXMediaMessage, shareScene: Int) {
        val req = SendMessageToWX.Req().apply {
            // The current time in milliseconds gives each request its own transaction id.
            transaction = System.currentTimeMillis().toString()
            // sceneType 1 posts to the timeline; any other value, for example 0, sends to a chat
            // session.
            scene = if (shareScene == 1) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
            this.message = message
        }
        wxApi?.sendReq(req)
        // Set only after the request is sent; sendResult sets it back to false.
        ShareManager.getInstance().shouldCancelShareOnResume = true
    }

    /**
     * A null bitmap or any exception leaves the message without a thumbnail and the share goes on.
     */
    private fun setupThumbData(thumbFilePath: String?, message: WXMediaMessage) {
        try {
            val thumbBitmap = BitmapUtil.getThumbBitmap(thumbFilePath)
            if (thumbBitmap != null) {
                message.setThumbImage(thumbBitmap)
                if (!thumbBitmap.isRecycled) {
                    // The bitmap is recycled right after setThumbImage and is not used again here.
                    thumbBitmap.recycle()
                }
            }
        } catch (ignored: Exception) {
        }
    }

    override fun checkValid(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback): Boolean {
        val appId = XDConfigManager.getInstance().getXdConfig()?.weChatConfig?.appId
        // A missing config section or blank app id fails with -1 before the API is created.
        if (appId.isNullOrEmpty()) {
            sendResult(
                callback,
                ShareResult.Failed(-1, "WeChat app_id not found, check XDConfig.json file")
            )
            return false
        }
        if (shareParam is WeChatShareParam) {
            // Same rule as for Twitter: fails only when image url, cached image, link and text are
            // all empty.
            if (shareParam.imageUrl.isNullOrEmpty()) {
                if (ShareManager.getInstance().internalCacheImageDataFilePath
                        .isNullOrEmpty()
                ) {
                    if (shareParam.linkUrl.isNullOrEmpty()) {
                        if (shareParam.contentText.isNullOrEmpty()) {
                            sendResult(callback, ShareResult.Failed(-1, "WeChat share param is empty"))
                            return false
                        }
                    }
                }
            }
            // isNetworkUrl is true for http and https urls, so only local images pass.
            if (URLUtil.isNetworkUrl(shareParam.imageUrl)) {
                sendResult(callback, ShareResult.Failed(-1, "WeChat share not support network image"))
                return false
            }
            // A link share needs a title; for example, a link with a blank title fails even when
            // text is set.
            if (shareParam.linkUrl?.isNotEmpty() == true) {
                if (shareParam.linkTitle.isNullOrEmpty()) {
                    sendResult(callback, ShareResult.Failed(-1, "WeChat link title is empty"))
                    return false
                }
            }
        }
        // The app is registered with the configured id before the install check.
        wxApi = WXAPIFactory.createWXAPI(activity, appId)
        wxApi?.registerApp(appId)
        // Code -3 marks a missing WeChat app, apart from the -1 config and content errors.
        if (wxApi?.isWXAppInstalled() == false) {
            sendResult(callback, ShareResult.Failed(-3, "WeChat is not installed"))
            return false
        }

        // Registered before doShare sends the request so the reply broadcast is not missed. Action
        // 0 is success, -1 cancel and -2 failure with errorCode and errorMsg from params; other
        // actions are ignored and leave the receiver in place.
        SimpleLocalBroadcastManager.getBroadCastManager(WECHAT_SHARE_BROADCAST_NAME)
            .registerReceiver { action, params ->
                when (action) {
                    0 -> {
                        sendResult(callback, ShareResult.Success())
                    }

                    -2 -> {
                        sendResult(
                            callback, ShareResult.Failed(
                                -4,
                                "WeChat share failed, code: ${params?.get("errorCode")}, msg: ${params?.get("errorMsg")}"
                            )
                        )
                    }

                    -1 -> {
                        sendResult(callback, ShareResult.Cancel)
                    }

                    else -> {}
                }
            }
        return true
    }

    override fun doShare(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback) {
        val weChatParam = shareParam as WeChatShareParam
        // Order of precedence: image url, then cached image, then link, then text; each branch
        // sends one request or fails.
        if (!weChatParam.imageUrl.isNullOrEmpty()) {
            // The lambda grants WeChat read access to the content URI; a null result means the
            // image could not be resolved and fails with -1.
            val imgPath: String? = ShareInternalUtility.getMediaUri(activity, weChatParam.imageUrl) { contentUri ->
                activity.grantUriPermission("com.tencent.mm", contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }?.toString()

            if (imgPath == null) {
                sendResult(
                    callback,
                    ShareResult.Failed(-1, "WeChat share image url is invalid")
                )
                return
            }
            val message = WXMediaMessage().apply {
                // Content text rides along as the description; null becomes an empty string.
                description = weChatParam.contentText ?: ""
            }
            val imageObject = WXImageObject()
            imageObject.setImagePath(imgPath)
            message.mediaObject = imageObject
            sendWeChatShareRequest(message, weChatParam.sceneType)
            return
        } else if (!ShareManager.getInstance().internalCacheImageDataFilePath
                .isNullOrEmpty()
        ) {
            // share the cached image data when no image url is given
            val imgPath: String? =
                ShareInternalUtility.getMediaUri(activity, ShareManager.getInstance().internalCacheImageDataFilePath) { contentUri ->
                    activity.grantUriPermission("com.tencent.mm", contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }?.toString()
            if(imgPath == null) {
                sendResult(
                    callback,
                    ShareResult.Failed(-1, "WeChat share image data is invalid")
                )
                return
            }

            val message = WXMediaMessage().apply {
                description = weChatParam.contentText ?: ""
            }
            val imageObject = WXImageObject()
            imageObject.setImagePath(imgPath)
            message.mediaObject = imageObject
            sendWeChatShareRequest(message, weChatParam.sceneType)
            return
        } else if (!weChatParam.linkUrl.isNullOrEmpty()) {
            val message = WXMediaMessage()
            // The thumbnail comes from linkThumbUri when set, else from the cached thumb file;
            // with neither the link is sent without one.
            if (weChatParam.linkThumbUri.isNullOrEmpty()) {
                if (!ShareManager.getInstance().internalCacheThumbDataFilePath
                        .isNullOrEmpty()
                ) {
                    setupThumbData(
                        ShareManager.getInstance().internalCacheThumbDataFilePath,
                        message
                    )
                }
            } else {
                setupThumbData(weChatParam.linkThumbUri, message)
            }
            // checkValid has already required a title for link shares; the empty default is only
            // for null.
            message.title = weChatParam.linkTitle ?: ""
            message.description = weChatParam.linkSummary ?: ""
            message.mediaObject = WXWebpageObject().apply {
                webpageUrl = weChatParam.linkUrl
            }
            sendWeChatShareRequest(message, weChatParam.sceneType)
            return
        } else {
            // Reached only when image url, cached image and link are all empty, which checkValid
            // allows only with non-empty contentText.
            val message = WXMediaMessage().apply {
                description = weChatParam.contentText ?: ""
            }
            val textObject = WXTextObject()
            textObject.text = weChatParam.contentText
            message.mediaObject = textObject
            sendWeChatShareRequest(message, weChatParam.sceneType)
        }
    }

    /**
     * Left empty because WeChat results arrive through the broadcast receiver set up in
     * checkValid.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }
}
