/*
 * Shares an image, a web link or plain text to WeChat through its open SDK. checkValid runs first:
 * it checks the configured app id and the share parameters, creates and registers the API client,
 * confirms WeChat is installed and registers a local broadcast receiver that turns result codes
 * into a ShareResult. doShare then picks one kind of message and sends it through
 * sendWeChatShareRequest, which raises the ShareManager cancel-on-resume flag. The outcome arrives
 * later through the broadcast, and sendResult reports it, drops the client, tears the receiver
 * down and clears that flag.
 */
package com.xd.sharing.mix.impl.wx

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
import com.xd.intl.common.utils.BitmapUtil
import com.xd.intl.common.utils.SimpleLocalBroadcastManager
import com.xd.intl.common.utils.XDConfigManager
import com.xd.sharing.mix.base.AbsShare
import com.xd.sharing.mix.base.ISharePlatformParam
import com.xd.sharing.mix.base.ShareResult
import com.xd.sharing.mix.callback.InternalCallback
import com.xd.sharing.mix.impl.ShareManager
import com.xd.sharing.mix.util.ShareInternalUtility

class WeChatShareImpl : AbsShare() {

    companion object {
        /**
         * The receiver registered in checkValid and the teardown in sendResult both look up the
         * broadcast manager by this name, so they must use the same value.
         */
        const val WECHAT_SHARE_BROADCAST_NAME = "broadcast_wechat_share"
    }

    /**
     * Created in checkValid and cleared in sendResult, so it lives for one share only; doShare
     * sends nothing while it is null.
     */
    private var wxApi: IWXAPI? = null

    /**
     * Returns true when no client exists yet; otherwise it compares the installed app's supported
     * API level with a fixed threshold.
     */
    private fun checkVersionValid(): Boolean {
        return wxApi?.let {
            it.wxAppSupportAPI >= 654314752
        } ?: true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        //do nothing
    }

    /**
     * Reports the result first, then discards the client, unregisters and removes the broadcast
     * manager, and clears the resume flag. Validation failures in checkValid also end here, before
     * any receiver has been registered.
     */
    private fun sendResult(callback: InternalCallback, result: ShareResult) {
        callback.onShareResult(result)
        wxApi = null
        SimpleLocalBroadcastManager.getBroadCastManager(WECHAT_SHARE_BROADCAST_NAME).unRegisterReceiver()
        SimpleLocalBroadcastManager.removeBroadCastManager(WECHAT_SHARE_BROADCAST_NAME)
        ShareManager.getInstance().shouldCancelShareOnResume = false
    }

    private fun sendWeChatShareRequest(wxMediaMessage: WXMediaMessage, sceneType: Int) {
        val req = SendMessageToWX.Req()
        // A millisecond timestamp string serves as the request's transaction id.
        req.transaction = System.currentTimeMillis().toString()
        // Only TIMELINE selects the timeline scene; SESSION and any other value go to a chat
        // session.
        req.scene = if (sceneType == WeChatShareParam.WeChatScene.TIMELINE) {
            SendMessageToWX.Req.WXSceneTimeline
        } else {
            SendMessageToWX.Req.WXSceneSession
        }
        req.message = wxMediaMessage
        wxApi?.sendReq(req)
        // Raised after the request is handed over; sendResult lowers it again.
        ShareManager.getInstance().shouldCancelShareOnResume = true
    }

    /**
     * If loading the thumbnail throws or yields null, the exception is swallowed and the message
     * goes out without a thumbnail.
     */
    private fun setupThumbData(data: String, wxMediaMessage: WXMediaMessage) {
        try {
            BitmapUtil.getThumbBitmap(data)?.let {
                wxMediaMessage.setThumbImage(it)
                // The bitmap is recycled as soon as it has been handed to the message.
                if (!it.isRecycled) it.recycle()
            }
        } catch (e: Exception) {
            //ignore
        }
    }

    override fun checkValid(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ): Boolean {
        // A missing or empty app id fails before any client is created.
        val appId = XDConfigManager.getInstance().xdConfig?.weChatConfig?.appId
        if (appId.isNullOrEmpty()) {
            sendResult(callback, ShareResult.Failed(-1, "WeChat app_id not found, check XDConfig.json file"))
            return false
        }
        // These checks apply only to WeChatShareParam; other parameter types go straight to client
        // creation.
        if (shareParam is WeChatShareParam) {
            // Fails only when every source is missing: no image URL, no cached image file, no link
            // and no text. Any one of them is enough to pass.
            if (shareParam.imageUrl.isNullOrEmpty() && ShareManager.getInstance().getInternalCacheImageDataFilePath().isNullOrEmpty()
                && shareParam.linkUrl.isNullOrEmpty() && shareParam.contentText.isNullOrEmpty()
            ) {
                sendResult(callback, ShareResult.Failed(-1, "WeChat share param is empty"))
                return false
            }
            // Image URLs with a network scheme are rejected; doShare resolves only local media
            // URIs.
            if (URLUtil.isNetworkUrl(shareParam.imageUrl)) {
                sendResult(callback, ShareResult.Failed(-1, "WeChat share not support network image"))
                return false
            }
            // A link needs a title, while the summary and thumbnail are optional.
            if (!shareParam.linkUrl.isNullOrEmpty() && shareParam.linkTitle.isNullOrEmpty()) {
                sendResult(callback, ShareResult.Failed(-1, "WeChat link title is empty"))
                return false
            }
        }
        wxApi = WXAPIFactory.createWXAPI(activity, appId).apply {
            registerApp(appId)
        }
        // Only an explicit false from the client fails here, with code -3.
        if (wxApi != null && wxApi!!.isWXAppInstalled == false) {
            sendResult(callback, ShareResult.Failed(-3, "WeChat is not installed"))
            return false
        }
        // A broadcast code of -2 becomes a failure with code -4 carrying errorCode and errorMsg
        // from the bundle, -1 becomes a cancel and 0 a success. Any other code is ignored and
        // leaves the receiver registered.
        SimpleLocalBroadcastManager.getBroadCastManager(WECHAT_SHARE_BROADCAST_NAME).registerReceiver { code, bundle ->
            when (code) {
                -2 -> {
                    sendResult(callback, ShareResult.Failed(-4, "WeChat share failed, code: ${bundle?.get("errorCode")}, msg: ${bundle?.get("errorMsg")}"))
                }
                -1 -> {
                    sendResult(callback, ShareResult.Cancel)
                }
                0 -> {
                    sendResult(callback, ShareResult.Success())
                }
            }
        }
        return true
    }

    override fun doShare(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback) {
        // The branches are tried in order: explicit image, cached image file, link, then text. An
        // image therefore wins even when a link is also set.
        val shareWeChatParam = shareParam as WeChatShareParam

        if (!shareParam.imageUrl.isNullOrEmpty()) {
            //本地文件，但是注意要对文件进行授权
            val imagePath = ShareInternalUtility.getMediaUri(activity, shareWeChatParam.imageUrl) {
                // WeChat's package is granted read access to the content URI so that it can open
                // the file.
                activity.grantUriPermission("com.tencent.mm", it, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }?.toString()
            // A null URI stops the share with a failure result, and nothing is sent.
            if (imagePath == null) {
                sendResult(callback, ShareResult.Failed(-1, "WeChat share image url is invalid"))
                return
            }
            val msg = WXMediaMessage()
            msg.description = shareWeChatParam.contentText ?: ""
            val obj = WXImageObject()
            obj.setImagePath(imagePath)
            msg.mediaObject = obj
            //图片没有缩略图

            //微信分享图片
            sendWeChatShareRequest(msg, shareWeChatParam.sceneType)
        } else if (!ShareManager.getInstance().getInternalCacheImageDataFilePath().isNullOrEmpty()) {
            // Takes the same path as the branch above, using the image file cached by ShareManager
            // when no image URL was given.
            val imagePath = ShareInternalUtility.getMediaUri(activity, ShareManager.getInstance().getInternalCacheImageDataFilePath()) {
                activity.grantUriPermission("com.tencent.mm", it, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }?.toString()
            if (imagePath == null) {
                sendResult(callback, ShareResult.Failed(-1, "WeChat share image data is invalid"))
                return
            }
            val msg = WXMediaMessage()
            msg.description = shareWeChatParam.contentText ?: ""
            val obj = WXImageObject()
            obj.setImagePath(imagePath)
            msg.mediaObject = obj
            //图片没有缩略图

            //微信分享图片
            sendWeChatShareRequest(msg, shareWeChatParam.sceneType)
        } else if (!shareWeChatParam.linkUrl.isNullOrEmpty()) {
            val msg = WXMediaMessage()
            msg.mediaObject = WXWebpageObject().apply {
                webpageUrl = shareWeChatParam.linkUrl
            }

            // An explicit thumbnail URI takes precedence over the cached thumbnail file; with
            // neither, the link is sent without a thumbnail.
            if (!shareWeChatParam.linkThumbUri.isNullOrEmpty()) {
                setupThumbData(shareWeChatParam.linkThumbUri, msg)
            } else if (!ShareManager.getInstance().getInternalCacheThumbDataFilePath().isNullOrEmpty()
            ) {
                setupThumbData(ShareManager.getInstance().getInternalCacheThumbDataFilePath().toString(), msg)
            }
            msg.title = shareWeChatParam.linkTitle ?: ""
            msg.description = shareWeChatParam.linkSummary ?: ""
            sendWeChatShareRequest(msg, shareWeChatParam.sceneType)
        } else {
            // Falls back to text: checkValid has already rejected the case where text is empty
            // too, so contentText serves as both the body and the description.
            val msg = WXMediaMessage()
            msg.description = shareWeChatParam.contentText ?: ""
            val obj = WXTextObject()
            obj.text = shareWeChatParam.contentText
            msg.mediaObject = obj
            sendWeChatShareRequest(msg, shareWeChatParam.sceneType)
        }
    }
}
