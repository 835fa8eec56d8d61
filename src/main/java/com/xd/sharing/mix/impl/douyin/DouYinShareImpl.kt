/*
 * Drives a DouYin share in two calls. checkValid sets up the SDK, validates the parameters, checks
 * that the app is installed and registers a broadcast receiver; doShare then builds and sends the
 * Share.Request. The outcome comes back through DouYinEntryActivity's broadcast, which the
 * receiver turns into a ShareResult. Each result path ends in sendResult, which delivers the
 * result and tears the channel down. Media goes out as a MixObject when the SDK reports mix-share
 * support, and otherwise as a single video or image object.
 */
package com.xd.sharing.mix.impl.douyin

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.bytedance.sdk.open.aweme.base.IMediaObject
import com.bytedance.sdk.open.aweme.base.ImageObject
import com.bytedance.sdk.open.aweme.base.MediaContent
import com.bytedance.sdk.open.aweme.base.MixObject
import com.bytedance.sdk.open.aweme.base.TitleObject
import com.bytedance.sdk.open.aweme.base.VideoObject
import com.bytedance.sdk.open.aweme.share.Share
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.bytedance.sdk.open.douyin.DouYinOpenConfig
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.SimpleLocalBroadcastManager
import com.xd.intl.common.utils.XDConfigManager
import com.xd.sharing.mix.base.AbsShare
import com.xd.sharing.mix.base.ISharePlatformParam
import com.xd.sharing.mix.base.ShareResult
import com.xd.sharing.mix.callback.InternalCallback
import com.xd.sharing.mix.impl.ShareManager
import com.xd.sharing.mix.util.ShareInternalUtility

class DouYinShareImpl : AbsShare() {

    /**
     * Created in checkValid and reused by doShare and getShareMediaContent; it stays null until
     * checkValid reaches that step.
     */
    private var openApi: DouYinOpenApi? = null
    /**
     * Main-thread handler used only for the delayed flag set in doShare; sendResult clears it.
     */
    private val mHandler by lazy { Handler(Looper.getMainLooper()) }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 抖音不需要处理此方法, 直接在 DouYinEntryActivity 回调即可
    }

    /**
     * Converts a local path to a URI string through ShareInternalUtility and grants read access on
     * that URI to the two DouYin package names. If no URI comes back, the original path, possibly
     * null, is returned unchanged.
     */
    private fun getMediaUriString(activity: Activity, mediaPath: String?): String? {
        val uri = ShareInternalUtility.getMediaUri(
            activity, mediaPath
        ) { uri ->
            activity.grantUriPermission(
                "com.ss.android.ugc.aweme", uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
            activity.grantUriPermission(
                "com.ss.android.ugc.aweme.lite", uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        }?.toString() ?: mediaPath
        return uri
    }

    private fun getShareMediaContent(
        activity: Activity,
        douYinShareParam: DouYinShareParam
    ): IMediaObject? {
        // When mix share is not reported as supported, including when openApi is null, one object
        // is built with priority video URL, then image URL, then the cached image file. Only the
        // cached file goes through getMediaUriString.
        return if (openApi?.isAppSupportMixShare != true) {
            val videoUrl = douYinShareParam.videoUrl
            if (!videoUrl.isNullOrEmpty()) {
                //发布单个视频
                VideoObject().apply {
                    mVideoPaths = arrayListOf(videoUrl)
                }
            } else {
                val imageUrl = douYinShareParam.imageUrl
                if (!imageUrl.isNullOrEmpty()) {
                    //发布单个图片
                    ImageObject().apply {
                        mImagePaths = arrayListOf(imageUrl)
                    }
                } else {
                    val imageData =
                        ShareManager.getInstance().internalCacheImageDataFilePath
                    // With no video, no image URL and no cached file, the media object is null;
                    // checkValid normally rejects that case first.
                    if (!imageData.isNullOrEmpty()) {
                        ImageObject().apply {
                            mImagePaths =
                                getMediaUriString(activity, ShareManager.getInstance().internalCacheImageDataFilePath)?.let { arrayListOf(it) }
                        }
                    } else null
                }
            }
        } else {
            // *2 防扩容
            MixObject().apply {
                // The image comes first, then the video, and a null from getMediaUriString is
                // skipped, so the list holds zero to two entries. For example, an image URL plus a
                // video URL gives [imageUri, videoUri].
                val mediaPaths = ArrayList<String>(2)
                val imageUrl = douYinShareParam.imageUrl
                if (!imageUrl.isNullOrEmpty()) {
                    getMediaUriString(activity, imageUrl)?.let { mediaPaths.add(it) }
                } else {
                    // The cached image file is used only when no image URL was given.
                    getMediaUriString(activity, ShareManager.getInstance().internalCacheImageDataFilePath)?.run {
                        if(!this.isNullOrEmpty()) {
                            mediaPaths.add(this)
                        }
                    }
                }
                getMediaUriString(activity, douYinShareParam.videoUrl)?.let { mediaPaths.add(it) }
                mMediaPaths = mediaPaths
            }
        }
    }

    private fun sendResult(
        callback: InternalCallback, result: ShareResult
    ) {
        // Cancels a pending flag update from doShare, so it cannot set shouldCancelShareOnResume
        // after this result has been delivered.
        mHandler.removeCallbacksAndMessages(null)
        callback.onShareResult(result)
        // Unregisters and drops the broadcast manager, so the next share starts with a fresh
        // channel and no stale callback.
        SimpleLocalBroadcastManager.getBroadCastManager(DouYinEntryActivity.DOU_YIN_SHARE_BROADCAST_NAME)
            .unRegisterReceiver()
        SimpleLocalBroadcastManager.removeBroadCastManager(DouYinEntryActivity.DOU_YIN_SHARE_BROADCAST_NAME)
        ShareManager.getInstance().shouldCancelShareOnResume = false
    }

    override fun checkValid(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ): Boolean {
        // The SDK is initialised only while getConfig returns null, using the douYinConfig appId
        // from XDConfig; SDK debug mode follows EnvHelper.
        if (DouYinOpenApiFactory.getConfig() == null) {
            val config = XDConfigManager.getInstance().xdConfig
            val appId = config?.douYinConfig?.appId
            if (appId.isNullOrEmpty()) {
                sendResult(
                    callback, ShareResult.Failed(-1, "DouYin app_id not found, check XDConfig.json file")
                )
                return false
            } else {
                DouYinOpenApiFactory.init(DouYinOpenConfig(appId))
                if (EnvHelper.isLogDebuggable()) {
                    DouYinOpenApiFactory.setDebuggable(true)
                }
            }
        }

        // Rejects a DouYinShareParam that has no image URL, no cached image file and no video URL;
        // other param types pass this check.
        if (shareParam is DouYinShareParam
            && shareParam.imageUrl.isNullOrEmpty()
            && ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty()
            && shareParam.videoUrl.isNullOrEmpty()) {
            sendResult(callback, ShareResult.Failed(-1, "DouYin share param is empty"))
            return false
        }

        openApi = DouYinOpenApiFactory.create(activity)
        // A null openApi counts as installed here, because only an explicit false reaches the else
        // branch.
        if (openApi?.isAppInstalled != false) {
            // Registered before doShare runs, this callback maps entry actions 0, -1 and -2 to
            // Success, Cancel and Failed(-4), and ignores any other action.
            SimpleLocalBroadcastManager.getBroadCastManager(
                DouYinEntryActivity.DOU_YIN_SHARE_BROADCAST_NAME
            ).registerReceiver {action, extra ->
                when(action) {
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
                                -4, "DouYin share failed, code: ${extra?.get("errorCode")}, msg: ${extra?.get("errorMsg")}, extras: ${extra?.get("extras")}"
                            )
                        )
                    }
                }
            }
        } else {
            sendResult(callback, ShareResult.Failed(-3, "DouYin is not installed"))
            return false
        }
        return true
    }

    override fun doShare(
        activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback
    ) {
        // Assumes checkValid accepted the param; any other ISharePlatformParam type throws
        // ClassCastException here.
        val param = shareParam as DouYinShareParam
        val request = Share.Request()
        val mediaContent = MediaContent()
        mediaContent.mMediaObject = getShareMediaContent(activity, param)
        request.mMediaContent = mediaContent
        //分享完成回调地址
        request.callerLocalEntry = DouYinEntryActivity::class.java.canonicalName
        // A non-empty contentText switches the request to newShare and carries the text as its
        // title; null or empty text leaves both unset.
        param.contentText?.also {
            if(it.isNotEmpty()) {
                request.newShare = true
                val tempParam = com.bytedance.sdk.open.aweme.base.ShareParam()
                val tempContentTextObject = TitleObject().apply {
                    title = param.contentText
                }
                tempParam.titleObject = tempContentTextObject
                request.shareParam = tempParam
            }
        }
        // Only an explicit false from share is reported at once as Failed(-4); a true result or a
        // null openApi schedules the delayed flag instead.
        if (openApi?.share(request) == false) {
            sendResult(callback, ShareResult.Failed(-4, "DouYin share failed, code: -4, msg: DouYin internal error"))
        } else {
            // After 200 ms the share is marked to be cancelled on resume; sendResult removes this
            // callback if a result arrives first.
            mHandler.postDelayed({
                ShareManager.getInstance().shouldCancelShareOnResume = true
            }, 200L)
        }
    }
}
