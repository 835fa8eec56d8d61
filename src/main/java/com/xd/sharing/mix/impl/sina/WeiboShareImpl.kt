/*
 * Shares text, an image, a video and a Weibo super-group reference through the Weibo SDK and
 * reports the outcome through an InternalCallback. checkValid runs first: it requires an app id
 * from the XD config and some content, creates and registers the IWBAPI, and stores the callback.
 * doShare then assembles a WeiboMultiMessage and hands it to the SDK. onActivityResult passes the
 * returned Intent back to the SDK, whose callback ends in sendResult, which clears the shared
 * callback and API object.
 */
package com.xd.sharing.mix.impl.sina

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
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
import com.xd.intl.common.entities.WeiBoConfig
import com.xd.intl.common.utils.BitmapUtil
import com.xd.intl.common.utils.FileUtils
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.sharing.mix.base.AbsShare
import com.xd.sharing.mix.base.ISharePlatformParam
import com.xd.sharing.mix.base.ShareResult
import com.xd.sharing.mix.callback.InternalCallback
import com.xd.sharing.mix.impl.ShareManager
import com.xd.sharing.mix.util.ShareInternalUtility
import java.io.File

class WeiboShareImpl : AbsShare() {
    /**
     * Both are set in checkValid and cleared by sendResult, so they hold state for one share
     * attempt only.
     */
    private var callback: InternalCallback? = null
    private var weiboApi: IWBAPI? = null

    /**
     * Resolves the string through FileUtils, falls back to the raw string when nothing matches,
     * and returns the path only if a file exists there; empty input, a missing file or an
     * exception gives null, and an exception is also logged as a warning.
     */
    private fun getImageMatchedPath(activity: Activity, imageUrl: String?): String? {
        try {
            if (!imageUrl.isNullOrEmpty()) {
                var realPath = FileUtils.getMatchedPath(activity, Uri.parse(imageUrl))
                realPath = realPath ?: imageUrl

                if (File(realPath).exists()) {
                    return realPath
                }
            }
        } catch (e: Exception) {
            XDLogger.w("Weibo Share getImagePath error : " + e.message)
        }

        return null
    }

    private fun getImageObject(activity: Activity, imagePath: String?): ImageObject? {
        return if (!imagePath.isNullOrEmpty()) {
            val realImagePath = getImageMatchedPath(activity, imagePath)
            if (null != realImagePath) {
                // When compression returns null, the ImageObject is still returned with null data;
                // a live Bitmap is recycled once handed to setImageData.
                val bitmap: Bitmap? = BitmapUtil.compressBitmap(realImagePath, 500)
                val o = ImageObject()
                o.setImageData(bitmap)
                bitmap?.takeIf { !it.isRecycled }?.recycle()
                o
            } else {
                null
            }
        } else {
            null
        }
    }

    /**
     * Clearing weiboApi and the stored callback makes later onActivityResult calls do nothing
     * until checkValid runs again.
     */
    private fun sendResult(callback: InternalCallback?, result: ShareResult) {
        callback?.onShareResult(result)
        weiboApi = null
        this.callback = null
    }

    override fun checkValid(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback): Boolean {
        val xdConfig = XDConfigManager.getInstance().xdConfig
        val xdWeibo: WeiBoConfig? = xdConfig?.weiBoConfig
        val appId = xdWeibo?.appId
        // The content check applies only to a WeiboShareParam: it fails with -1 when the image
        // URL, the cached image path, the video URL and the text are all null or empty, and any
        // one of them is enough.
        if (!appId.isNullOrEmpty()) {
            if (shareParam is WeiboShareParam) {
                val imageUrl = shareParam.imageUrl
                if (imageUrl.isNullOrEmpty()) {
                    if (ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty()) {
                        val videoUrl = shareParam.videoUrl
                        if (videoUrl.isNullOrEmpty()) {
                            val contentText = shareParam.contentText
                            if (contentText.isNullOrEmpty()) {
                                sendResult(callback, ShareResult.Failed(-1, "Weibo share param is empty"))
                                return false
                            }
                        }
                    }
                }
            }
            weiboApi = WBAPIFactory.createWBAPI(activity)?.apply {
                registerApp(activity, AuthInfo(activity, appId, "", ""))
            }
            // A null API object also passes; only a non-null API reporting the app as missing
            // fails with -3.
            if (weiboApi == null || weiboApi?.isWBAppInstalled == true) {
                this.callback = callback
                return true
            } else {
                sendResult(callback, ShareResult.Failed(-3, "Weibo is not installed"))
                return false
            }
        }
        sendResult(callback, ShareResult.Failed(-1, "Weibo app_id not found, check XDConfig.json file"))
        return false
    }

    override fun doShare(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback) {
        val weiboShareParam: WeiboShareParam = shareParam as WeiboShareParam

        val message = WeiboMultiMessage()
        shareParam.contentText?.let {
            val textObj = TextObject()
            textObj.text = it
            message.textObject = textObj
        }

        // An explicit image URL wins, and the ShareManager cached image file is used only when
        // none was given; either is dropped silently if it does not resolve to an existing file.
        if (shareParam.imageUrl.isNullOrEmpty().not()) {
            getImageObject(activity, shareParam.imageUrl)?.let {
                message.imageObject = it
            }
        } else if (ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty()
                .not()) {
            getImageObject(activity, ShareManager.getInstance().internalCacheImageDataFilePath)
                    ?.let {
                        message.imageObject = it
                    }
        }

        // Video is attached only when getMediaUri returns a value for the video URL.
        ShareInternalUtility.getMediaUri(activity, weiboShareParam.videoUrl)
                ?.let {
                    val videoObject = VideoSourceObject()
                    videoObject.videoPath = it
                    message.videoSourceObject = videoObject
                }

        val sgName = weiboShareParam.superGroupName
        // An empty name counts as null, so no super-group object is attached; section and extras
        // are copied even when they are null.
        val superGroupName = if (sgName.isNullOrEmpty().not()) sgName else null
        superGroupName?.let {
            SuperGroupObject().let { superGroupObject ->
                superGroupObject.sgName = superGroupName
                superGroupObject.secName = weiboShareParam.superGroupSection
                superGroupObject.sgExtParam = weiboShareParam.superGroupExtras
                message.superGroupObject = superGroupObject
            }
        }

        // Does nothing if weiboApi is null; otherwise the outcome arrives later through
        // onActivityResult.
        weiboApi?.shareMessage(activity, message, true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Maps the SDK outcome to a ShareResult: Cancel, Success, or Failed with -4 carrying the
        // logged error code, message and detail.
        weiboApi?.doResultIntent(data, object : WbShareCallback {
            override fun onCancel() {
                sendResult(callback, ShareResult.Cancel)
            }

            override fun onComplete() {
                sendResult(callback, ShareResult.Success())
            }

            override fun onError(uiError: UiError?) {
                val errMsg = "Weibo share failed, errorCode: ${uiError?.errorCode}, errorMsg: ${uiError?.errorMessage}, detail: ${uiError?.errorDetail}"
                XDLogger.e(errMsg)
                sendResult(callback, ShareResult.Failed(-4, errMsg))
            }
        })
    }
}
