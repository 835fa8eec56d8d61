/*
 * Shares to the LINE app through Android send intents. checkValid rejects empty input or a missing
 * LINE install and stores the callback. doShare then picks an image path or a text path and
 * launches a chooser limited to LINE. The callback is kept in a field so that onActivityResult can
 * report the outcome when the chooser returns, and sendResult clears that field after every
 * notification. Failures carry code -1 for bad or empty input, -3 when LINE is not installed and
 * -4 for an exception while sharing.
 */
package com.xd.sdk.sharing.impl.line

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.sharing.base.AbsShare
import com.xd.sdk.sharing.base.ISharePlatformParam
import com.xd.sdk.sharing.base.ShareResult
import com.xd.sdk.sharing.callback.InternalCallback
import com.xd.sdk.sharing.impl.ShareManager
import com.xd.sdk.sharing.util.ShareInternalUtility

class LineShareImpl : AbsShare() {

    companion object {
        /**
         * Both the image launch and the text launch use this request code, so onActivityResult
         * matches either one.
         */
        private const val LINE_SHARE_IMAGE_QUEST_CODE = 7001
        private const val LINE_PACKAGE_NAME = "jp.naver.line.android"
    }

    private var callback: InternalCallback? = null

    /**
     * getPackageInfo throws when the package is absent, and any exception is swallowed and treated
     * as not installed.
     */
    private fun isLINEAppInstalled(context: Context): Boolean {
        try {
            val packageManager = context.packageManager
            val packageInfo = packageManager.getPackageInfo(LINE_PACKAGE_NAME, 0)
            if (packageInfo != null) {
                return true
            }
        } catch (e: Exception) {
        }
        return false
    }

    /**
     * Notifies the callback passed in, which may not be the stored one, and then drops the stored
     * reference either way.
     */
    private fun sendResult(callback: InternalCallback?, result: ShareResult) {
        callback?.onShareResult(result)
        this.callback = null
    }

    /**
     * 通过系统分享流程分享文本到LINE
     */
    @Suppress("SameParameterValue")
    private fun shareLINEContentText(activity: Activity, text: String?) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, text)
        intent.type = "text/plain"
        intent.setPackage(LINE_PACKAGE_NAME)
        activity.startActivityForResult(Intent.createChooser(intent, ""), LINE_SHARE_IMAGE_QUEST_CODE)
    }

    /**
     * 通过系统文件分享流程分享到LINE
     */
    private fun shareLINEImage(activity: Activity, uri: Uri?) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        intent.type = "image/*"
        intent.setPackage(LINE_PACKAGE_NAME)
        activity.startActivityForResult(Intent.createChooser(intent, ""), LINE_SHARE_IMAGE_QUEST_CODE)
    }

    override fun checkValid(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ): Boolean {
        // Only a LineShareParam gets the emptiness check. Other types skip straight to the install
        // check, and the cast in doShare then fails into its catch with code -4.
        if (shareParam is LineShareParam) {
            if (shareParam.imageUrl.isNullOrEmpty() &&
                ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty() &&
                shareParam.linkUrl.isNullOrEmpty() &&
                shareParam.contentText.isNullOrEmpty()
            ) {
                sendResult(callback, ShareResult.Failed(-1, "Line share param is empty"))
                return false
            }
        }

        if (!isLINEAppInstalled(activity)) {
            sendResult(callback, ShareResult.Failed(-3, "Line is not installed"))
            return false
        }

        // The callback is stored only after both checks pass, so a rejected share never leaves a
        // callback waiting for onActivityResult.
        this@LineShareImpl.callback = callback
        return true
    }

    override fun doShare(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback) {
        try {
            val param = shareParam as LineShareParam
            // Precedence is an explicit imageUrl first, then the cached image file, then text. An
            // image URI that cannot be resolved fails at once instead of falling through to the
            // next source.
            if (!param.imageUrl.isNullOrEmpty()) {
                val uri = ShareInternalUtility.getMediaUri(activity, param.imageUrl)
                if (uri == null) {
                    sendResult(callback, ShareResult.Failed(-1, "Line share failed, imageUrl is invalid"))
                    return
                }

                shareLINEImage(activity, uri)
                return
            }

            if (!ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty()) {
                val uri = ShareInternalUtility.getMediaUri(activity, ShareManager.getInstance().internalCacheImageDataFilePath)
                if (uri == null) {
                    sendResult(callback, ShareResult.Failed(-1, "Line share failed, imageData is invalid"))
                    return
                }

                shareLINEImage(activity, uri)
                return
            }

            if (param.linkUrl.isNullOrEmpty() && param.contentText.isNullOrEmpty()) {
                sendResult(callback, ShareResult.Failed(-1, "Line share failed, imageUrl and imageData and linkUrl and content can not be null at the same time"))
                return
            }

            // Text and link are joined with one space only when both exist: contentText "Hi" and
            // linkUrl "L" give "Hi L", and either one alone is sent unchanged.
            val builder = StringBuilder()
            if (!param.contentText.isNullOrEmpty()) {
                builder.append(param.contentText)
            }

            if (!param.linkUrl.isNullOrEmpty()) {
                if (builder.isNotEmpty()) {
                    builder.append(" ")
                }

                builder.append(param.linkUrl)
            }

            shareLINEContentText(activity, builder.toString())
        } catch (e: Exception) {
            val message = "Line share failed, error: ${e.message}"
            XDLogger.e(message)
            sendResult(callback, ShareResult.Failed(-4, message))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Once the request code matches, any resultCode, including a cancellation, is reported as
        // success.
        if (requestCode == LINE_SHARE_IMAGE_QUEST_CODE) {
            sendResult(callback, ShareResult.Success())
        }
    }
}
