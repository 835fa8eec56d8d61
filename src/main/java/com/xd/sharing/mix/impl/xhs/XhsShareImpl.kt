/*
 * Validates and performs a note share through the XHS share SDK, reporting every outcome through
 * the given InternalCallback. checkValid fails fast with a coded ShareResult.Failed when the app
 * id, the media or the installed XHS app is missing, and otherwise registers the app with the SDK
 * and returns true. doShare installs a share callback in the SDK, builds an XhsNote from an
 * XhsShareParam plus the image path cached in ShareManager, and hands it to the SDK. The SDK
 * callback is shared state: doShare sets it before sharing, and each result path clears it again
 * through release.
 */
package com.xd.sharing.mix.impl.xhs

import android.app.Activity
import android.content.Intent
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.sharing.mix.base.AbsShare
import com.xd.sharing.mix.base.ISharePlatformParam
import com.xd.sharing.mix.base.ShareResult
import com.xd.sharing.mix.callback.InternalCallback
import com.xd.sharing.mix.impl.ShareManager
import com.xingin.xhssharesdk.XhsShareSdkTools
import com.xingin.xhssharesdk.callback.XhsShareCallback
import com.xingin.xhssharesdk.callback.XhsShareRegisterCallback
import com.xingin.xhssharesdk.core.XhsShareSdk
import com.xingin.xhssharesdk.model.config.XhsShareGlobalConfig
import com.xingin.xhssharesdk.model.sharedata.XhsImageInfo
import com.xingin.xhssharesdk.model.sharedata.XhsImageResourceBean
import com.xingin.xhssharesdk.model.sharedata.XhsNote
import com.xingin.xhssharesdk.model.sharedata.XhsVideoInfo
import com.xingin.xhssharesdk.model.sharedata.XhsVideoResourceBean

internal class XhsShareImpl : AbsShare() {

    /**
     * The value here is compared with newErrorCode in onError2, so that a user cancel becomes
     * ShareResult.Cancel instead of a failure.
     */
    companion object {
        /**
         * 消息发送已取消（错误状态码为 -20400003）
         */
        private const val ERROR_CODE_SHARE_CANCEL = -20400003
    }

    override fun checkValid(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ): Boolean {
        // 检测APP ID
        val appId = XDConfigManager.getInstance().xdConfig?.xhsConfig?.appId
        // Both a null and an empty app id count as missing, and the failure is reported with code
        // -1.
        if (appId.isNullOrEmpty()) {
            callback.onShareResult(ShareResult.Failed(-1, "XHS app_id not found, check XDConfig.json file"))
            return false
        }
        // 检测分享参数
        if (shareParam is XhsShareParam
            && shareParam.imageUrl.isNullOrEmpty()
            && ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty()
            && shareParam.videoUrl.isNullOrEmpty()
        ) {
            // This fails only when the param is an XhsShareParam and the image url, the cached
            // image file path and the video url are all null or empty. Any other param type passes
            // this check, and title or content alone is not enough.
            callback.onShareResult(ShareResult.Failed(-1, "XHS share param is empty"))
            return false
        }
        // 检测是否安装小红书APP
        if (!XhsShareSdkTools.isXhsInstalled(activity)) {
            // Code -3 is used for this case. It is checked after the config and the param, so
            // those failures are reported first.
            callback.onShareResult(ShareResult.Failed(-3, "XHS is not installed"))
            return false
        }
        // The outcome of registration is only logged. checkValid returns true without waiting for
        // this callback, so a failed registration does not fail validation. The file provider
        // authority is the package name plus ".fileprovider", for example
        // "com.example.app.fileprovider".
        XhsShareSdk.registerApp(activity, appId, XhsShareGlobalConfig()
            .setEnableLog(EnvHelper.isLogDebuggable())
            .setClearCacheWhenShareComplete(true)
            .setFileProviderAuthority("${activity.packageName}.fileprovider"),
            object : XhsShareRegisterCallback {
                override fun onError(errorCode: Int, errorMessage: String?, exception: Exception?) {
                    XDLogger.e("Share XHS register failed, code: $errorCode, msg: $errorMessage, exception: $exception")
                }

                override fun onSuccess() {
                    if (EnvHelper.isLogDebuggable()) {
                        XDLogger.d("Share XHS register success")
                    }
                }
            })
        return true
    }

    override fun doShare(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ) {
        val shareCallback = object : XhsShareCallback {
            // 此回调已过期
            @Suppress("OVERRIDE_DEPRECATION")
            @Deprecated(message = "Deprecated in Java", replaceWith = ReplaceWith(""))
            override fun onError(
                sessionId: String,
                errorCode: Int,
                errorMessage: String,
                cause: Throwable?
            ) {
                // The deprecated callback only releases the callback and reports nothing. Results
                // are delivered through onError2 instead.
                release()
            }

            override fun onError2(
                sessionId: String,
                newErrorCode: Int,
                oldErrorCode: Int,
                errorMsg: String,
                throwable: Throwable?
            ) {
                XDLogger.e("Share XHS onError2 sessionId:$sessionId, newErrorCode:$newErrorCode, oldErrorCode:$oldErrorCode, errorMsg:$errorMsg, throwable:$throwable")
                // Only the new error code is matched against the cancel constant. Any other code
                // becomes a failure with code -4, carrying the SDK code and message.
                if (newErrorCode == ERROR_CODE_SHARE_CANCEL) {
                    callback.onShareResult(ShareResult.Cancel)
                } else {
                    callback.onShareResult(ShareResult.Failed(-4, "XHS share failed, code: $newErrorCode, msg: $errorMsg"))
                }
                // Clearing after reporting means the SDK no longer holds this callback, or the
                // InternalCallback it captured, once the share ends.
                release()
            }

            override fun onSuccess(sessionId: String?) {
                XDLogger.i("Share XHS sessionId:$sessionId success")
                callback.onShareResult(ShareResult.Success())
                release()
            }
        }
        // The callback is set before shareNote so that no result is missed. It replaces any
        // callback that is already set.
        XhsShareSdk.setShareCallback(shareCallback)
        // doShare needs an XhsShareParam, and any other type throws a ClassCastException at this
        // cast.
        val shareInfo = shareParam as XhsShareParam
        val note = XhsNote()
        note.title = shareInfo.title
        note.content = shareInfo.contentText
        // The video is added whenever videoUrl is not null, so a note may carry both video info
        // and image info.
        if (shareInfo.videoUrl != null) {
            note.videoInfo = XhsVideoInfo(
                XhsVideoResourceBean
                    .fromUrl(shareInfo.videoUrl)
            )
        }
        // An explicit imageUrl takes precedence over the cached image path. If both are empty, the
        // note has no image info.
        if (!shareInfo.imageUrl.isNullOrEmpty()) {
            note.imageInfo =
                XhsImageInfo(listOf(XhsImageResourceBean.fromUrl(shareInfo.imageUrl)))
        } else if (!ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty()) {
            note.imageInfo =
                XhsImageInfo(
                    listOf(
                        XhsImageResourceBean.fromUrl(
                            ShareManager.getInstance().internalCacheImageDataFilePath
                        )
                    )
                )
        }
        XhsShareSdk.shareNote(activity, note)
    }
    
    /**
     * Nothing is handled here, because share results arrive through the SDK callback rather than
     * through activity results.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        
    }

    /**
     * Clears the SDK-wide share callback. It is called from every callback branch once a share
     * finishes.
     */
    internal fun release() {
        XhsShareSdk.setShareCallback(null)
    }

}
