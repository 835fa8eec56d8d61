/*
 * A process-wide singleton keeps at most one loading dialog and runs every show and dismiss on the
 * main looper. Each show cancels the previous pending show and timeout, builds a runnable that
 * swaps in a fresh dialog, and arms a timeout that calls dismiss. That timeout is 15 seconds
 * unless another value is given. Dismiss cancels both pending runnables before closing the dialog,
 * so a late show cannot reopen it.
 */
package com.xd.sdk.core.widget

import android.app.Activity
import com.xd.sdk.core.log.XDLogger

class LoadingManager private constructor() {
    private val _handler = android.os.Handler(android.os.Looper.getMainLooper())
    private var loadingDialog: LoadingDialog? = null
    private var timeoutRunnable: Runnable? = null
    private var currentShowRunnable: Runnable? = null

    companion object {
        private const val DEFAULT_TIMEOUT_MS = 15_000L

        @Volatile
        private var instance: LoadingManager? = null

        /**
         * Double-checked locking on the volatile field ensures only one instance is ever built.
         */
        private fun getInstance(): LoadingManager {
            return instance ?: synchronized(LoadingManager::class) {
                instance ?: LoadingManager().also { instance = it }
            }
        }

        @JvmStatic
        fun showLoading(activity: Activity?) {
            getInstance().show(activity)
        }

        @JvmStatic
        fun showLoading(activity: Activity?, timeoutMs: Long) {
            getInstance().show(activity, timeoutMs)
        }

        @JvmStatic
        fun dismissLoading() {
            getInstance().dismiss()
        }
    }

    internal fun show(activity: Activity?, timeoutMs: Long = DEFAULT_TIMEOUT_MS) {
        if (activity == null || activity.isFinishing) {
            return
        }

        // Dropping the earlier timeout stops an older show's timer from closing the new dialog
        // early.
        timeoutRunnable?.let {
            _handler.removeCallbacks(it)
            timeoutRunnable = null
        }

        val runnable = currentShowRunnable
        if (runnable != null) {
            _handler.removeCallbacks(runnable)
        }
        val showRunnable = object : Runnable {
            override fun run() {
                // The identity check clears the pending marker only if no newer show has replaced
                // it in the meantime.
                if (currentShowRunnable === this) {
                    currentShowRunnable = null
                }
                if (activity.isFinishing || activity.isDestroyed) {
                    return
                }
                // Any existing dialog is closed first, so only one dialog is referenced at a time.
                dismissDialog()
                val dialog = LoadingDialog.newInstance()
                runCatching {
                    dialog.show(activity.fragmentManager, "LoadingDialog")
                }.onFailure {
                    // A failure to show is only logged, and loadingDialog is still assigned, so a
                    // later dismiss still tries to close it.
                    XDLogger.w("showLoading error: $it")
                }
                loadingDialog = dialog
            }
        }
        currentShowRunnable = showRunnable
        // On the main thread the dialog is requested before show returns; on any other thread the
        // request is posted instead.
        if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
            showRunnable.run()
        } else {
            _handler.post(showRunnable)
        }

        // For example, showLoading(activity) at t=0 with no dismiss closes the dialog at t=15000
        // ms.
        val timeoutRunnable = Runnable { dismiss() }
        _handler.postDelayed(timeoutRunnable, timeoutMs)
        this.timeoutRunnable = timeoutRunnable
    }

    internal fun dismiss() {
        // Removing a posted show that has not run yet means a background show followed by a
        // dismiss never displays anything.
        currentShowRunnable?.let {
            _handler.removeCallbacks(it)
            currentShowRunnable = null
        }
        timeoutRunnable?.let {
            _handler.removeCallbacks(it)
            timeoutRunnable = null
        }
        if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
            dismissDialog()
        } else {
            _handler.post { dismissDialog() }
        }
    }

    private fun dismissDialog() {
        // 关闭当前的加载对话框
        runCatching {
            // Dismissing while allowing state loss lets the dialog close even after the activity
            // has saved its state.
            loadingDialog?.dismissAllowingStateLoss()
            loadingDialog = null
        }.onFailure {
            XDLogger.w("dismissLoading error: $it")
        }
    }
}
