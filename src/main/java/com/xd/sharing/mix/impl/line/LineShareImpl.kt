/*
 * Shares an image, or text made from content and a link, to the LINE app through an ACTION_SEND
 * chooser limited to its package, and reports the outcome through an InternalCallback. checkValid
 * runs first. It rejects a param with no image URL, no cached image file, no link and no text, and
 * it rejects the share when the package lookup fails; otherwise it stores the callback. doShare
 * picks one payload in a fixed priority order and starts the chooser for a result.
 * onActivityResult reports success for the request code used, and sendResult clears the stored
 * callback so each share reports once.
 */
package com.xd.sharing.mix.impl.line

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

import com.xd.intl.common.utils.XDLogger
import com.xd.sharing.mix.base.AbsShare
import com.xd.sharing.mix.base.ISharePlatformParam
import com.xd.sharing.mix.base.ShareResult
import com.xd.sharing.mix.callback.InternalCallback
import com.xd.sharing.mix.impl.ShareManager
import com.xd.sharing.mix.util.ShareInternalUtility

internal class LineShareImpl : AbsShare() {

    /**
     * Held between checkValid and onActivityResult. It is set only when checkValid returns true
     * and is cleared by every sendResult.
     */
    private var callback: InternalCallback? = null

    /**
     * Any exception from the package lookup, including the not-found case, counts as not
     * installed.
     */
    private fun isLINEAppInstalled(context: Context): Boolean {
        return try {
            context.packageManager.getPackageInfo(LINE_PACKAGE_NAME, 0) != null
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Delivers the result to the given callback, which may not be the stored one, and then clears
     * the stored field in either case.
     */
    private fun sendResult(callback: InternalCallback?, result: ShareResult) {
        callback?.onShareResult(result)
        this.callback = null
    }

    private fun shareLINEContentText(activity: Activity, content: String) {
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(Intent.EXTRA_TEXT, content)
        shareIntent.type = "text/plain"
        shareIntent.`package` = LINE_PACKAGE_NAME
        // The text share uses the same request code as the image share, so onActivityResult
        // handles both the same way.
        activity.startActivityForResult(Intent.createChooser(shareIntent, ""), LINE_SHARE_IMAGE_QUEST_CODE)
    }

    private fun shareLINEImage(activity: Activity, imageUri: Uri) {
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri)
        shareIntent.type = "image/*"
        shareIntent.`package` = LINE_PACKAGE_NAME
        activity.startActivityForResult(Intent.createChooser(shareIntent, ""), LINE_SHARE_IMAGE_QUEST_CODE)
    }

    override fun checkValid(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback): Boolean {
        // A param of another type skips the content check and goes straight to the install check.
        // doShare then fails its cast, which is caught and reported as -4.
        if (shareParam is LineShareParam) {
            val imgUrl = shareParam.imageUrl
            if (imgUrl.isNullOrEmpty()) {
                val imgData = ShareManager.getInstance().getInternalCacheImageDataFilePath()
                if (imgData.isNullOrEmpty()) {
                    val linkUrl = shareParam.linkUrl
                    if (linkUrl.isNullOrEmpty()) {
                        val contentText = shareParam.contentText
                        if (contentText.isNullOrEmpty()) {
                            this.sendResult(callback, ShareResult.Failed(-1, "Line share param is empty"))
                            return false
                        }
                    }
                }
            }
        }
        // Failure codes here are -1 for an empty param and -3 when the app is missing. On success
        // the callback is stored for onActivityResult.
        if (isLINEAppInstalled(activity)) {
            this.callback = callback
            return true
        } else {
            this.sendResult(callback, ShareResult.Failed(-3, "Line is not installed"))
            return false
        }
    }

    override fun doShare(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback) {
        try {
            (shareParam as LineShareParam).let {
                when {
                    !it.imageUrl.isNullOrEmpty() -> {
                        // A null Uri ends the share with -1, and no chooser is started.
                        val imageUri = ShareInternalUtility.getMediaUri(activity, it.imageUrl)
                        if (imageUri == null) {
                            this.sendResult(callback, ShareResult.Failed(-1, "Line share failed, imageUrl is invalid"))
                            return
                        }
                        shareLINEImage(activity, imageUri)
                    }
                    !ShareManager.getInstance().getInternalCacheImageDataFilePath().isNullOrEmpty() -> {
                        val imageUri = ShareInternalUtility.getMediaUri(activity, ShareManager.getInstance().getInternalCacheImageDataFilePath())
                        if (imageUri == null) {
                            this.sendResult(callback, ShareResult.Failed(-1, "Line share failed, imageData is invalid"))
                            return
                        }
                        shareLINEImage(activity, imageUri)
                    }
                    !it.linkUrl.isNullOrEmpty() || !it.contentText.isNullOrEmpty() -> {
                        // Text comes first, then the link, joined by one space only when both
                        // exist: content "Hi" and link "L" give "Hi L".
                        val contentBuilder = StringBuilder()
                        if (!it.contentText.isNullOrEmpty()) {
                            contentBuilder.append(it.contentText)
                        }
                        if (!it.linkUrl.isNullOrEmpty()) {
                            if (contentBuilder.isNotEmpty()) {
                                contentBuilder.append(" ")
                            }
                            contentBuilder.append(it.linkUrl)
                        }
                        shareLINEContentText(activity, contentBuilder.toString())
                    }
                    else -> {
                        this.sendResult(callback, ShareResult.Failed(-1, "Line share failed, imageUrl and imageData and linkUrl and content can not be null at the same time"))
                        return
                    }
                }
            }
        } catch (e: Exception) {
            // This covers the cast and any failure to start the activity, reported as -4 with the
            // exception message.
            val errorMsg = "Line share failed, error: ${e.message}"
            XDLogger.e(errorMsg)
            this.sendResult(callback, ShareResult.Failed(-4, errorMsg))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // resultCode and data are not examined; a matching request code alone reports Success.
        if (requestCode == LINE_SHARE_IMAGE_QUEST_CODE) {
            this.sendResult(this.callback, ShareResult.Success())
        }
    }

    companion object {
        private const val LINE_PACKAGE_NAME = "jp.naver.line.android"
        private const val LINE_SHARE_IMAGE_QUEST_CODE = 7001
    }
}
