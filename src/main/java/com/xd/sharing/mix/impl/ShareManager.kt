/*
 * Keeps the state for one share at a time. share() stores the caller's callback, may first write
 * raw image or thumbnail bytes to a cache file, and then launches ShareActivity, which reports
 * back through handleShareResult. handleShareResult maps the ShareResult onto the stored callback,
 * drops that callback, and deletes the cached files unless a Success asks to keep them. The
 * callback, the cache paths and the cancel-on-resume flag all live on the single lazily created
 * instance, which ShareActivity also uses.
 */
package com.xd.sharing.mix.impl

import android.app.Activity
import android.content.Context

import com.xd.intl.common.utils.BitmapUtil
import com.xd.intl.common.utils.XDLogger
import com.xd.sharing.mix.base.AbsShare
import com.xd.sharing.mix.base.AbsShareParam
import com.xd.sharing.mix.base.ISharePlatformParam
import com.xd.sharing.mix.base.SharePlatformType
import com.xd.sharing.mix.base.ShareResult
import com.xd.sharing.mix.callback.XDGShareCallback
import com.xd.sharing.mix.impl.douyin.DouYinShareImpl
import com.xd.sharing.mix.impl.facebook.FacebookShareImpl
import com.xd.sharing.mix.impl.line.LineShareImpl
import com.xd.sharing.mix.impl.qq.QQShareImpl
import com.xd.sharing.mix.impl.qq.QQShareParam
import com.xd.sharing.mix.impl.sina.WeiboShareImpl
import com.xd.sharing.mix.impl.taptap.TapTapShareImpl
import com.xd.sharing.mix.impl.twitter.TwitterShareImpl
import com.xd.sharing.mix.impl.wx.WeChatShareImpl
import com.xd.sharing.mix.impl.wx.WeChatShareParam
import com.xd.sharing.mix.impl.xhs.XhsShareImpl

import java.io.File

class ShareManager {
    private var shareCallback: XDGShareCallback? = null
    /**
     * ShareActivity.onResume reads and resets this flag. When it is true there, the share is
     * reported as Cancel.
     */
    var shouldCancelShareOnResume = false

    /**
     * Paths of cache files that share() wrote from raw bytes. Each is set back to null once its
     * delete call returns without throwing.
     */
    var internalCacheImageDataFilePath: String? = null
    var internalCacheThumbDataFilePath: String? = null

    companion object {
        @JvmStatic
        val instance: ShareManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ShareManager()
        }

        @JvmStatic
        fun getShareImpl(platform: SharePlatformType): AbsShare = when (platform) {
            SharePlatformType.XHS -> XhsShareImpl()
            SharePlatformType.DouYin -> DouYinShareImpl()
            SharePlatformType.QQ -> QQShareImpl()
            SharePlatformType.WeChat -> WeChatShareImpl()
            SharePlatformType.Weibo -> WeiboShareImpl()
            SharePlatformType.Facebook -> FacebookShareImpl()
            SharePlatformType.Twitter -> TwitterShareImpl()
            SharePlatformType.Line -> LineShareImpl()
            SharePlatformType.TapTap -> TapTapShareImpl()
        }
    }

    /**
     * Deletes both the image file and the thumbnail file. File.delete reports a missing file by
     * returning false, so the path is reset in that case too. Only a thrown exception leaves the
     * path set.
     */
    private fun clearInternalCacheImageData() {
        internalCacheImageDataFilePath?.let {
            try {
                XDLogger.i("clearInternalCacheImageData deleteResult : ${File(it).delete()}")
                internalCacheImageDataFilePath = null
            } catch (e: Exception) {
                XDLogger.w("clearInternalCacheImageData error : ${e.message}")
            }
        }

        internalCacheThumbDataFilePath?.let {
            try {
                XDLogger.i("clearInternalCacheThumbData deleteResult : ${File(it).delete()}")
                internalCacheThumbDataFilePath = null
            } catch (e: Exception) {
                XDLogger.w("clearInternalCacheThumbData error : ${e.message}")
            }
        }
    }

    private fun makeSureSDKCacheFileDeleted(context: Context) {
        BitmapUtil.deleteAllImageDataFiles(context)
    }

    fun handleShareResult(shareResult: ShareResult) {
        // Defaults to true, so Cancel, Failed and a missing callback all clear the cache. Only a
        // Success with deleteCacheFile set to false keeps the files.
        var shouldClearCache = true
        shareCallback?.let { callback ->
            when (shareResult) {
                is ShareResult.Success -> {
                    XDLogger.i("ShareResult.Success")
                    callback.onSuccess()
                    shouldClearCache = shareResult.deleteCacheFile
                }

                ShareResult.Cancel -> {
                    XDLogger.i("ShareResult.Cancel")
                    callback.onCancel()
                }

                is ShareResult.Failed -> {
                    XDLogger.i("ShareResult.Failed(code=${shareResult.code}, message='${shareResult.message}')")
                    callback.onFailed(shareResult.code, shareResult.message)
                }
            }
        }
        // Cleared even when no callback was set, so a later result for the same share reaches no
        // one.
        shareCallback = null
        if (shouldClearCache) {
            clearInternalCacheImageData()
        }
    }

    /**
     * With a null activity only the passed callback is told, with code -1. The stored callback is
     * left as it was.
     */
    fun share(activity: Activity?, shareParam: ISharePlatformParam, callback: XDGShareCallback?) {
        if (activity == null) {
            XDLogger.w("share error : activity is null")
            callback?.onFailed(-1, "share param: activity can't be null")
            return
        }

        shareCallback = callback
        makeSureSDKCacheFileDeleted(activity)
        if (shareParam is AbsShareParam) {
            val shareParamImageUrl = shareParam.imageUrl
            val shareParamImageData = shareParam.imageData
            // Raw bytes are used only when imageUrl is null or empty and imageData holds at least
            // one byte. For example, a 2048-byte image with no URL is saved first, and
            // ShareActivity starts only from the save callback. This branch returns early, so
            // WeChat and QQ thumbnail bytes are not cached in that case.
            if (shareParamImageUrl.isNullOrEmpty() && shareParamImageData != null && shareParamImageData.isNotEmpty()) {
                BitmapUtil.saveImageDataInCache(activity, shareParamImageData) { savedFilePath, err ->
                    err?.let { error ->
                        XDLogger.w("shareByImageData error : ${error.message}")
                    }

                    // A failed save ends the share here as Failed(-1), which also drops the stored
                    // callback. ShareActivity is never started.
                    if (savedFilePath == null || savedFilePath.isEmpty()) {
                        handleShareResult(ShareResult.Failed(-1, "image data save failed: ${err?.message ?: "unknown error"}"))
                        return@saveImageDataInCache
                    }
                    internalCacheImageDataFilePath = savedFilePath
                    ShareActivity.launchActivity(activity, shareParam)
                }
                return
            }

            // WeChat
            if (shareParam is WeChatShareParam) {
                val shareParamLinkThumbUri = shareParam.linkThumbUri
                val shareParamLinkThumbData = shareParam.linkThumbData
                if (shareParamLinkThumbUri.isNullOrEmpty() && shareParamLinkThumbData != null && shareParamLinkThumbData.isNotEmpty()) {
                    BitmapUtil.saveImageDataInCache(activity, shareParamLinkThumbData) { savedFilePath, err ->
                        err?.let { error ->
                            XDLogger.w("share WeChat by linkThumbData error : ${error.message}")
                        }
                        // A failed save does not stop this share. The path may be null, and
                        // ShareActivity is launched anyway.
                        internalCacheThumbDataFilePath = savedFilePath
                        ShareActivity.launchActivity(activity, shareParam)
                    }
                    return
                }
            }

            // QQ
            if (shareParam is QQShareParam) {
                val shareParamLinkThumbUri = shareParam.linkThumbUri
                val shareParamLinkThumbData = shareParam.linkThumbData
                if (shareParamLinkThumbUri.isNullOrEmpty() && shareParamLinkThumbData != null && shareParamLinkThumbData.isNotEmpty()) {
                    BitmapUtil.saveImageDataInCache(activity, shareParamLinkThumbData) { savedFilePath, err ->
                        err?.let { error ->
                            XDLogger.w("share QQ by linkThumbData error : ${error.message}")
                        }
                        // Same handling as the WeChat thumbnail branch, applied to QQShareParam's
                        // fields.
                        internalCacheThumbDataFilePath = savedFilePath
                        ShareActivity.launchActivity(activity, shareParam)
                    }
                    return
                }
            }

            // Reached when no bytes needed saving, so ShareActivity starts at once.
            ShareActivity.launchActivity(activity, shareParam)
        }
    }
}
