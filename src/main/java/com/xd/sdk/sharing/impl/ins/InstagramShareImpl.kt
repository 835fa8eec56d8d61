/*
 * Shares one video or image to Instagram through an ACTION_SEND intent that is limited to the
 * Instagram package and wrapped in a chooser. checkValid must run before doShare: it stores the
 * callback that every later result goes through, and it fails early when Instagram is missing or
 * there is no media at all. doShare builds the intent, turns the chosen path into a URI via
 * ShareInternalUtility, and launches it for a result. onActivityResult then maps the returned code
 * to a ShareResult. sendResult delivers each result once and clears the stored callback.
 */
package com.xd.sdk.sharing.impl.ins

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.sharing.base.AbsShare
import com.xd.sdk.sharing.base.ISharePlatformParam
import com.xd.sdk.sharing.base.ShareResult
import com.xd.sdk.sharing.callback.InternalCallback
import com.xd.sdk.sharing.impl.ShareManager
import com.xd.sdk.sharing.util.ShareInternalUtility

class InstagramShareImpl : AbsShare() {
    /**
     * Set by checkValid and cleared by sendResult. doShare and onActivityResult report through
     * this field rather than through their own callback argument, so a result that comes with no
     * prior checkValid goes nowhere.
     */
    private var mInternalCallback: InternalCallback? = null

    companion object {
        private const val REQUEST_CODE = 1001
    }

    private fun createShareIntent(activity: Activity, param: InstagramShareParam): Result<Intent> {
        return createShareToFeedIntent(activity, param)
    }

    private fun createShareToFeedIntent(
        activity: Activity,
        param: InstagramShareParam
    ): Result<Intent> {
        val intent = Intent(Intent.ACTION_SEND)
        val path: String?
        val mediaType: String?
        if (!param.videoUrl.isNullOrEmpty()) {
            path = param.videoUrl
            mediaType = "video/*"
        } else if (!param.imageUrl.isNullOrEmpty()) {
            path = param.imageUrl
            mediaType = "image/*"
        } else {
            path = ShareManager.getInstance().internalCacheImageDataFilePath
            mediaType = "image/*"
        }
        // Reached only when the cached path is also null or empty, since the first two branches
        // need non-empty values.
        if (path.isNullOrEmpty()) {
            return Result.failure(IllegalArgumentException("Share Instagram Failed, Invalid media path"))
        }
        // map runs only on success, so a URI failure passes through unchanged and doShare reports
        // it with code -4 and its message.
        return generateWrapShareUri(activity, path).map { uri ->
            intent.let {
                it.type = mediaType
                it.putExtra(Intent.EXTRA_STREAM, uri)
                // 限定分享界面只展示 Instagram 应用
                it.setPackage("com.instagram.android")
            }

            // 将 Intent 封装为 chooser
            val chooser = Intent.createChooser(intent, "Share to Instagram")
            return@map chooser
        }
    }

    private fun generateWrapShareUri(activity: Activity, mediaPath: String?): Result<Uri> {
        // Any path that getMediaUri turns into a URI succeeds. A null from it, or an empty path,
        // becomes a failure that names the path.
        val wrapUri =
            if (mediaPath.isNullOrEmpty()) null else ShareInternalUtility.getMediaUri(
                activity,
                mediaPath
            )
        return if (wrapUri != null) {
            Result.success(wrapUri)
        } else
            Result.failure(IllegalArgumentException("Invalid media path: $mediaPath"))
    }


    private fun sendResult(result: ShareResult) {
        mInternalCallback?.onShareResult(result)
        // Clearing makes any later result a no-op until checkValid stores a new callback.
        mInternalCallback = null
    }

    override fun checkValid(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ): Boolean {
        mInternalCallback = callback
        // A param of any other type skips both checks and returns true.
        if (shareParam is InstagramShareParam) {
            // 检查渠道安装
            if (!ShareInternalUtility.isAppInstalled(
                    activity,
                    shareParam.platform
                )
            ) {
                sendResult(
                    ShareResult.Failed(
                        -3,
                        "Instagram is not installed"
                    )
                )
                return false
            }
            // 检查是否存在需要分享的内容
            if (shareParam.videoUrl.isNullOrEmpty() && shareParam.imageUrl.isNullOrEmpty() &&
                ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty()
            ) {
                sendResult(
                    ShareResult.Failed(
                        -1,
                        "Instagram share param is empty"
                    )
                )
                return false
            }
        }
        return true
    }

    override fun doShare(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ) {
        createShareIntent(activity, shareParam as InstagramShareParam).onFailure {
            sendResult(ShareResult.Failed(-4, it.message ?: "Unknown error"))
        }.onSuccess { intent ->
            if (activity.packageManager.resolveActivity(intent, 0) != null) {
                // Resolving the chooser first turns a missing handler into -3, instead of an
                // exception from startActivityForResult.
                activity.startActivityForResult(
                    intent,
                    REQUEST_CODE
                )
            } else {
                sendResult(
                    ShareResult.Failed(
                        -3,
                        "Cannot resolve Instagram Share Intent"
                    )
                )
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        XDLogger.i("Share Instagram onActivityResult requestCode: $requestCode, resultCode: $resultCode, data: $data")
        when (requestCode) {
            REQUEST_CODE -> {
                // RESULT_CANCELED maps to Cancel and RESULT_OK to Success. Any other code maps to
                // Failed -4, with the code in the message.
                when (resultCode) {
                    Activity.RESULT_CANCELED -> {
                        sendResult(ShareResult.Cancel)
                    }

                    Activity.RESULT_OK -> {
                        sendResult(ShareResult.Success(false))
                    }

                    else -> {
                        sendResult(
                            ShareResult.Failed(
                                -4,
                                "Instagram share failed: resultCode $resultCode"
                            )
                        )
                    }
                }
            }

            else -> {

            }
        }
    }
}
