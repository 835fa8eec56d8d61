/*
 * Shares to Facebook through the Facebook SDK's ShareDialog, building photo, photo-plus-video,
 * video-only or link content from a FacebookShareParam. checkValid runs first: it rejects a
 * missing app id or client token, or a param with no usable field, then initializes the SDK if
 * needed, creates a CallbackManager and stores the callback. doShare converts the param and opens
 * the dialog. onActivityResult forwards results to the CallbackManager, and the FacebookCallback
 * registered on it reports the outcome. sendResult delivers each result and then clears the
 * dialog, callback and CallbackManager, so the next share needs checkValid again to get a fresh
 * CallbackManager.
 */
package com.xd.sharing.mix.impl.facebook

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.share.Sharer
import com.facebook.share.model.ShareContent
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.model.ShareMediaContent
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.facebook.share.model.ShareVideo
import com.facebook.share.model.ShareVideoContent
import com.facebook.share.widget.ShareDialog
import com.xd.intl.common.utils.FileUtils
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.sharing.mix.base.AbsShare
import com.xd.sharing.mix.base.ISharePlatformParam
import com.xd.sharing.mix.base.ShareResult
import com.xd.sharing.mix.callback.InternalCallback
import com.xd.sharing.mix.impl.ShareManager
import com.xd.sharing.mix.util.getMediaUri

class FacebookShareImpl : AbsShare() {

    /**
     * Created lazily by showShareDialog and reused while non-null; sendResult resets it to null.
     */
    private var shareDialog: ShareDialog? = null
    /**
     * Kept so onActivityResult can report a cancel; sendResult clears it.
     */
    private var mInternalCallback: InternalCallback? = null
    private var callbackManager: CallbackManager? = null

    /**
     * On failure this reports ShareResult.Failed(-1, ...) to the callback itself before returning
     * false.
     */
    override fun checkValid(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback): Boolean {
        val appId = XDConfigManager.getInstance().getXdConfig()?.facebookConfig?.appId
        val clientToken = XDConfigManager.getInstance().getXdConfig()?.facebookConfig?.clientToken
        if (appId.isNullOrEmpty() || clientToken.isNullOrEmpty()) {
            val errorMsg = "Facebook app_id or clientToken not found, check XDConfig.json file"
            sendResult(
                callback,
                ShareResult.Failed(
                    -1,
                    errorMsg
                )
            )
            return false
        }

        // The nested checks fail only when the image URL, ShareManager's cached image path, the
        // video URL and the link URL are all null or empty; any one non-empty value passes. Params
        // of other types skip this check.
        if (shareParam is FacebookShareParam) {
            val imageData: String? = shareParam.getImageUrl()
            if (imageData.isNullOrEmpty()) {
                val internalCacheImage: String? = ShareManager.getInstance()?.internalCacheImageDataFilePath
                if (internalCacheImage.isNullOrEmpty()) {
                    val videoUrl: String? = shareParam.videoUrl
                    if (videoUrl.isNullOrEmpty()) {
                        val linkUrl: String? = shareParam.linkUrl
                        if (linkUrl.isNullOrEmpty()) {
                            val errorMsg = "Facebook share param is empty"
                            sendResult(
                                callback,
                                ShareResult.Failed(
                                    -1,
                                    errorMsg
                                )
                            )
                            return false
                        }
                    }

                }
            }
        }

        // The app id and client token from the config are applied before sdkInitialize, and only
        // when the SDK reports that it is not yet initialized.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.setApplicationId(appId)
            FacebookSdk.setClientToken(clientToken)
            FacebookSdk.sdkInitialize(activity.getApplicationContext());
            FacebookSdk.setAutoLogAppEventsEnabled(true);
            FacebookSdk.setAdvertiserIDCollectionEnabled(true);
            FacebookSdk.fullyInitialize();
        }

        // A fresh manager is created for each share; showShareDialog registers the dialog's result
        // callback against it.
        callbackManager = CallbackManager.Factory.create()
        mInternalCallback = callback
        return true
    }

    override fun doShare(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback) {

        // The cast throws ClassCastException if a param of another type arrives.
        val param: FacebookShareParam = shareParam as FacebookShareParam

        val video: ShareVideo? = convert2ShareVideo(activity, param.videoUrl)


        val shareContent: ShareContent<*, *>?
        val sharePhoto: SharePhoto? = convert2SharePhoto(activity, param.getImageUrl())
        // Priority: explicit image, then cached image, then video alone, then link. A video is
        // combined with an image when both convert; for example, an image URL plus a video URL
        // gives a ShareMediaContent holding both, while only a video gives ShareVideoContent.
        if (sharePhoto != null) {
            shareContent = if (video != null) {
                ShareMediaContent.Builder()
                    .addMedia(sharePhoto)
                    .addMedia(video)
                    .build()
            } else {
                SharePhotoContent.Builder()
                    .addPhoto(sharePhoto)
                    .build()
            }
            showShareDialog(activity, shareContent, callback)
        } else if (!ShareManager.getInstance()?.internalCacheImageDataFilePath.isNullOrEmpty()) {

            // Used when the param has no image or its image could not be converted.
            val path: String? = ShareManager.getInstance()?.internalCacheImageDataFilePath
            val photo: SharePhoto? = convert2SharePhoto(activity, path)
            shareContent = if (video != null) {
                ShareMediaContent.Builder()
                    .addMedia(photo)
                    .addMedia(video)
                    .build()
            } else {
                SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build()
            }
            showShareDialog(activity, shareContent, callback)
        } else if (video != null) {
            shareContent = ShareVideoContent.Builder().setVideo(video).build()
            showShareDialog(activity, shareContent, callback)
        } else if (!param.linkUrl.isNullOrEmpty()) {
            // linkSummary becomes the content description and is passed through even when null.
            val contentShareLinkContent: ShareLinkContent = ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(param.linkUrl))
                .setContentDescription(param.linkSummary)
                .build()
            showShareDialog(activity, contentShareLinkContent, callback)
        } else {
            // Reachable even after checkValid passed, for example when only a video URL was given
            // and convert2ShareVideo returned null.
            val errorMsg = "ShareType: Facebook, share params can not be converted to Facebook share content, please check"
            sendResult(
                callback,
                ShareResult.Failed(-1, errorMsg)
            )
        }
    }

    /**
     * Forwarding comes first: if the SDK reports a cancel through onCancel, sendResult clears
     * mInternalCallback, so the RESULT_CANCELED branch below does not send a second Cancel.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager?.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_CANCELED) {
            mInternalCallback?.let {
                sendResult(it, ShareResult.Cancel)
            }
        }
    }

    private fun convert2SharePhoto(activity: Activity, imageUrl: String?): SharePhoto? {
        if (imageUrl.isNullOrEmpty()) return null

        val uri: Uri = Uri.parse(imageUrl)
        if (FileUtils.isContentScheme(uri) || FileUtils.isFileScheme(uri)) {
            return SharePhoto.Builder()
                .setImageUri(uri)
                .build()
        }

        try {
            val file = FileUtils.getImageContentUriByFilePath(activity, uri.path)
            if (file != null) {
                return SharePhoto.Builder()
                    .setImageUri(file)
                    .build()
            }
            val bitmap: Bitmap? = BitmapFactory.decodeFile(uri.path)

            if (bitmap != null) {
                return SharePhoto.Builder()
                    .setBitmap(bitmap)
                    .build()
            }
        } catch (e: Throwable) {
            XDLogger.w("convert2SharePhotoContent failed, $e")
        }

        return null
    }

    /**
     * Same order as convert2SharePhoto, except that the last fallback is getMediaUri on the
     * original string instead of decoding a bitmap.
     */
    private fun convert2ShareVideo(activity: Activity, videoUrl: String?): ShareVideo? {
        if (videoUrl.isNullOrEmpty()) return null

        val uri: Uri = Uri.parse(videoUrl)
        if (FileUtils.isContentScheme(uri) || FileUtils.isFileScheme(uri)) {
            return ShareVideo.Builder()
                .setLocalUrl(uri)
                .build()
        }

        try {
            val file = FileUtils.getImageContentUriByFilePath(activity, uri.path)
            if (file != null) {
                return ShareVideo.Builder()
                    .setLocalUrl(file)
                    .build()
            }

            val mediaUri = getMediaUri(activity, videoUrl)
            if (mediaUri != null) {
                return ShareVideo.Builder()
                    .setLocalUrl(mediaUri)
                    .build()
            }
        } catch (e: Throwable) {
            XDLogger.w("convert2SharePhotoContent failed, $e")
        }

        return null
    }

    /**
     * Every outcome goes through here. Clearing the state afterwards stops a later
     * onActivityResult from reporting again on a callback that has already received a result.
     */
    private fun sendResult(callback: InternalCallback, result: ShareResult) {
        callback.onShareResult(result)
        this.mInternalCallback = null
        this.callbackManager = null
        this.shareDialog = null
    }

    private fun showShareDialog(activity: Activity, shareContent: ShareContent<*, *>, callback: InternalCallback) {
        // The dialog is built and its callback registered once per share round; if callbackManager
        // is null, the dialog is shown without a registered callback.
        if (shareDialog == null) {
            shareDialog = ShareDialog(activity)

            callbackManager?.apply {
                shareDialog?.registerCallback(
                    this,
                    object : FacebookCallback<Sharer.Result> {
                        override fun onSuccess(sharerResult: Sharer.Result) {
                            XDLogger.i("Share Facebook success")
                            sendResult(callback, ShareResult.Success())
                        }

                        override fun onCancel() {
                            XDLogger.i("Share Facebook cancel")
                            sendResult(callback, ShareResult.Cancel)
                        }

                        override fun onError(error: FacebookException) {
                            XDLogger.e("Share Facebook failed, $error")
                            sendResult(callback, ShareResult.Failed(-4, "Share Facebook failed, $error"))
                        }
                    }
                )
            }
        }

        // AUTOMATIC lets the SDK choose how the dialog is presented.
        shareDialog?.show(shareContent, ShareDialog.Mode.AUTOMATIC)
    }

}
