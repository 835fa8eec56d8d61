/*
 * Shares images, video and text to Douyin through its open API and reports the outcome to an
 * InternalCallback. checkValid must run before doShare: it sets up the Douyin API from XDConfig
 * when needed, rejects empty media or a missing app, stores the API in openApi and registers a
 * receiver on the channel that DouYinEntryActivity broadcasts to. doShare builds and sends the
 * request, and the result arrives later through that receiver. Every outcome goes through
 * sendResult, which cancels pending delayed work, calls the callback, tears down the channel and
 * clears ShareManager's shouldCancelShareOnResume flag.
 */
package com.xd.sdk.sharing.impl.douyin

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.bytedance.sdk.open.aweme.base.IMediaObject
import com.bytedance.sdk.open.aweme.base.ImageObject
import com.bytedance.sdk.open.aweme.base.MediaContent
import com.bytedance.sdk.open.aweme.base.MixObject
import com.bytedance.sdk.open.aweme.base.ShareParam
import com.bytedance.sdk.open.aweme.base.TitleObject
import com.bytedance.sdk.open.aweme.base.VideoObject
import com.bytedance.sdk.open.aweme.share.Share
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.bytedance.sdk.open.douyin.DouYinOpenConfig
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager
import com.xd.sdk.sharing.base.AbsShare
import com.xd.sdk.sharing.base.ISharePlatformParam
import com.xd.sdk.sharing.base.ShareResult
import com.xd.sdk.sharing.callback.InternalCallback
import com.xd.sdk.sharing.impl.ShareManager
import com.xd.sdk.sharing.util.ShareInternalUtility

internal class DouYinShareImpl : AbsShare() {

    /**
     * Main-thread handler used only for the delayed flag post in doShare; sendResult removes all
     * of its pending messages.
     */
    private val mHandler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

    /**
     * Set in checkValid and read by getShareMediaContent and doShare, so both depend on checkValid
     * having run first.
     */
    private var openApi: DouYinOpenApi? = null

    override fun checkValid(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ): Boolean {

        // Setup runs only while the factory has no config; after a successful init this block is
        // skipped.
        if (DouYinOpenApiFactory.getConfig() == null) {
            val app_id = XDConfigManager.getInstance().xdConfig?.douYinConfig?.appId
            if (app_id.isNullOrEmpty()) {
                sendResult(
                    callback, ShareResult.Failed(
                        -1,
                        "DouYin app_id not found, check XDConfig.json file"
                    )
                )
                return false
            } else {
                DouYinOpenApiFactory.init(DouYinOpenConfig(app_id))
                if (EnvHelper.isLogDebuggable()) {
                    DouYinOpenApiFactory.setDebuggable(true)
                }
            }
        }

        if (shareParam is DouYinShareParam) {
            // A DouYinShareParam is rejected only when all three media sources are empty: image
            // URL, the cached image path in ShareManager, and video URL. Text alone does not pass.
            if (shareParam.imageUrl.isNullOrEmpty()
                && ShareManager.getInstance()
                    .internalCacheImageDataFilePath.isNullOrEmpty()
                && shareParam.videoUrl.isNullOrEmpty()
            ) {
                sendResult(
                    callback,
                    ShareResult.Failed(-1, "DouYin share param is empty")
                )
                return false
            }
        }

        openApi = DouYinOpenApiFactory.create(activity)
        // A null openApi is not treated as a missing app; only an explicit false reports code -3.
        if (openApi?.isAppInstalled == false) {
            sendResult(callback, ShareResult.Failed(-3, "DouYin is not installed"))
            return false
        }

        // Broadcast codes map to results: 0 is success, -1 is cancel, and -2 is failure code -4
        // with the sent details. Any other code is ignored and leaves the receiver registered.
        SimpleLocalBroadcastManager.getBroadCastManager(DouYinEntryActivity.DOU_YIN_SHARE_BROADCAST_NAME)
            .registerReceiver { code: Int, args: Map<String, Any?>? ->
                when (code) {
                    0 -> {
                        sendResult(callback, ShareResult.Success())
                    }
                    -1 -> {
                        sendResult(callback, ShareResult.Cancel)
                    }
                    -2 -> {
                        sendResult(
                            callback,
                            ShareResult.Failed(
                                -4,
                                "DouYin share failed, code: ${args?.get("errorCode")}, msg: ${args?.get("errorMsg")}, extras: ${args?.get("extras")}"
                            )
                        )
                    }
                }
            }
        return true
    }

    /**
     * Pending handler posts are removed before the flag is cleared at the end, so the delayed post
     * from doShare cannot set shouldCancelShareOnResume back to true after a result.
     */
    private fun sendResult(callback: InternalCallback, result: ShareResult) {
        // 收到抖音回调时，移除延迟回调
        mHandler.removeCallbacksAndMessages(null)
        // 返回结果
        callback.onShareResult(result)
        // 取消注册
        SimpleLocalBroadcastManager.getBroadCastManager(DouYinEntryActivity.DOU_YIN_SHARE_BROADCAST_NAME)
            .unRegisterReceiver()
        // 移除监听器
        SimpleLocalBroadcastManager.removeBroadCastManager(DouYinEntryActivity.DOU_YIN_SHARE_BROADCAST_NAME)
        // 设置当前不用等待
        ShareManager.getInstance().shouldCancelShareOnResume = false
    }


    /**
     * Converts a path to a URI through ShareInternalUtility and grants read access on it to two
     * fixed package names. When no URI comes back, the original path is returned unchanged, which
     * can be null or empty.
     */
    private fun getMediaUriString(activity: Activity, mediaPath: String?): String? {

        return ShareInternalUtility.getMediaUri(activity, mediaPath) { shareUri ->
            activity.grantUriPermission(
                "com.ss.android.ugc.aweme",
                shareUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
            activity.grantUriPermission(
                "com.ss.android.ugc.aweme.lite",
                shareUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        }?.toString() ?: mediaPath
    }

    private fun getShareMediaContent(activity: Activity, shareParam: DouYinShareParam): IMediaObject? {
        // With mixed-share support, one MixObject holds at most two entries: one image (the
        // explicit URL, else the cached file) and then the video. For example, an empty imageUrl,
        // a set cache path and a set videoUrl give [cache URI, video URI].
        if (openApi?.isAppSupportMixShare == true) {
            val mixObject = MixObject()
            val mediaPaths = ArrayList<String>(2)

            if (!shareParam.imageUrl.isNullOrEmpty()) {
                getMediaUriString(activity, shareParam.imageUrl)?.also(mediaPaths::add)

            } else {
                // takeIf drops an empty result, such as an empty cached path that
                // getMediaUriString returned as it was.
                getMediaUriString(activity, ShareManager.getInstance().internalCacheImageDataFilePath)
                    ?.takeIf(String::isNotEmpty)?.also(mediaPaths::add)
            }
            getMediaUriString(activity, shareParam.videoUrl)?.also(mediaPaths::add)
            mixObject.mMediaPaths = mediaPaths
            return mixObject
        } else {
            // Without mixed support only one media kind is sent, in priority video, explicit
            // image, cached image; only the cached path goes through getMediaUriString.
            when {
                !shareParam.videoUrl.isNullOrEmpty() -> {
                    val videoObject = VideoObject()
                    videoObject.mVideoPaths = arrayListOf(shareParam.videoUrl)
                    return videoObject
                }
                !shareParam.imageUrl.isNullOrEmpty() -> {
                    val imageObject = ImageObject()
                    imageObject.mImagePaths = arrayListOf(shareParam.imageUrl)
                    return imageObject
                }
                !ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty() -> {
                    val imageObject = ImageObject()
                    val tmpPath =
                        getMediaUriString(activity, ShareManager.getInstance().internalCacheImageDataFilePath)
                    imageObject.mImagePaths = if (null == tmpPath) null else arrayListOf(tmpPath)
                    return imageObject
                }
                else -> {
                    // Reached only when every media source is empty, which checkValid already
                    // rejects for a DouYinShareParam.
                    return null
                }
            }
        }
    }

    override fun doShare(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback) {
        // Relies on checkValid having accepted a DouYinShareParam; the cast throws for any other
        // type.
        shareParam as DouYinShareParam

        val request = Share.Request()
        val mediaContent = MediaContent()

        mediaContent.mMediaObject = getShareMediaContent(activity, shareParam)

        request.mMediaContent = mediaContent
        // 设置分享完成后，通过自定义入口回调分享结果
        request.callerLocalEntry = DouYinEntryActivity::class.java.canonicalName
        // 文字分享
        if (!shareParam.contentText.isNullOrEmpty()) {
            // Non-empty text turns on newShare and is sent as the title; with empty text the
            // request carries only media.
            request.newShare = true
            val requestShareParam = ShareParam()
            val titleObject = TitleObject()
            titleObject.title = shareParam.contentText
            requestShareParam.titleObject = titleObject
            request.shareParam = requestShareParam
        }

        // A share call that returns false fails at once. Otherwise the flag is raised after 200
        // ms, and sendResult removes that post if a result arrives first.
        if (null != openApi && !openApi!!.share(request)) {
            sendResult(callback, ShareResult.Failed(-4, "DouYin share failed, code: -4, msg: DouYin internal error"))
        } else {
            mHandler.postDelayed({
                ShareManager.getInstance().shouldCancelShareOnResume = true
            }, 200)
        }
    }

    /**
     * Results come through the broadcast receiver registered in checkValid, not through this
     * method.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
}
