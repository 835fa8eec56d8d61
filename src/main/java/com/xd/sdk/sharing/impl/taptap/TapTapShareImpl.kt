/*
 * Shares to TapTap through TapSDKWrapper after checking that the parameters can produce a post.
 * checkValid needs an app id, plus either an image source or some text. The image source is the
 * param's imageUrl or the cached image file path held by ShareManager. doShare turns the chosen
 * image into a media URI and packs it with the text fields into ShareOptions. It then maps the
 * code returned by TapSDKWrapper.share to a ShareResult, which goes back through the
 * InternalCallback.
 */
package com.xd.sdk.sharing.impl.taptap

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.xd.sdk.sharing.base.AbsShare
import com.xd.sdk.sharing.base.ISharePlatformParam
import com.xd.sdk.sharing.base.ShareResult
import com.xd.sdk.sharing.callback.InternalCallback
import com.xd.sdk.sharing.impl.ShareManager
import com.xd.sdk.sharing.util.ShareInternalUtility
import com.xd.sdk.taptap.wrapper.TapSDKWrapper
import com.xd.sdk.taptap.wrapper.model.ShareOptions
import com.xd.sdk.taptap.wrapper.model.ShareResultCode

/**
 * @description: TapTap 分享实现
 */
internal class TapTapShareImpl : AbsShare() {

    override fun checkValid(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ): Boolean {
        // Only a TapTapShareParam is checked; any other param type is reported as valid. Each
        // failed check sends Failed(-1, ...) to the callback before returning false.
        if (shareParam is TapTapShareParam) {
            if (shareParam.appId.isNullOrEmpty()) {
                sendResult(
                    callback,
                    ShareResult.Failed(-1, "TapTap app id not set")
                )
                return false
            }
            // The content counts as empty only when there is no image source and both title and
            // contentText are null or empty. For example, a title with no image passes, and an
            // image with no text also passes.
            if (shareParam.imageUrl.isNullOrEmpty() && ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty()) {
                if (shareParam.title.isNullOrEmpty() && shareParam.contentText.isNullOrEmpty()) {
                    sendResult(
                        callback,
                        ShareResult.Failed(
                            -1,
                            "TapTap share param is empty"
                        )
                    )
                    return false
                }
            }
        }
        return true
    }

    override fun doShare(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ) {
        // A param of any other type throws ClassCastException here.
        shareParam as TapTapShareParam
        // The list holds at most one URI. If getMediaUri returns null, the list stays empty and
        // the share goes ahead with text only.
        val uriList = ArrayList<Uri>(1)
        // 优先分享 imageUrl 的图片，未设置时分享内部缓存的图片文件
        if (shareParam.imageUrl.isNullOrEmpty()) {
            if (!ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty()) {
                val uri = ShareInternalUtility.getMediaUri(
                    activity, ShareManager
                        .getInstance().internalCacheImageDataFilePath
                )
                uri?.let {
                    uriList.add(it)
                }
            }
        } else {
            val uri = ShareInternalUtility.getMediaUri(activity, shareParam.imageUrl)
            uri?.let {
                uriList.add(it)
            }
        }

        // Null text fields are sent as empty strings, while failUrl is passed on as is and may be
        // null.
        val options = ShareOptions(
            title = shareParam.title ?: "",
            contents = shareParam.contentText ?: "",
            hashtagIds = shareParam.hashtagIds ?: "",
            groupLabelId = shareParam.groupLabelId ?: "",
            footerImageUrls = uriList,
            failUrl = shareParam.failUrl
        )
        val resultCode = TapSDKWrapper.share(activity, options)
        // The when expression maps each ShareResultCode. NotInstalled gives -3, and Unsupported
        // and Unknown both give -4 with different messages.
        val shareResult: ShareResult = when (resultCode) {
            ShareResultCode.Success -> {
                ShareResult.Success(false)
            }

            ShareResultCode.NotInstalled -> {
                ShareResult.Failed(
                    -3,
                    "TapTap is not installed"
                )
            }

            ShareResultCode.Unsupported -> {
                ShareResult.Failed(
                    -4,
                    "TapTap version outdated"
                )
            }

            ShareResultCode.Unknown -> {
                ShareResult.Failed(
                    -4,
                    "TapTap share failed"
                )
            }
        }
        sendResult(callback, shareResult)
    }


    /**
     * Left empty because the outcome is read from the return value of TapSDKWrapper.share, not
     * from an activity result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    /**
     * With a null callback the result is dropped.
     */
    private fun sendResult(callback: InternalCallback?, result: ShareResult) {
        callback?.onShareResult(result)
    }
}
