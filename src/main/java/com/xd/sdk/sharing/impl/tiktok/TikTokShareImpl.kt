/*
 * Shares a video or an image to TikTok through the TikTok open SDK ShareApi and reports the
 * outcome to an InternalCallback. checkValid requires a configured client key and at least one
 * media source. It stores the callback and a weak reference to the activity, then listens on a
 * local broadcast channel whose integer signals map to success, failure or cancel. doShare builds
 * a ShareRequest from generateMediaContent, sends it, and registers a system receiver whose
 * stay-in action counts as a second success path. Every outcome passes through sendResult, which
 * cancels pending handler work, resets ShareManager's cancel-on-resume flag, unregisters the
 * receiver and drops the stored references.
 */
package com.xd.sdk.sharing.impl.tiktok

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.tiktok.open.sdk.share.Format
import com.tiktok.open.sdk.share.MediaType
import com.tiktok.open.sdk.share.ShareApi
import com.tiktok.open.sdk.share.ShareRequest
import com.tiktok.open.sdk.share.model.MediaContent
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager
import com.xd.sdk.sharing.base.AbsShare
import com.xd.sdk.sharing.base.ISharePlatformParam
import com.xd.sdk.sharing.base.ShareResult
import com.xd.sdk.sharing.callback.InternalCallback
import com.xd.sdk.sharing.impl.ShareManager
import com.xd.sdk.sharing.util.ShareInternalUtility
import java.lang.ref.WeakReference

class TikTokShareImpl : AbsShare() {
    /**
     * Set in checkValid and cleared by sendResult after a result is delivered.
     */
    private var callback: InternalCallback? = null

    /**
     * Kept so that sendResult can unregister it from the same activity that doShare registered it
     * on.
     */
    private var stayInTTBroadcastReceiver: BroadcastReceiver? = null

    /**
     * Held weakly so the share does not keep the activity alive; if the activity has been
     * collected, sendResult skips unregistering the receiver.
     */
    private var weakRefAty: WeakReference<Activity>? = null

    /**
     * Main-looper handler used only for the delayed flag update in doShare; sendResult cancels
     * that update by removing all its callbacks and messages.
     */
    private val mHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    companion object {
        /**
         * Action matched by the receiver that doShare registers; receiving it is reported as
         * success.
         */
        @Suppress("SpellCheckingInspection")
        private const val ACTION_STAY_IN_TT: String = "com.aweme.opensdk.action.stay.in.dy"
    }

    /**
     * Left empty: outcomes arrive through the broadcast listeners set up in checkValid and
     * doShare.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    /**
     * Uses the first non-empty source in this order: videoUrl as VIDEO, then imageUrl as IMAGE,
     * then ShareManager's cached image file path as IMAGE. Each source goes through getMediaUri,
     * whose lambda grants read access on the resulting uri to two hard-coded package names. For
     * videoUrl and imageUrl, a null uri falls back to the raw string. With no source at all, an
     * IMAGE content with an empty list is returned, although checkValid rejects that case for
     * TikTokShareParam.
     */
    private fun generateMediaContent(activity: Activity, param: TikTokShareParam): MediaContent {
        return if (!param.videoUrl.isNullOrEmpty()) {
            // 短视频地址
            MediaContent(
                MediaType.VIDEO,
                arrayListOf(
                    ShareInternalUtility.getMediaUri(
                        activity,
                        param.videoUrl
                    ) {
                        activity.grantUriPermission("com.zhiliaoapp.musically", it, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        activity.grantUriPermission("com.ss.android.ugc.trill", it, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }?.toString() ?: param.videoUrl
                )
            )
        } else if (!param.imageUrl.isNullOrEmpty()) {
            // 图片地址
            MediaContent(
                MediaType.IMAGE,
                arrayListOf(
                    ShareInternalUtility.getMediaUri(
                        activity,
                        param.imageUrl
                    ) {
                        activity.grantUriPermission("com.zhiliaoapp.musically", it, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        activity.grantUriPermission("com.ss.android.ugc.trill", it, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }?.toString() ?: param.imageUrl
                )
            )
        } else if (!ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty()) {
            // 图片绝对路径
            val uriOfImagePath = ShareInternalUtility.getMediaUri(
                activity,
                ShareManager.getInstance().internalCacheImageDataFilePath
            ) {
                activity.grantUriPermission("com.zhiliaoapp.musically", it, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                activity.grantUriPermission("com.ss.android.ugc.trill", it, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }?.toString()
            // The cached path has no raw-string fallback, so a null or empty uri yields an IMAGE
            // content with no media.
            if (!uriOfImagePath.isNullOrEmpty()) {
                MediaContent(
                    MediaType.IMAGE,
                    arrayListOf(uriOfImagePath)
                )
            } else {
                MediaContent(
                    MediaType.IMAGE,
                    ArrayList()
                )
            }
        } else {
            MediaContent(
                MediaType.IMAGE,
                ArrayList()
            )
        }
    }

    /**
     * Returns false after reporting a failure when no client key is configured, or when a
     * TikTokShareParam has no videoUrl, imageUrl or cached image path. The missing-key failure
     * calls the callback directly instead of sendResult, so no state is stored or cleared in that
     * case. Parameters of any other type skip the media check.
     */
    override fun checkValid(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ): Boolean {
        val tiktokClientKey = XDConfigManager.getInstance().xdConfig?.tikTokConfig?.clientKey
        if (tiktokClientKey.isNullOrEmpty()) {
            callback.onShareResult(
                ShareResult.Failed(
                    -1,
                    "TikTok client_key not found, check XDConfig.json file"
                )
            )
            return false
        }
        this.callback = callback
        this.weakRefAty = WeakReference(activity)

        if (shareParam is TikTokShareParam) {
            if (
                shareParam.imageUrl.isNullOrEmpty() &&
                ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty() &&
                shareParam.videoUrl.isNullOrEmpty()
            ) {
                sendResult(callback, ShareResult.Failed(-1, "Tiktok share param is empty"))
                return false
            }
        }

        // Signals on this channel map as follows: 0 is success, -1 is cancel, and -2 is a failure
        // with code -4 whose message includes errorCode, errorMsg and extras from data. Any other
        // signal is ignored.
        SimpleLocalBroadcastManager.getBroadCastManager("com.xd.sharing.mix.share.broadcast")
            .registerReceiver { signal, data ->
                when (signal) {
                    0 -> {
                        sendResult(callback, ShareResult.Success())
                    }

                    -2 -> {
                        sendResult(
                            callback, ShareResult.Failed(
                                -4,
                                "TikTok share failed, code: ${data?.get("errorCode")}, " +
                                        "msg: ${data?.get("errorMsg")}, " +
                                        "extras: ${data?.get("extras")}"
                            )
                        )
                    }

                    -1 -> {
                        sendResult(callback, ShareResult.Cancel)
                    }

                    else -> {}
                }
            }

        return true
    }

    /**
     * The cast throws if shareParam is not a TikTokShareParam. The client key falls back to an
     * empty string here, although checkValid has already required it, and TikTokShareActivity's
     * class name is passed in the request.
     */
    override fun doShare(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback) {
        shareParam as TikTokShareParam
        val request = ShareRequest(
            XDConfigManager.getInstance().xdConfig?.tikTokConfig?.clientKey ?: "",
            generateMediaContent(activity, shareParam),
            Format.DEFAULT,
            activity.packageName,
            TikTokShareActivity::class.java.name)
        val mShareApiClient = ShareApi(activity)

        // A false return is reported as failure -4 and returns before the delayed flag update and
        // the receiver are set up.
        val canDoShare = mShareApiClient.share(request)
        if (!canDoShare) {
            sendResult(
                callback,
                ShareResult.Failed(-4, "TikTok is not installed or share request is invalid.")
            )
            return
        }
        // The flag is set only after 200 ms; a result that arrives earlier removes this pending
        // task in sendResult, and the flag is reset to false either way.
        mHandler.postDelayed({
            ShareManager.getInstance().shouldCancelShareOnResume = true
        }, 200)

        val stayInTTReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent?.action == ACTION_STAY_IN_TT) {
                    XDLogger.i("TikTokShare stay in TT, share success")
                    sendResult(callback, ShareResult.Success())
                }
            }
        }
        stayInTTBroadcastReceiver = stayInTTReceiver
        // From API 33 the export flag must be passed explicitly; RECEIVER_EXPORTED lets broadcasts
        // from other apps reach this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(stayInTTReceiver, IntentFilter(ACTION_STAY_IN_TT), Context.RECEIVER_EXPORTED)
        } else {
            activity.registerReceiver(stayInTTReceiver, IntentFilter(ACTION_STAY_IN_TT))
        }
    }

    /**
     * Pending handler work is removed first, so the delayed update cannot set the flag back to
     * true after it is reset below. The callback runs before cleanup, and the receiver is
     * unregistered only if the weakly held activity still exists.
     */
    private fun sendResult(callback: InternalCallback, shareResult: ShareResult) {
        mHandler.removeCallbacksAndMessages(null)
        callback.onShareResult(shareResult)
        ShareManager.getInstance().shouldCancelShareOnResume = false
        stayInTTBroadcastReceiver?.let {
            weakRefAty?.get()?.unregisterReceiver(it)
        }
        stayInTTBroadcastReceiver = null
        weakRefAty = null
        this.callback = null
    }
}
