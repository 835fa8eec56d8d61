/*
 * Shares text, an image, a video and a super-group topic to Weibo through the Weibo SDK and
 * reports the outcome to an InternalCallback. checkValid must run first: it rejects a missing app
 * id or empty content, creates and registers the IWBAPI, and stores the API and callback in
 * fields. doShare builds a WeiboMultiMessage from the param and sends it through the stored API.
 * onActivityResult passes the returned Intent to that API, and sendResult delivers the result and
 * clears both fields, which ends the share session.
 */
package com.xd.sdk.sharing.impl.sina

import android.app.Activity
import android.content.Intent
import android.net.Uri

import com.sina.weibo.sdk.api.ImageObject
import com.sina.weibo.sdk.api.SuperGroupObject
import com.sina.weibo.sdk.api.TextObject
import com.sina.weibo.sdk.api.VideoSourceObject
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.common.UiError
import com.sina.weibo.sdk.openapi.IWBAPI
import com.sina.weibo.sdk.openapi.WBAPIFactory
import com.sina.weibo.sdk.share.WbShareCallback
import com.xd.sdk.common.utils.BitmapUtil
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.FileUtils
import com.xd.sdk.sharing.base.AbsShare
import com.xd.sdk.sharing.base.ISharePlatformParam
import com.xd.sdk.sharing.base.ShareResult
import com.xd.sdk.sharing.callback.InternalCallback
import com.xd.sdk.sharing.impl.ShareManager
import com.xd.sdk.sharing.util.ShareInternalUtility

import java.io.File

class WeiboShareImpl : AbsShare() {
    /**
     * Set in checkValid, used by doShare and onActivityResult, and cleared by sendResult, so it is
     * null outside a share session.
     */
    private var weiboApi: IWBAPI? = null
    /**
     * Stored only once checkValid passes; failures inside checkValid are reported to its callback
     * parameter instead.
     */
    private var callback: InternalCallback? = null

    /**
     * Returns a local path only if a file exists there; null or empty input, a missing file or any
     * exception gives null. FileUtils.getMatchedPath is tried on the parsed Uri first, and when it
     * returns null the raw string is used as a plain file path.
     */
    private fun getImageMatchedPath(activity: Activity, imagePath: String?): String? {
        if(imagePath == null || imagePath.isEmpty()) return null
        try {
            var internalPath = FileUtils.getMatchedPath(activity, Uri.parse(imagePath))
            if(internalPath == null) {
                internalPath = imagePath
            }
            val internalFile = File(internalPath)
            if(internalFile.exists()) {
                return internalPath
            }
        } catch (e: Exception) {
            XDLogger.w("Weibo Share getImagePath error : ${e.message}")
        }
        return null
    }

    /**
     * Returns null when the path cannot be resolved to an existing file; otherwise the bitmap from
     * BitmapUtil.compressBitmap is set as the image data and then recycled if it is not already
     * recycled.
     */
    private fun getImageObject(activity: Activity, imagePath: String?): ImageObject? {
        if (imagePath == null || imagePath.isEmpty()) {
            return null
        }

        val internalPath = getImageMatchedPath(activity, imagePath)
        if (internalPath != null) {
            val bitmap = BitmapUtil.compressBitmap(internalPath, 500)
            val imageObject = ImageObject()
            imageObject.setImageData(bitmap)
            if (bitmap != null) {
                val recycle = if (bitmap.isRecycled) null else bitmap
                recycle?.let {
                    it.recycle()
                }
            }

            return imageObject
        }

        return null
    }

    /**
     * Clearing weiboApi here means a later onActivityResult does nothing, so each session reports
     * at most once through this path.
     */
    private fun sendResult(callback: InternalCallback?, result: ShareResult) {
        callback?.onShareResult(result)
        this.weiboApi = null
        this.callback = null
    }

    /**
     * Failure codes: -1 for a missing app id or empty content, -3 when Weibo is not installed. The
     * content check only runs for a WeiboShareParam and passes if any one of image URL, cached
     * image path, video URL or text is non-empty.
     */
    override fun checkValid(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback): Boolean {
        val appId = XDConfigManager.getInstance().xdConfig?.weiBoConfig?.appId
        if(appId.isNullOrEmpty()) {
            sendResult(callback, ShareResult.Failed(-1, "Weibo app_id not found, check XDConfig.json file"))
            return false
        }

        if(shareParam is WeiboShareParam) {
            val imageUrl = shareParam.imageUrl
            val cacheImageDataPath = ShareManager.getInstance().internalCacheImageDataFilePath
            val videoUrl = shareParam.videoUrl
            val text = shareParam.contentText
            if((imageUrl == null || imageUrl.isEmpty()) && (cacheImageDataPath == null || cacheImageDataPath.isEmpty())
                && (videoUrl == null || videoUrl.isEmpty()) && (text == null || text.isEmpty())) {
                sendResult(callback, ShareResult.Failed(-1, "Weibo share param is empty"))
                return false
            }
        }

        val weiboApi: IWBAPI? = WBAPIFactory.createWBAPI(activity)
        this.weiboApi = weiboApi
        weiboApi?.registerApp(activity, AuthInfo(activity, appId, "",""))
        // Comparing with false means a null API from createWBAPI does not fail here; only a
        // reported missing app does.
        if(weiboApi?.isWBAppInstalled == false) {
            sendResult(callback, ShareResult.Failed(-3, "Weibo is not installed"))
            return false
        }

        this.callback = callback
        return true
    }

    /**
     * shareParam must be a WeiboShareParam, or the cast throws.
     */
    override fun doShare(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback) {
        val weiboShareParam = shareParam as WeiboShareParam
        val message = WeiboMultiMessage()

        // Only a null text is skipped; an empty string still adds a TextObject.
        weiboShareParam.contentText?.let {
            val textObject = TextObject()
            textObject.text = it
            message.textObject = textObject
        }

        // The param's imageUrl wins; the ShareManager cached image file is used only when imageUrl
        // is null or empty. If the image cannot be loaded the message goes out without one.
        if(weiboShareParam.imageUrl.isNullOrEmpty()) {
            val cacheImageDataPath = ShareManager.getInstance().internalCacheImageDataFilePath
            if(!cacheImageDataPath.isNullOrEmpty()) {
                val imageObject = getImageObject(activity, ShareManager.getInstance().internalCacheImageDataFilePath)
                if (imageObject != null) {
                    message.imageObject = imageObject
                }
            }
        } else {
            val imageObject = getImageObject(activity, weiboShareParam.imageUrl)
            if(imageObject != null) {
                message.imageObject = imageObject
            }
        }

        var videoPath = ShareInternalUtility.getMediaUri(activity, weiboShareParam.videoUrl)
        videoPath?.let {
            val videoObject = VideoSourceObject()
            videoObject.videoPath = it
            message.videoSourceObject = videoObject
        }

        var groupName = weiboShareParam.superGroupName
        // An empty name counts as none, so section and extras are attached only together with a
        // non-empty name.
        if(groupName.isNullOrEmpty()) {
            groupName = null
        }
        groupName?.let {
            val groupObject = SuperGroupObject()
            groupObject.sgName = it
            groupObject.secName = weiboShareParam.superGroupSection
            groupObject.sgExtParam = weiboShareParam.superGroupExtras
            message.superGroupObject = groupObject
        }

        // If weiboApi is null here, nothing is sent and the callback is never called.
        this.weiboApi?.shareMessage(activity, message, true)
    }

    /**
     * requestCode and resultCode are not checked; the SDK reads the outcome from data. Errors are
     * logged and reported as -4 with the code, message and detail.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        weiboApi?.doResultIntent(data, object : WbShareCallback {
            override fun onCancel() {
                sendResult(callback, ShareResult.Cancel)
            }

            override fun onComplete() {
                sendResult(callback, ShareResult.Success())
            }

            override fun onError(error: UiError?) {
                val errorInfo = "Weibo share failed, errorCode: ${error?.errorCode}, errorMsg: ${error?.errorMessage}, detail: ${error?.errorDetail}"
                XDLogger.e(errorInfo)
                sendResult(callback, ShareResult.Failed(-4, errorInfo))
            }
        })
    }
}
