/*
 * Shares images, videos, links or text to a QQ session or to QZone through the Tencent SDK, and
 * passes the SDK's listener events on to an InternalCallback. checkValid must run first: it checks
 * the configured app id and the param's content, creates the Tencent instance and builds the
 * listener that holds the callback. doShare then picks a session or QZone by sceneType and builds
 * a Bundle for the first payload present. onActivityResult hands the returned data to the SDK
 * along with that listener. Each final event goes through sendResult, which drops the instance and
 * listener, so a later share must pass checkValid again.
 */
package com.xd.sharing.mix.impl.qq

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle

import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.xd.intl.common.utils.FileUtils
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.sharing.mix.base.AbsShare
import com.xd.sharing.mix.base.ISharePlatformParam
import com.xd.sharing.mix.base.ShareResult
import com.xd.sharing.mix.callback.InternalCallback
import com.xd.sharing.mix.impl.ShareManager

import java.io.File

class QQShareImpl : AbsShare() {

    /**
     * Both fields are set by checkValid and cleared by sendResult. While they are null, the ?. SDK
     * calls below do nothing and no result is sent.
     */
    private var tencentInstance: Tencent? = null
    private var qqShareListener: IUiListener? = null

    /**
     * Resolves a thumbnail string to a local path, using FileUtils' matched path for the parsed
     * Uri or else the string itself. The path is returned only if that file exists; the result is
     * null on empty input, a missing file or any exception.
     */
    private fun getImageMatchedPath(activity: Activity, imageUrl: String?): String? {
        if (imageUrl.isNullOrEmpty()) {
            return null
        }
        try {
            val uri = Uri.parse(imageUrl)
            val realPath = FileUtils.getMatchedPath(activity, uri) ?: imageUrl
            val file = File(realPath)
            if (file.exists()) {
                return realPath
            }
        } catch (e: Exception) {
            XDLogger.w("Weibo Share getImagePath error : ${e.message}")
        }
        return null
    }

    /**
     * After this, onActivityResult passes a null listener until checkValid runs again.
     */
    private fun sendResult(callback: InternalCallback, result: ShareResult) {
        callback.onShareResult(result)
        tencentInstance = null
        qqShareListener = null
    }

    private fun share2QQ(activity: Activity, qqShareParam: QQShareParam, callback: InternalCallback) {
        // In a session the priority order is imageUrl, then the cached image file, then linkUrl. A
        // param with only contentText or only videoUrl passes checkValid but reaches the else
        // branch here and fails with -4.
        when {
            !qqShareParam.imageUrl.isNullOrEmpty() -> {
                val params = Bundle().apply {
                    putInt("req_type", 5)
                    putString("imageLocalUrl", qqShareParam.imageUrl)
                }
                // imageUrl is passed as given, whereas the link thumbnail is resolved through
                // getImageMatchedPath.
                this.tencentInstance?.shareToQQ(activity, params, qqShareListener)
            }
            !ShareManager.getInstance().getInternalCacheImageDataFilePath().isNullOrEmpty() -> {
                val params = Bundle().apply {
                    putInt("req_type", 5)
                    putString("imageLocalUrl", ShareManager.getInstance().getInternalCacheImageDataFilePath())
                }
                this.tencentInstance?.shareToQQ(activity, params, qqShareListener)
            }
            !qqShareParam.linkUrl.isNullOrEmpty() -> {
                val params = Bundle().apply {
                    putInt("req_type", 1)
                    putString("targetUrl", qqShareParam.linkUrl)
                    putString("title", qqShareParam.linkTitle)
                    putString("summary", qqShareParam.linkSummary)
                    // A linkThumbUri that does not resolve to an existing file adds no image and
                    // does not fall back to the cached thumbnail.
                    if (!qqShareParam.linkThumbUri.isNullOrEmpty()) {
                        getImageMatchedPath(activity, qqShareParam.linkThumbUri)?.let {
                            putString("imageUrl", it)
                        }
                    } else if (!ShareManager.getInstance().getInternalCacheThumbDataFilePath().isNullOrEmpty()) {
                        putString("imageUrl", ShareManager.getInstance().getInternalCacheThumbDataFilePath())
                    }
                }
                this.tencentInstance?.shareToQQ(activity, params, qqShareListener)
            }
            else -> {
                this.sendResult(callback, ShareResult.Failed(-4, "QQ Session only supports 'link sharing' or 'image sharing'"))
            }
        }
    }

    /**
     * For QZone the priority order is imageUrl, cached image, videoUrl, linkUrl and finally text
     * only, so when the instance is set every param starts an SDK call. No callback is passed in,
     * so results come back only through the listener.
     */
    private fun share2QZone(activity: Activity, qqShareParam: QQShareParam) {
        when {
            !qqShareParam.imageUrl.isNullOrEmpty() -> {
                val params = Bundle().apply {
                    putInt("req_type", 3)
                    putString("summary", qqShareParam.contentText)
                    // Images and link thumbnails go to QZone as a one-item list under imageUrl,
                    // while the session share puts a single string there.
                    putStringArrayList("imageUrl", arrayListOf(qqShareParam.imageUrl))
                }
                this.tencentInstance?.publishToQzone(activity, params, qqShareListener)
            }
            !ShareManager.getInstance().getInternalCacheImageDataFilePath().isNullOrEmpty() -> {
                val params = Bundle().apply {
                    putInt("req_type", 3)
                    putString("summary", qqShareParam.contentText)
                    putStringArrayList("imageUrl", arrayListOf(ShareManager.getInstance().getInternalCacheImageDataFilePath()))
                }
                this.tencentInstance?.publishToQzone(activity, params, qqShareListener)
            }
            !qqShareParam.videoUrl.isNullOrEmpty() -> {
                val params = Bundle().apply {
                    putInt("req_type", 4)
                    putString("videoPath", qqShareParam.videoUrl)
                }
                this.tencentInstance?.publishToQzone(activity, params, qqShareListener)
            }
            !qqShareParam.linkUrl.isNullOrEmpty() -> {
                val params = Bundle().apply {
                    putInt("req_type", 1)
                    putString("targetUrl", qqShareParam.linkUrl)
                    putString("title", qqShareParam.linkTitle)
                    putString("summary", qqShareParam.linkSummary)
                    if (!qqShareParam.linkThumbUri.isNullOrEmpty()) {
                        getImageMatchedPath(activity, qqShareParam.linkThumbUri)?.let {
                            putStringArrayList("imageUrl", arrayListOf(it))
                        }
                    } else if (!ShareManager.getInstance().getInternalCacheThumbDataFilePath().isNullOrEmpty()) {
                        putStringArrayList("imageUrl", arrayListOf(ShareManager.getInstance().getInternalCacheThumbDataFilePath()))
                    }
                }
                // Links use shareToQzone, while every other branch here uses publishToQzone.
                this.tencentInstance?.shareToQzone(activity, params, qqShareListener)
            }
            else -> {
                val params = Bundle().apply {
                    putInt("req_type", 3)
                    putString("summary", qqShareParam.contentText)
                }
                this.tencentInstance?.publishToQzone(activity, params, qqShareListener)
            }
        }
    }

    override fun checkValid(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback): Boolean {
        // A null config, a null QQ config or an empty id fails with -1 before any other check.
        val qqAppId = XDConfigManager.getInstance().getXdConfig()?.qqConfig?.appId
        if (qqAppId.isNullOrEmpty()) {
            callback.onShareResult(ShareResult.Failed(-1, "QQ app_id not found, check XDConfig.json file"))
            return false
        }
        if (shareParam is QQShareParam) {
            // The param is rejected only when all five sources are empty, so videoUrl alone or
            // contentText alone passes.
            if (shareParam.imageUrl.isNullOrEmpty() &&
                ShareManager.getInstance().getInternalCacheImageDataFilePath().isNullOrEmpty() &&
                shareParam.videoUrl.isNullOrEmpty() &&
                shareParam.linkUrl.isNullOrEmpty() &&
                shareParam.contentText.isNullOrEmpty()) {

                callback.onShareResult(ShareResult.Failed(-1, "QQ share param is empty"))
                return false
            }
            // A link needs a title: a set linkUrl with an empty linkTitle fails with -1.
            if (!shareParam.linkUrl.isNullOrEmpty() && shareParam.linkTitle.isNullOrEmpty()) {
                callback.onShareResult(ShareResult.Failed(-1, "QQ link title is empty"))
                return false
            }
        }
        // From Android 10 on, the SDK is given this app's FileProvider authority
        this.tencentInstance = if (Build.VERSION.SDK_INT >= 29) {
            Tencent.createInstance(qqAppId, activity.applicationContext, "${activity.packageName}.fileprovider")
        } else {
            Tencent.createInstance(qqAppId, activity.applicationContext)
        }
        Tencent.resetQQAppInfoCache()
        // The check passes when the SDK reports true and also when the instance is null, since
        // null != false.
        if (this.tencentInstance?.isQQInstalled(activity) != false) {
            // The listener keeps this call's callback. onWarning only logs and sends no result, so
            // the share stays open.
            this.qqShareListener = object : IUiListener {
                override fun onCancel() {
                    XDLogger.i("ShareType: QQ, share cancel")
                    this@QQShareImpl.sendResult(callback, ShareResult.Cancel)
                }

                override fun onComplete(p0: Any?) {
                    XDLogger.i("ShareType: QQ, share success: $p0")
                    this@QQShareImpl.sendResult(callback, ShareResult.Success())
                }

                override fun onError(uiError: UiError?) {
                    XDLogger.e("ShareType: QQ, share failed: ${uiError?.errorCode}, msg: ${uiError?.errorMessage}")
                    this@QQShareImpl.sendResult(callback, ShareResult.Failed(-4, "QQ share failed, code: ${uiError?.errorCode}, msg: ${uiError?.errorMessage}"))
                }

                override fun onWarning(p0: Int) {
                    XDLogger.i("ShareType: QQ, share warning code: $p0")
                }
            }
            return true
        } else {
            // This failure calls the callback directly and leaves the newly created instance set.
            callback.onShareResult(ShareResult.Failed(-3, "QQ is not installed"))
            return false
        }
    }

    override fun doShare(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback) {
        // A param of another type throws here, because doShare has no catch.
        val qqShareParam = shareParam as QQShareParam
        // Scene 0 is a QQ session, any other scene goes to QZone
        if (qqShareParam.sceneType == 0) {
            this.share2QQ(activity, qqShareParam, callback)
        } else {
            this.share2QZone(activity, qqShareParam)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every request code and result is forwarded together with the current listener, whose
        // callbacks end in sendResult.
        Tencent.onActivityResultData(requestCode, resultCode, data, this.qqShareListener)
    }
}
