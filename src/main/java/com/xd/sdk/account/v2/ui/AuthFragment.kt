/*
 * Runs an AuthTask's authorize Single on the io scheduler and hands the resulting UnionToken or
 * LoginException to an AuthCallback on the main thread, then removes itself from its
 * FragmentManager. The task and callback are set only by newInstance and are not saved to the
 * Bundle, so a fragment recreated by the system takes the missing-task path. That path reports an
 * error and removes the fragment on a later main-looper turn. Activity results are passed on to
 * the task. mDismissed keeps removal to a single time.
 */
package com.xd.sdk.account.v2.ui

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.SingleObserver
import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.xd.sdk.account.v2.base.AuthTask
import com.xd.sdk.account.v2.domain.model.LoginException
import com.xd.sdk.account.v2.domain.model.UnionToken
import com.xd.sdk.account.v2.domain.model.toLoginException
import com.xd.sdk.common.utils.NetworkUtils
import com.xd.sdk.common.utils.Res
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.ToastUtils
import com.xd.sdk.core.widget.LoadingManager
import io.reactivex.disposables.Disposable

/**
 * Used to execute auth tasks
 */
internal class AuthFragment : Fragment() {
    private var authRepository: AuthTask? = null
    private var authCallback: AuthCallback? = null

    /**
     * True once dismiss has run or the fragment has detached; it makes dismiss a no-op and stops
     * onDestroyView from removing the fragment again.
     */
    private var mDismissed = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Reset on attach so that a reattached instance can still remove itself.
        mDismissed = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val task = authRepository

        if (task == null) {
            val errorMsg = "Auth Fragment has been created without authRepository"
            XDLogger.w("unexpected error, $errorMsg")
            authCallback?.onAuthError(LoginException.UnknownException(errorMsg))
            // The removal is posted to the main looper rather than run inside onCreate; the
            // isAdded/isRemoving check skips it if the fragment has already gone by then.
            Handler(Looper.getMainLooper()).post {
                if (isAdded && !isRemoving) {
                    dismiss()
                }
            }
            return
        }

        // Work runs on the io scheduler and results come back on the main thread, where the
        // loading dialog, toasts and fragment transaction are handled.
        task.authorize(this)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<UnionToken> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onSuccess(unionToken: UnionToken) {
                    LoadingManager.dismissLoading()
                    authCallback?.onAuthSuccess(unionToken)
                    dismiss()
                }

                override fun onError(e: Throwable) {
                    LoadingManager.dismissLoading()
                    // A cancellation shows the cancel toast. Any other error shows "failed" when
                    // the network is up and the network-error text when it is down. In each case
                    // the callback then gets the error converted by toLoginException.
                    if (e is LoginException.CancelException) {
                        ToastUtils.showShort(
                            activity,
                            Res.getStringValue(activity, "tds_authorization_cancel")
                        )
                    } else {
                        val errorText = if (NetworkUtils.isNetworkAvailable(activity)) {
                            "tds_authorization_failed"
                        } else {
                            "tds_network_error_login"
                        }
                        ToastUtils.showShort(activity, Res.getStringValue(activity, errorText))
                    }
                    authCallback?.onAuthError(e.toLoginException())
                    dismiss()
                }

            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the fragment if its view is torn down before a result dismissed it, unless the
        // manager itself is being destroyed.
        if (!mDismissed && fragmentManager?.isDestroyed == false) {
            dismiss()
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Marks the fragment dismissed so that any later dismiss call does nothing.
        mDismissed = true
    }

    interface AuthCallback {
        fun onAuthSuccess(unionToken: UnionToken)
        fun onAuthError(error: LoginException)
    }

    private fun dismiss() {
        if (mDismissed) return
        mDismissed = true
        fragmentManager?.beginTransaction()?.also {
            it.remove(this)
            // On API 24 and later, commitNow removes the fragment at once; older versions queue
            // the commit. Both variants allow state loss, so removal still goes ahead after the
            // state is saved.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) it.commitNowAllowingStateLoss()
            else it.commitAllowingStateLoss()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Lets the task receive results of activities it started through this fragment.
        authRepository?.handleActivityResult(requestCode, resultCode, data)
    }

    companion object {

        const val TAG = "AuthFragment"

        fun newInstance(authRepository: AuthTask, authCallback: AuthCallback): AuthFragment {
            // Both fields must be set here before onCreate reads authRepository.
            return AuthFragment().apply {
                this.authRepository = authRepository
                this.authCallback = authCallback
            }
        }
    }
}
