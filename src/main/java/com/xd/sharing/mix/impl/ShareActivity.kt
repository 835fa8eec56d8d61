/*
 * Runs one share attempt. It reads the platform parameter from its launch intent, picks an
 * AbsShare implementation through ShareManager and runs it with this activity as host while a
 * loading toast shows. Outcomes from the implementation's callback, from a missing class at
 * runtime, or from the cancel flag checked on resume go to ShareManager.handleShareResult, and the
 * activity then finishes. Activity results are passed on to the implementation.
 */
package com.xd.sharing.mix.impl

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable

import com.xd.intl.common.utils.XDLogger
import com.xd.intl.common.widget.TDSToastManager
import com.xd.sharing.mix.base.AbsShare
import com.xd.sharing.mix.base.ISharePlatformParam
import com.xd.sharing.mix.base.ShareResult

internal class ShareActivity : Activity() {

    private var shareImpl: AbsShare? = null

    companion object {
        @JvmStatic
        fun launchActivity(context: Context, param: ISharePlatformParam) {
            context.startActivity(
                Intent(context, ShareActivity::class.java).apply {
                    putExtra("shareParam", param)
                }
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        shareImpl?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val shareParam = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra("shareParam", ISharePlatformParam::class.java)
        } else {
            // Before API 33 the untyped getter is used. The safe cast turns a parcelable of any
            // other type into null, which leads to the finish path below.
            intent.getParcelableExtra<Parcelable>("shareParam") as? ISharePlatformParam
        }

        if (shareParam == null) {
            finish()
            return
        }

        shareImpl = ShareManager.getShareImpl(shareParam.getPlatform())

        // Posting runs the share after onCreate has returned, as a later message on the main
        // looper.
        Handler(Looper.getMainLooper()).post {
            TDSToastManager.instance().showLoading(this)

            try {
                shareImpl?.share(this, shareParam) { shareResult ->
                    ShareManager.instance.handleShareResult(shareResult)
                    finish()
                }
            } catch (e: NoClassDefFoundError) {
                XDLogger.w("share error: ${e.message}")
                // This report gives the callback stored in ShareManager an outcome even though the
                // implementation threw before it could answer.
                ShareManager.instance.handleShareResult(ShareResult.Failed(-4, "share error: ${e.message}"))
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        shareImpl = null
        TDSToastManager.instance().dismiss()
    }

    override fun onResume() {
        super.onResume()
        val shareManager = ShareManager.instance
        if (shareManager.shouldCancelShareOnResume) {
            // The flag is cleared before reporting, so a later resume does not send a second
            // Cancel.
            shareManager.shouldCancelShareOnResume = false
            shareManager.handleShareResult(ShareResult.Cancel)
            finish()
        }
    }
}
