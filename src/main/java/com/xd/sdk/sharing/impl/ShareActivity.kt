/*
 * Hosts one share run. It reads the platform parameters from its intent, picks the platform
 * implementation through ShareManager.getShareImpl, and starts the share on the main looper with a
 * loading indicator shown. The implementation's result goes to ShareManager.handleShareResult, and
 * the activity then finishes. A NoClassDefFoundError thrown while sharing is reported as
 * Failed(-4). onResume turns ShareManager's shouldCancelShareOnResume flag into a Cancel result,
 * onActivityResult forwards to the implementation, and onDestroy removes the broadcast manager
 * named for mixed shares.
 */
package com.xd.sdk.sharing.impl

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable

import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.core.widget.showLoading
import com.xd.sdk.sharing.base.AbsShare
import com.xd.sdk.sharing.base.ISharePlatformParam
import com.xd.sdk.sharing.base.ShareResult

internal class ShareActivity : Activity() {

    companion object {

        /**
         * The param travels as a Parcelable extra under "shareParam", so every ISharePlatformParam
         * passed here must be Parcelable. ShareManager calls this with the Activity it was given.
         */
        @JvmStatic
        fun launchActivity(context: Context, param: ISharePlatformParam) {
            val intent = Intent(context, ShareActivity::class.java)
            intent.putExtra("shareParam", param)
            context.startActivity(intent)
        }
    }

    private var shareImpl: AbsShare? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // API 33 and later use the typed getParcelableExtra; older versions use the deprecated
        // form with a safe cast, so an extra of the wrong type also gives null.
        val param: ISharePlatformParam? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra(
                    "shareParam",
                    ISharePlatformParam::class.java
                )
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableExtra<Parcelable>("shareParam") as? ISharePlatformParam
            }
        // Finishing here reports no result, so ShareManager's stored callback is not called.
        if (param == null) {
            finish()
            return
        }
        shareImpl = ShareManager.getShareImpl(param.platform)
        val activity = this
        // Runs as a later main-thread message, after onCreate has returned.
        Handler(Looper.getMainLooper()).post {
            activity.showLoading()
            try {
                // The result lambda reports to ShareManager first and only then finishes the
                // activity.
                shareImpl?.share(activity, param) { result ->
                    ShareManager.getInstance().handleShareResult(result)
                    activity.finish()
                }
            } catch (e: NoClassDefFoundError) {
                XDLogger.w("share error: ${e.message}")
                ShareManager.getInstance()
                    .handleShareResult(ShareResult.Failed(-4, "share error: ${e.message}"))
                activity.finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        SimpleLocalBroadcastManager
            .getBroadCastManager("com.xd.sharing.mix.share.broadcast")
            .unRegisterReceiver()
        SimpleLocalBroadcastManager.removeBroadCastManager("com.xd.sharing.mix.share.broadcast")
        shareImpl = null
    }

    /**
     * Loading is dismissed whenever the activity stops, for example while the target app is in
     * front.
     */
    override fun onStop() {
        super.onStop()
        LoadingManager.dismissLoading()
    }

    override fun onResume() {
        super.onResume()
        // A one-shot flag: it is reset before Cancel is reported, so a later resume does not
        // report Cancel again.
        if (ShareManager.getInstance().shouldCancelShareOnResume) {
            XDLogger.w("Share cancelled on resume")
            ShareManager.getInstance().shouldCancelShareOnResume = false
            ShareManager.getInstance().handleShareResult(ShareResult.Cancel)
            finish()
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded so an implementation that started another activity for a result can receive
        // that result.
        shareImpl?.onActivityResult(requestCode, resultCode, data)
    }
}
