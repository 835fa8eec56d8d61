/*
 * Shares a FacebookShareParam through the Facebook share dialog and reports the outcome to an
 * InternalCallback. checkValid has to run before doShare. It rejects a missing app id or client
 * token and fully empty params, initializes the Facebook SDK if needed, creates a fresh
 * CallbackManager and stores the callback. doShare turns the param into mixed media, photo, video
 * or link content, in that priority, and showShareDialog registers on the callback manager.
 * Results come back through onActivityResult, and sendResult clears the callback, manager and
 * dialog.
 */
package com.xd.sdk.sharing.impl.facebook

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri

import com.facebook.share.model.ShareContent
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.model.ShareMediaContent
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.facebook.share.model.ShareVideo
import com.facebook.share.model.ShareVideoContent
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.sharing.base.AbsShare
import com.xd.sdk.sharing.base.ISharePlatformParam
import com.xd.sdk.sharing.base.ShareResult
import com.xd.sdk.sharing.callback.InternalCallback
import com.xd.sdk.sharing.impl.ShareManager
import com.xd.sdk.sharing.util.ShareInternalUtility

import com.facebook.share.Sharer
import com.facebook.share.widget.ShareDialog

/**
 *facebook分享实现类
 *
 */
internal class FacebookShareImpl : AbsShare() {

    private var callbackManager: CallbackManager? = null
    private var shareDialog: ShareDialog? = null
    private var mInternalCallback: InternalCallback? = null

    /**
     * Tries a Uri from ShareInternalUtility.getMediaUri first and grants package
     * com.facebook.katana read access to it. If no Uri results, the string is decoded as a bitmap
     * file path. Any decoding exception is swallowed by runCatching, and null is returned when
     * both attempts fail.
     */
    private fun convert2SharePhoto(activity: Activity, imageUrl: String?): SharePhoto? {
        if (imageUrl.isNullOrEmpty()) {
            return null
        }

        //本地文件
        ShareInternalUtility.getMediaUri(activity, imageUrl) { uri ->
            activity.grantUriPermission("com.facebook.katana", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }?.run {
            return SharePhoto.Builder().setImageUrl(this).build()
        }

        //内部路径文件
        runCatching {
            // decodeFile returns null for files it cannot decode, so the let block is skipped and
            // control falls through to return null.
            BitmapFactory.decodeFile(imageUrl)?.let {
                return SharePhoto.Builder().setBitmap(it).build()
            }
        }
        return null
    }

    /**
     * Unlike photos, videos have no bitmap fallback. Only a Uri from getMediaUri is used, and it
     * becomes the local URL.
     */
    private fun convert2ShareVideo(activity: Activity, videoUrl: String?): ShareVideo? {
        if (videoUrl.isNullOrEmpty()) {
            return null
        }

        //本地文件
        ShareInternalUtility.getMediaUri(activity, videoUrl) { uri ->
            activity.grantUriPermission("com.facebook.katana", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }?.run {
            return ShareVideo.Builder().setLocalUrl(this).build()
        }
        return null
    }

    /**
     * The callback runs before the reset. Once the three fields are cleared, checkValid must run
     * again to create a new CallbackManager before the next share.
     */
    private fun sendResult(callback: InternalCallback, result: ShareResult) {
        callback.onShareResult(result)

        this@FacebookShareImpl.apply {
            mInternalCallback = null
            callbackManager = null
            shareDialog = null
        }
    }

    private fun showShareDialog(
        activity: Activity,
        content: ShareContent<*, *>,
        callback: InternalCallback,
    ) {
        // The dialog is built only when null, and sendResult nulls it after each result. Its
        // listener keeps the callback passed on the call that built it.
        if (shareDialog == null) {
            shareDialog = ShareDialog(activity).apply {
                // If callbackManager was never set by checkValid, no listener is registered and
                // only onActivityResult's cancel branch can report.
                callbackManager?.let {
                    registerCallback(it, object : FacebookCallback<Sharer.Result> {
                        override fun onCancel() {
                            XDLogger.i("Share Facebook cancel")
                            sendResult(callback, ShareResult.Cancel)
                        }

                        override fun onError(error: FacebookException) {
                            XDLogger.e("Share Facebook failed, $error")
                            sendResult(
                                callback,
                                ShareResult.Failed(-4, "Share Facebook failed, $error")
                            )
                        }

                        override fun onSuccess(result: Sharer.Result) {
                            XDLogger.i("Share Facebook success")
                            sendResult(callback, ShareResult.Success())
                        }
                    })

                }
            }
        }
        // AUTOMATIC lets the Facebook SDK choose how the dialog is presented.
        shareDialog?.show(content, ShareDialog.Mode.AUTOMATIC)
    }

    /**
     * On false, the failure has already been delivered to callback with code -1.
     */
    override fun checkValid(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback): Boolean {
        val xdConfig = XDConfigManager.getInstance().xdConfig
        val appId = xdConfig?.facebookConfig?.appId
        val clientToken = XDConfigManager.getInstance().xdConfig?.facebookConfig?.clientToken

        if (appId.isNullOrEmpty() || clientToken.isNullOrEmpty()) {
            sendResult(callback, ShareResult.Failed(-1,"Facebook app_id or clientToken not found, check XDConfig.json file"))
            return false
        }

        // Params of any other type skip this check. The check passes if any one of the image URL,
        // cached image path, video URL or link URL is non-empty.
        if (shareParam is FacebookShareParam) {
            shareParam.apply {
                if (imageUrl.isNullOrEmpty()
                    && ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty()
                    && videoUrl.isNullOrEmpty()
                    && linkUrl.isNullOrEmpty()
                ) {
                    sendResult(callback, ShareResult.Failed(-1,"Facebook share param is empty"))
                    return false
                }
            }
        }

        //init Facebook sdk config
        if (!FacebookSdk.isInitialized()) {
            // These steps run only when the SDK is not yet initialized. The app id and client
            // token are set before sdkInitialize.
            FacebookSdk.setApplicationId(appId)
            FacebookSdk.setClientToken(clientToken)
            FacebookSdk.sdkInitialize(activity.applicationContext)
            FacebookSdk.setAutoLogAppEventsEnabled(true)
            FacebookSdk.setAdvertiserIDCollectionEnabled(true)
            FacebookSdk.fullyInitialize()
        }

        // Each validated share gets a new CallbackManager, which showShareDialog registers on and
        // onActivityResult forwards to.
        callbackManager = CallbackManager.Factory.create()
        mInternalCallback = callback
        return true
    }

    override fun doShare(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback) {
        // Expects a FacebookShareParam; any other type fails this cast with ClassCastException.
        val facebookShareParam = shareParam as FacebookShareParam
        val shareVideo = convert2ShareVideo(activity, facebookShareParam.videoUrl)
        val sharePhoto = convert2SharePhoto(activity, facebookShareParam.imageUrl)
        // Example: if both the image and the video resolve, the result is ShareMediaContent
        // holding photo then video. An image alone gives SharePhotoContent, and a video alone
        // gives ShareVideoContent. The link is used only when neither resolves and there is no
        // cached image path.
        when {
            sharePhoto != null -> {
                val content = if (shareVideo != null) {
                    ShareMediaContent.Builder().addMedium(sharePhoto).addMedium(shareVideo).build()
                } else {
                    SharePhotoContent.Builder().addPhoto(sharePhoto).build()
                }
                showShareDialog(activity, content, callback)
            }
            // Reached only when imageUrl produced no photo; the cached image path from
            // ShareManager is used instead.
            ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty().not() -> {
                val sharePhoto = convert2SharePhoto(activity,
                    ShareManager.getInstance().internalCacheImageDataFilePath)
                val content = if (shareVideo != null) {
                    ShareMediaContent.Builder().addMedium(sharePhoto).addMedium(shareVideo).build()
                } else {
                    SharePhotoContent.Builder().addPhoto(sharePhoto).build()
                }
                showShareDialog(activity, content, callback)
            }
            shareVideo != null -> {
                val shareContent = ShareVideoContent.Builder().setVideo(shareVideo).build()
                showShareDialog(activity, shareContent, callback)
            }
            facebookShareParam.linkUrl.isNullOrEmpty().not() -> {
                // linkSummary is sent as the quote shown with the link.
                val shareContent = ShareLinkContent.Builder().setContentUrl(Uri.parse(facebookShareParam.linkUrl))
                    .setQuote((facebookShareParam.linkSummary))
                    .build()
                showShareDialog(activity, shareContent, callback)
            }
            else -> {
                // Reached, for example, when imageUrl names an undecodable file and there is no
                // cached path, video or link.
                val message = "ShareType: Facebook, share params can not be converted to Facebook share content, please check"
                sendResult(callback, ShareResult.Failed(-1,message))
            }
        }

    }

    /**
     * The result is forwarded to Facebook's callbacks first. If one of them already sent a result,
     * mInternalCallback is null and the cancel branch does nothing. Other result codes are left to
     * those callbacks.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager?.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_CANCELED -> {
                mInternalCallback?.apply {
                    sendResult(this, ShareResult.Cancel)
                }
            }
        }
    }

}
