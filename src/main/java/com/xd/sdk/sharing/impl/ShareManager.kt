/*
 * Coordinates a share from the caller's request to its final callback. share stores the caller's
 * callback and clears earlier cache files. When image bytes, or WeChat or QQ thumbnail bytes, are
 * given without a URL or URI, it saves them to a cache file before launching ShareActivity;
 * otherwise it launches ShareActivity at once. ShareActivity later reports through
 * handleShareResult, which calls the stored callback, drops it, and deletes the cached files
 * unless a Success asks to keep them. All of this state lives in the single instance, so a new
 * share replaces a pending callback.
 */
package com.xd.sdk.sharing.impl

import android.app.Activity
import android.content.Context

import com.xd.sdk.common.utils.BitmapUtil
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.sharing.base.AbsShare
import com.xd.sdk.sharing.base.AbsShareParam
import com.xd.sdk.sharing.base.ISharePlatformParam
import com.xd.sdk.sharing.base.SharePlatformType
import com.xd.sdk.sharing.base.ShareResult
import com.xd.sdk.sharing.callback.XDGShareCallback
import com.xd.sdk.sharing.impl.douyin.DouYinShareImpl
import com.xd.sdk.sharing.impl.facebook.FacebookShareImpl
import com.xd.sdk.sharing.impl.ins.InstagramShareImpl
import com.xd.sdk.sharing.impl.kwai.KuaiShouShareImpl
import com.xd.sdk.sharing.impl.line.LineShareImpl
import com.xd.sdk.sharing.impl.qq.QQShareImpl
import com.xd.sdk.sharing.impl.qq.QQShareParam
import com.xd.sdk.sharing.impl.sina.WeiboShareImpl
import com.xd.sdk.sharing.impl.taptap.TapTapShareImpl
import com.xd.sdk.sharing.impl.tiktok.TikTokShareImpl
import com.xd.sdk.sharing.impl.twitter.TwitterShareImpl
import com.xd.sdk.sharing.impl.wx.WeChatShareImpl
import com.xd.sdk.sharing.impl.wx.WeChatShareParam
import com.xd.sdk.sharing.impl.xhs.XhsShareImpl

import java.io.File

class ShareManager {

    /**
     * Set by share and cleared by handleShareResult, so each stored callback receives at most one
     * result.
     */
    private var shareCallback: XDGShareCallback? = null

    /**
     * Paths of the cache files written by share; handleShareResult deletes them unless a Success
     * keeps them.
     */
    var internalCacheImageDataFilePath: String? = null
    var internalCacheThumbDataFilePath: String? = null

    /**
     * Read and reset by ShareActivity.onResume, which reports Cancel when the flag is true.
     */
    var shouldCancelShareOnResume: Boolean = false

    /**
     * A path is cleared once delete returns, even if it returned false. If delete throws, the path
     * is kept, so a later call tries again.
     */
    private fun clearInternalCacheImageData() {
        internalCacheImageDataFilePath?.let {
            try {
                val deleteResult = File(it).delete()
                XDLogger.i("clearInternalCacheImageData deleteResult : $deleteResult")
                internalCacheImageDataFilePath = null
            } catch (e: Exception) {
                XDLogger.w("clearInternalCacheImageData error : ${e.message}")
            }
        }
        internalCacheThumbDataFilePath?.let {
            try {
                val deleteResult = File(it).delete()
                XDLogger.i("clearInternalCacheThumbData deleteResult : $deleteResult")
                internalCacheThumbDataFilePath = null
            } catch (e: Exception) {
                XDLogger.w("clearInternalCacheThumbData error : ${e.message}")
            }
        }
    }

    /**
     * Called at the start of each share, before any new cache file is written.
     */
    private fun makeSureSDKCacheFileDeleted(context: Context) {
        BitmapUtil.deleteAllImageDataFiles(context)
    }

    /**
     * With no stored callback the result is dropped, but the callback is still nulled and the
     * files are still deleted. deleteCacheFile becomes false only for a Success that carries
     * false: Success(false) leaves both tracked files in place, while Cancel or Failed always
     * deletes them.
     */
    fun handleShareResult(shareResult: ShareResult) {
        var deleteCacheFile = true
        shareCallback?.let {
            when (shareResult) {
                is ShareResult.Success -> {
                    XDLogger.i("ShareResult.Success")
                    it.onSuccess()
                    deleteCacheFile = shareResult.deleteCacheFile
                }

                is ShareResult.Cancel -> {
                    XDLogger.i("ShareResult.Cancel")
                    it.onCancel()
                }

                is ShareResult.Failed -> {
                    XDLogger.i("ShareResult.Failed(code=${shareResult.code}, message='${shareResult.message}')")
                    it.onFailed(shareResult.code, shareResult.message)
                }

            }
        }
        // Cleared so that a repeated result cannot reach this caller a second time.
        shareCallback = null
        if (deleteCacheFile) {
            clearInternalCacheImageData()
        }
    }

    fun share(activity: Activity?, shareParam: ISharePlatformParam, shareCallback: XDGShareCallback?) {
        // A null activity fails at once with code -1 and leaves the stored callback and the cache
        // untouched.
        if (activity == null) {
            XDLogger.w("share error : activity is null")
            shareCallback?.onFailed(-1, "share param: activity can't be null")
        } else {
            this.shareCallback = shareCallback
            makeSureSDKCacheFileDeleted(activity)
            // A param of any other type launches nothing and reports nothing; its callback stays
            // stored.
            if (shareParam !is AbsShareParam<*, *>) {
                return
            }
            val imageUrl = shareParam.imageUrl
            val imageData = shareParam.imageData
            // 优先处理图片数据, 保存到本地后分享
            if ((imageUrl.isNullOrEmpty()) && imageData != null && imageData.isNotEmpty()) {
                // A null or empty path fails the share with code -1, and the save error's message
                // is included when there is one.
                BitmapUtil.saveImageDataInCache(activity, imageData) { filePath, error ->
                    if (error != null) {
                        XDLogger.w("shareByImageData error : ${error.message}")
                    }
                    if (filePath.isNullOrEmpty()) {
                        handleShareResult(
                            ShareResult.Failed(
                                -1,
                                "image data save failed: ${error?.message ?: "unknown error"}"
                            )
                        )
                    } else {
                        // Recorded so that handleShareResult can delete the file after the share.
                        internalCacheImageDataFilePath = filePath
                        ShareActivity.launchActivity(activity, shareParam)
                    }
                }
                // Returning here skips the WeChat and QQ thumbnail branches, so thumbnail bytes
                // are not saved when image bytes were.
                return
            }

            when (shareParam) {
                is WeChatShareParam -> {
                    val linkThumbUri = shareParam.linkThumbUri
                    val linkThumbData = shareParam.linkThumbData
                    // 图片数据, 保存到本地后分享
                    if ((linkThumbUri.isNullOrEmpty()) && linkThumbData != null && linkThumbData.isNotEmpty()) {
                        // The share launches whether or not the save succeeded, and filePath may
                        // be null when it is stored.
                        BitmapUtil.saveImageDataInCache(activity, linkThumbData) { filePath, error ->
                            if (error != null) {
                                XDLogger.w("share WeChat by linkThumbData error : ${error.message}")
                            }
                            internalCacheThumbDataFilePath = filePath
                            ShareActivity.launchActivity(activity, shareParam)
                        }
                        return
                    }
                }

                is QQShareParam -> {
                    val linkThumbUri = shareParam.linkThumbUri
                    val linkThumbData = shareParam.linkThumbData
                    // 图片数据, 保存到本地后分享
                    if ((linkThumbUri.isNullOrEmpty()) && linkThumbData != null && linkThumbData.isNotEmpty()) {
                        // Same flow as the WeChat branch: the share launches even when the
                        // thumbnail save failed.
                        BitmapUtil.saveImageDataInCache(activity, linkThumbData) { filePath, error ->
                            if (error != null) {
                                XDLogger.w("share QQ by linkThumbData error : ${error.message}")
                            }
                            internalCacheThumbDataFilePath = filePath
                            ShareActivity.launchActivity(activity, shareParam)
                        }
                        return
                    }
                }
            }

            // Reached when no bytes needed saving first.
            ShareActivity.launchActivity(activity, shareParam)
        }
    }

    companion object {

        /**
         * Created on the first getInstance call, with synchronized initialization.
         */
        @get:JvmName("lazyInstance") private val instance: ShareManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            ShareManager()
        }

        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        fun getShareImpl(platform: SharePlatformType): AbsShare {
            return when (platform) {
                SharePlatformType.XHS -> XhsShareImpl()
                SharePlatformType.DouYin -> DouYinShareImpl()
                SharePlatformType.QQ -> QQShareImpl()
                SharePlatformType.WeChat -> WeChatShareImpl()
                SharePlatformType.Weibo -> WeiboShareImpl()
                SharePlatformType.Facebook -> FacebookShareImpl()
                SharePlatformType.Twitter -> TwitterShareImpl()
                SharePlatformType.Line -> LineShareImpl()
                SharePlatformType.TapTap -> TapTapShareImpl()
                SharePlatformType.TikTok -> TikTokShareImpl()
                SharePlatformType.Instagram -> InstagramShareImpl()
                SharePlatformType.KuaiShou -> KuaiShouShareImpl()
            }
        }
    }
}
