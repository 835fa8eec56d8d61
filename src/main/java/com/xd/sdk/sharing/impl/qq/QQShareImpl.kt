/*
 * Shares content to QQ friends or to QZone through the Tencent SDK. checkValid must run before
 * doShare: it checks the config and the params, creates the Tencent instance, checks that QQ is
 * installed and builds a listener tied to the given callback. doShare then chooses the friend or
 * QZone path and fills a request Bundle from the first content found, in a fixed priority order.
 * The SDK result comes back through onActivityResult to the listener. Completion, error and cancel
 * all go through sendResult, which reports the result and clears both fields, so each share needs
 * a fresh checkValid.
 */
package com.xd.sdk.sharing.impl.qq

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.FileUtils
import com.xd.sdk.sharing.base.AbsShare
import com.xd.sdk.sharing.base.ISharePlatformParam
import com.xd.sdk.sharing.base.ShareResult
import com.xd.sdk.sharing.callback.InternalCallback
import com.xd.sdk.sharing.impl.ShareManager
import java.io.File

internal class QQShareImpl : AbsShare() {

    /**
     * Set by checkValid and cleared by sendResult; the share calls use ?., so a share after a
     * result was sent, or without checkValid, makes no SDK call and reports nothing.
     */
    private var tencentInstance: Tencent? = null
    /**
     * Holds the callback given to checkValid; the same object is passed to every share call and to
     * onActivityResult.
     */
    private var qqShareListener: IUiListener? = null

    override fun checkValid(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ): Boolean {
        // A missing qqConfig, a missing appId and an empty appId all fail with -1 before any SDK
        // work.
        val appId = XDConfigManager.getInstance().xdConfig?.qqConfig?.appId
        if (appId.isNullOrEmpty()) {
            callback.onShareResult(ShareResult.Failed(-1, "QQ app_id not found, check XDConfig.json file"))
            return false
        }
        // Content checks apply only to QQShareParam; any other param type goes straight to SDK
        // setup.
        if (shareParam is QQShareParam) {
            // Passes if any one of image URL, cached image file, video, link or text is present,
            // e.g. a param with only contentText set passes here.
            if ((shareParam.imageUrl == null || shareParam.imageUrl.isNullOrEmpty())
                && ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty()
                && (shareParam.videoUrl == null || shareParam.videoUrl.isNullOrEmpty())
                && (shareParam.linkUrl == null || shareParam.linkUrl.isNullOrEmpty())
                && (shareParam.contentText == null || shareParam.contentText.isNullOrEmpty())
            ) {
                callback.onShareResult(ShareResult.Failed(-1, "QQ share param is empty"))
                return false
            }
            // QQ 分享链接时必须要有标题
            if (shareParam.linkUrl != null && shareParam.linkUrl.isNotEmpty() && (shareParam.linkTitle == null || shareParam.linkTitle.isEmpty())) {
                callback.onShareResult(ShareResult.Failed(-1, "QQ link title is empty"))
                return false
            }
        }
        // On Android 10 (Q) and above an authority is added, built by appending .fileprovider to
        // the package name, e.g. com.example.game gives com.example.game.fileprovider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            tencentInstance =
                Tencent.createInstance(appId, activity.applicationContext, activity.packageName + ".fileprovider")
        } else {
            tencentInstance = Tencent.createInstance(appId, activity.applicationContext)
        }
        if (tencentInstance == null) {
            callback.onShareResult(ShareResult.Failed(-4, "QQ create Api Instance failed, please check your config."))
            return false
        }
        Tencent.resetQQAppInfoCache()
        // Only an explicit false fails here; the instance was checked for null just above.
        if (tencentInstance?.isQQInstalled(activity) == false) {
            callback.onShareResult(ShareResult.Failed(-3, "QQ is not installed"))
            return false
        }

        // Rebuilt on every checkValid, so results always go to the callback of the latest call.
        qqShareListener = object : IUiListener {
            override fun onComplete(response: Any?) {
                XDLogger.i("ShareType: QQ, share success: $response")
                sendResult(callback, ShareResult.Success())
            }

            override fun onError(err: UiError?) {
                XDLogger.e("ShareType: QQ, share failed: ${err?.errorCode}, msg: ${err?.errorMessage}")
                sendResult(
                    callback,
                    ShareResult.Failed(
                        -4,
                        "QQ share failed, code: ${err?.errorCode}, msg: ${err?.errorMessage}"
                    )
                )
            }

            override fun onCancel() {
                XDLogger.i("ShareType: QQ, share cancel")
                sendResult(callback, ShareResult.Cancel)
            }

            // Warnings are only logged; no result is sent and the instance and listener stay set.
            override fun onWarning(code: Int) {
                XDLogger.i("ShareType: QQ, share warning code: $code")
            }
        }
        return true
    }

    /**
     * Requires a QQShareParam, since any other type makes the cast throw. Only sceneType SESSION
     * (0) goes to friends; TIMELINE or any other int goes to QZone.
     */
    override fun doShare(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback) {
        val param = shareParam as QQShareParam
        if (param.sceneType == QQShareParam.QQScene.SESSION) {
            // QQ好友不支持图片、音、视频混合分享，只能单独分享
            share2QQ(activity, param, callback)
        } else {
            share2QZone(activity, param)
        }
    }

    /**
     * Priority is imageUrl, then the cached image file, then link. Video and plain text are not
     * used here, so a param with only contentText passes checkValid but ends in the -4 failure
     * below.
     */
    private fun share2QQ(activity: Activity, shareParam: QQShareParam, callback: InternalCallback) {

        if ((shareParam.imageUrl != null && shareParam.imageUrl.isNotEmpty())) {        // 图片
            // QQ好友不支持图片、音、视频混合分享，只能单独分享
            val params = Bundle()
            params.putInt("req_type", 5)
            // If the resolved path is null, because no existing file was found, the raw imageUrl
            // string is sent unchanged.
            val imagePath = getImageMatchedPath(activity, shareParam.imageUrl)
            params.putString(
                "imageLocalUrl",
                imagePath ?: shareParam.imageUrl
            )
            tencentInstance?.shareToQQ(
                activity,
                params,
                qqShareListener
            )
        } else if (!ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty()         // 图片缓存
        ) {
            // QQ好友不支持图片、音、视频混合分享，只能单独分享
            val params = Bundle()
            params.putInt("req_type", 5)
            params.putString(
                "imageLocalUrl",
                ShareManager.getInstance().internalCacheImageDataFilePath
            )
            tencentInstance?.shareToQQ(
                activity,
                params,
                qqShareListener
            )
        } else if (shareParam.linkUrl != null && shareParam.linkUrl.isNotEmpty()) {        // 链接
            // QQ好友不支持分享视频，所以拿掉
            val params = Bundle()
            params.putInt("req_type", 1)
            params.putString("targetUrl", shareParam.linkUrl)
            params.putString("title", shareParam.linkTitle)
            params.putString("summary", shareParam.linkSummary)
            // An explicit linkThumbUri wins; if it resolves to no existing file the thumbnail is
            // left out and the cached thumb file is not tried.
            if (shareParam.linkThumbUri != null && shareParam.linkThumbUri.isNotEmpty()) {
                val imagePath = getImageMatchedPath(activity, shareParam.linkThumbUri)
                if (imagePath != null) {
                    params.putString("imageUrl", imagePath)
                }
            } else if (!ShareManager.getInstance().internalCacheThumbDataFilePath.isNullOrEmpty()
            ) {
                params.putString(
                    "imageUrl",
                    ShareManager.getInstance().internalCacheThumbDataFilePath
                )
            }
            tencentInstance?.shareToQQ(
                activity,
                params,
                qqShareListener
            )
        } else {
            // Reached when neither image nor link is set, e.g. only videoUrl. sendResult also
            // clears the instance and listener.
            sendResult(
                callback,
                ShareResult.Failed(
                    -4,
                    "QQ Session only supports 'link sharing' or 'image sharing'"
                )
            )
        }
    }

    /**
     * Priority is imageUrl, cached image, video, link, then text only. The link branch calls
     * shareToQzone and the others call publishToQzone. No callback is taken, so every outcome
     * comes through the listener.
     */
    private fun share2QZone(activity: Activity, shareParam: QQShareParam) {
        if ((shareParam.imageUrl != null && shareParam.imageUrl.isNotEmpty())) {               // 纯图片
            val params = Bundle()
            params.putInt(
                "req_type",
                3
            )
            params.putString("summary", shareParam.contentText)
            val imagePath = getImageMatchedPath(activity, shareParam.imageUrl)
            // The list always holds a single entry: the resolved path, or the raw imageUrl if none
            // was found.
            params.putStringArrayList(
                "imageUrl",
                ArrayList<String>().apply { add(imagePath ?: shareParam.imageUrl) }
            )
            tencentInstance?.publishToQzone(
                activity,
                params,
                qqShareListener
            )
        } else if (!ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty()         // 纯图片缓存
        ) {
            val params = Bundle()
            params.putInt(
                "req_type",
                3
            )
            params.putString("summary", shareParam.contentText)
            params.putStringArrayList(
                "imageUrl",
                ArrayList<String?>().apply { add(ShareManager.getInstance().internalCacheImageDataFilePath) }
            )
            tencentInstance?.publishToQzone(
                activity,
                params,
                qqShareListener
            )
        } else if (shareParam.videoUrl != null && shareParam.videoUrl.isNotEmpty()) {           // 纯视频
            val params = Bundle()
            params.putInt("req_type", 4)
            // The video path is passed as given and is not resolved or checked through
            // getImageMatchedPath.
            params.putString("videoPath", shareParam.videoUrl)
            tencentInstance?.publishToQzone(
                activity,
                params,
                qqShareListener
            )
        } else if (shareParam.linkUrl != null && shareParam.linkUrl.isNotEmpty()) {           // 分享链接
            val params = Bundle()
            params.putInt(
                "req_type",
                1
            )
            params.putString("targetUrl", shareParam.linkUrl)
            params.putString("title", shareParam.linkTitle)
            params.putString("summary", shareParam.linkSummary)
            // Same thumbnail rule as the friend link branch, but the path is wrapped in a
            // one-element list.
            if (shareParam.linkThumbUri != null && shareParam.linkThumbUri.isNotEmpty()) {
                val imagePath = getImageMatchedPath(activity, shareParam.linkThumbUri)
                if (imagePath != null) {
                    params.putStringArrayList(
                        "imageUrl",
                        ArrayList<String>().apply { add(imagePath) }
                    )
                }
            } else if (!ShareManager.getInstance().internalCacheThumbDataFilePath.isNullOrEmpty()
            ) {
                params.putStringArrayList(
                    "imageUrl",
                    ArrayList<String?>().apply { add(ShareManager.getInstance().internalCacheThumbDataFilePath) }
                )
            }
            tencentInstance?.shareToQzone(
                activity,
                params,
                qqShareListener
            )
        } else {        // 图文
            // After a passing checkValid with a QQShareParam, reaching this branch means
            // contentText is the only content, so the summary is non-empty.
            val params = Bundle()
            params.putInt(
                "req_type",
                3
            )
            params.putString("summary", shareParam.contentText)
            tencentInstance?.publishToQzone(
                activity,
                params,
                qqShareListener
            )
        }
    }

    /**
     * The host activity must forward its results here. After sendResult the listener passed here
     * is null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener)
    }

    /**
     * The callback runs first; clearing the fields afterwards makes each checkValid and doShare
     * pair single use.
     */
    private fun sendResult(callback: InternalCallback, result: ShareResult) {
        callback.onShareResult(result)
        tencentInstance = null
        qqShareListener = null
    }


    /**
     * Returns a path only if it names an existing file. The string is parsed as a Uri, e.g. a
     * content URI, and FileUtils maps it to a real path. If the mapping gives null, the original
     * string is tried as a file path. Null or empty input, a missing file, or any exception
     * (logged as a warning) gives null.
     */
    private fun getImageMatchedPath(activity: Activity, path: String?): String? {
        if (path == null || path.isEmpty()) {
            return null
        }
        return try {
            val uri = Uri.parse(path)
            val realPath = FileUtils.getMatchedPath(activity, uri)
            val fullPath = realPath ?: path
            if (File(fullPath).exists()) {
                return fullPath
            }
            null
        } catch (e: Exception) {
            XDLogger.w("QQ Share getImagePath error : ${e.message}")
            null
        }
    }
}
