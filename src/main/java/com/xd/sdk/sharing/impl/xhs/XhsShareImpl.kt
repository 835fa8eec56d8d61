/*
 * Shares an image and/or video note through the XHS share SDK. checkValid runs first: it reports a
 * failure and returns false when the app id is missing, when an XhsShareParam has no image URL,
 * cached image path or video URL, or when the app is not installed; otherwise it registers the app
 * and returns true. doShare then installs a result callback, builds the note and starts the share.
 * Local media paths are resolved by getMediaMatchedPath, and release() clears the SDK's callback
 * once a result arrives.
 */
package com.xd.sdk.sharing.impl.xhs

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.FileUtils
import com.xd.sdk.sharing.base.AbsShare
import com.xd.sdk.sharing.base.ISharePlatformParam
import com.xd.sdk.sharing.base.ShareResult
import com.xd.sdk.sharing.callback.InternalCallback
import com.xd.sdk.sharing.impl.ShareManager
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
import java.io.File

class XhsShareImpl : AbsShare() {

	override fun checkValid(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback): Boolean {
		// Read from the loaded XD config; a null config or missing XHS section gives null and
		// fails the check below with code -1.
		val appId = XDConfigManager.getInstance().xdConfig?.xhsConfig?.appId
		if (appId.isNullOrEmpty()) {
			callback.onShareResult(ShareResult.Failed(-1, "XHS app_id not found, check XDConfig.json file"))
			return false
		}
		// Only an XhsShareParam gets the content check; the check passes as long as any one of the
		// three sources is non-empty.
		if (shareParam is XhsShareParam) {
			if (shareParam.imageUrl.isNullOrEmpty() && ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty() && shareParam.videoUrl.isNullOrEmpty()) {
				callback.onShareResult(ShareResult.Failed(-1, "XHS share param is empty"))
				return false
			}
		}
		if (!XhsShareSdkTools.isXhsInstalled(activity)) {
			callback.onShareResult(ShareResult.Failed(-3, "XHS is not installed"))
			return false
		}
		// Registration's outcome is only logged; checkValid still returns true, so doShare does
		// not wait on or depend on it.
		XhsShareSdk.registerApp(activity, appId, XhsShareGlobalConfig()
			.setEnableLog(EnvHelper.isLogDebuggable())
			.setClearCacheWhenShareComplete(true)
			.setFileProviderAuthority(activity.packageName + ".fileprovider"),
			object : XhsShareRegisterCallback {
				override fun onSuccess() {
					if (EnvHelper.isLogDebuggable()) {
						XDLogger.d("Share XHS register success")
					}
				}

				override fun onError(errorCode: Int, errorMessage: String?, e: Exception?) {
					XDLogger.e("Share XHS register failed, code: $errorCode, msg: $errorMessage, exception: $e")
				}
			})
		return true
	}

	override fun doShare(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback) {
		// The callback is set before shareNote so the result reaches this call's InternalCallback;
		// each handler that reports a result then calls release().
		XhsShareSdk.setShareCallback(object : XhsShareCallback {
			override fun onError(sessionId: String, errorCode: Int, errorMsg: String, throwable: Throwable?) {
				release()
			}

			override fun onError2(sessionId: String, newErrorCode: Int, oldErrorCode: Int, errorMsg: String, throwable: Throwable?) {
				XDLogger.e("Share XHS onError2 sessionId:${sessionId}, newErrorCode:${newErrorCode}, oldErrorCode:${oldErrorCode}, errorMsg:${errorMsg}, throwable:${throwable}")
				// Matches against the cancel constant, so only that code becomes Cancel; every
				// other code becomes Failed with code -4 and the SDK's new code in the message.
				if (newErrorCode == ERROR_CODE_SHARE_CANCEL) {
					callback.onShareResult(ShareResult.Cancel)
				} else {
					callback.onShareResult(ShareResult.Failed(-4, "XHS share failed, code: $newErrorCode, msg: $errorMsg"))
				}
				release()
			}

			override fun onSuccess(sessionId: String?) {
				XDLogger.i("Share XHS sessionId:${sessionId} success")
				callback.onShareResult(ShareResult.Success())
				release()
			}
		})
		shareParam as XhsShareParam
		val shareNote = XhsNote();
		// 发布标题(可选)
		shareNote.title = shareParam.title
		// 发布内容(可选)
		shareNote.content = shareParam.contentText
		// 视频
		shareParam.videoUrl?.apply {
			// Uses the resolved local path when the file exists, otherwise passes the raw videoUrl
			// string to the SDK.
			val matchedVideoPath = getMediaMatchedPath(activity, this)
			// 绑定视频到笔记本
			shareNote.setVideoInfo(XhsVideoInfo(XhsVideoResourceBean.fromUrl(matchedVideoPath ?: this)))
		}
		// With no image URL, the image cached by ShareManager is used if present; if both are
		// empty the note carries no image.
		if (shareParam.imageUrl.isNullOrEmpty()) {
			if (!ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty()) {
				shareNote.imageInfo = XhsImageInfo(mutableListOf(XhsImageResourceBean.fromUrl(ShareManager.getInstance().internalCacheImageDataFilePath)))
			}
		} else {
			val matchedImagePath = getMediaMatchedPath(activity, shareParam.imageUrl)
			shareNote.imageInfo = XhsImageInfo(mutableListOf(XhsImageResourceBean.fromUrl(matchedImagePath ?: shareParam.imageUrl)))
		}
		XhsShareSdk.shareNote(activity, shareNote)
	}

	/**
	 * Example: for "/sdcard/a.png", if FileUtils finds no match, matchedPath is the string itself
	 * and is returned only if that file exists; otherwise null lets the caller fall back to the
	 * raw string. Null/empty input and any exception also give null.
	 */
	private fun getMediaMatchedPath(activity: Activity, uriString: String?): String? {
		try {
			if (uriString.isNullOrEmpty()) {
				return null
			}
			val uri = Uri.parse(uriString)
			val matchedPath = FileUtils.getMatchedPath(activity, uri) ?: uriString
			val file = File(matchedPath)
			if (file.exists()) {
				return matchedPath
			}
		} catch (e: Exception) {
			XDLogger.w("Xhs Share getImagePath error : ${e.message}")
		}
		return null
	}

	private fun release() {
		// Drops the callback so a later share's results do not reach this share's
		// InternalCallback.
		XhsShareSdk.setShareCallback(null)
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		// do nothing
	}

	companion object {
		private const val ERROR_CODE_SHARE_CANCEL = -20400003
	}
}
