/*
 * Shares to TapTap through TapTapShareBuilder, reporting every outcome to the callback as a
 * ShareResult. checkValid rejects a parameter with no app ID, or one with no image, cached image,
 * title or text. doShare collects at most one footer image, fills the builder and maps the integer
 * returned by share onto a result. Both methods read the cached image path from ShareManager, and
 * a caller-supplied imageUrl always takes precedence over it. The result is reported directly from
 * doShare, so nothing waits for an activity result.
 */
package com.xd.sharing.mix.impl.taptap

import android.app.Activity
import android.content.Intent
import android.net.Uri

import com.taptapshare.TapTapShareBuilder
import com.xd.sharing.mix.base.AbsShare
import com.xd.sharing.mix.base.ISharePlatformParam
import com.xd.sharing.mix.base.ShareResult
import com.xd.sharing.mix.callback.InternalCallback
import com.xd.sharing.mix.impl.ShareManager
import com.xd.sharing.mix.util.ShareInternalUtility

class TapTapShareImpl : AbsShare() {
    override fun doShare(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback) {
        // Throws ClassCastException if shareParam is not a TapTapShareParam.
        val realShareParam = shareParam as TapTapShareParam
        val imagePathList = ArrayList<Uri>(1)
        // The cached file path is used only when imageUrl is null or empty. If getMediaUri returns
        // null, the list stays empty and the share goes ahead without an image.
        if (!realShareParam.imageUrl.isNullOrEmpty()) {
            val imageUri = ShareInternalUtility.getMediaUri(activity, realShareParam.imageUrl)
            if (imageUri != null) {
                imagePathList.add(imageUri)
            }
        } else if (!ShareManager.instance.internalCacheImageDataFilePath.isNullOrEmpty()) {
            val imageUri = ShareInternalUtility.getMediaUri(activity, ShareManager.instance.internalCacheImageDataFilePath!!)
            if (imageUri != null) {
                imagePathList.add(imageUri)
            }
        }

        val builder = TapTapShareBuilder()
        // Null fields become empty strings, so the builder always receives non-null values.
        builder.addTitle(realShareParam.title ?: "")
            .addContents(realShareParam.contentText ?: "")
            .addHashtagIds(realShareParam.hashtagIds ?: "")
            .addAppId(realShareParam.appId ?: "")
            .addGroupLabelId(realShareParam.groupLabelId ?: "")
            .addFooterImageUrls(imagePathList)

        // Unlike the fields above, failUrl is added only when it is set.
        if (!realShareParam.failUrl.isNullOrEmpty()) {
            builder.addFailUrl(realShareParam.failUrl!!)
        }

        // 0 maps to Success, -1 maps to Failed(-3), and -2 or any other value maps to Failed(-4)
        // with a different message.
        when (builder.build().share(activity)) {
            0 -> {
                callback.onShareResult(ShareResult.Success(false))
            }
            -1 -> {
                callback.onShareResult(ShareResult.Failed(-3, "TapTap is not installed"))
            }
            -2 -> {
                callback.onShareResult(ShareResult.Failed(-4, "TapTap version outdated"))
            }
            else -> {
                callback.onShareResult(ShareResult.Failed(-4, "TapTap share failed"))
            }
        }
    }

    /**
     * Forwards the result only when a callback is given; this class keeps no callback state to
     * clear.
     */
    private fun sendResult(callback: InternalCallback?, result: ShareResult) {
        callback?.onShareResult(result)
    }

    /**
     * Returns true for any parameter that is not a TapTapShareParam. Otherwise it fails with -1
     * when appId is missing, or when imageUrl, the cached image path, title and contentText are
     * all null or empty. A parameter carrying only hashtags or a group label is therefore
     * rejected.
     */
    override fun checkValid(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback): Boolean {
        if (shareParam is TapTapShareParam) {
            if (shareParam.appId.isNullOrEmpty()) {
                sendResult(callback, ShareResult.Failed(-1, "TapTap app id not set"))
                return false
            }
            if (shareParam.imageUrl.isNullOrEmpty()
                    && ShareManager.instance.internalCacheImageDataFilePath.isNullOrEmpty()
                    && shareParam.title.isNullOrEmpty()
                    && shareParam.contentText.isNullOrEmpty()) {
                sendResult(callback, ShareResult.Failed(-1, "TapTap share param is empty"))
                return false
            }
        }
        return true
    }

    /**
     * Nothing arrives here to handle, because doShare reports its result synchronously.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }
}
