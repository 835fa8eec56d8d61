/*
 * Runs one third-party authorization inside a UI-less fragment and hands the result to an
 * AuthCallback. newInstance injects the AuthTask and callback. onCreate subscribes to the task's
 * authorize Single, and onActivityResult forwards activity results to that same task. Whether it
 * succeeds or fails, the fragment clears the toast, notifies the callback and removes itself.
 * mDismissed stops a second removal; it is reset on attach and set on detach.
 */
package com.xd.intl.account.v2.ui

import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle

import com.xd.intl.account.v2.base.AuthTask
import com.xd.intl.account.v2.domain.model.LoginException
import com.xd.intl.account.v2.domain.model.UnionToken
import com.xd.intl.account.v2.domain.model.toLoginException
import com.xd.intl.common.utils.NetworkUtils
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.ToastUtils
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.common.widget.TDSToastManager

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * 第三方授权操作载体，进行授权操作并将结果回调给 AuthCallback
 */
class AuthFragment : Fragment() {

    companion object {
        const val TAG = "AuthFragment"

        /**
         * Both fields are assigned after construction rather than through arguments, so an
         * instance recreated by the system starts with them null, which onCreate handles.
         */
        fun newInstance(
            authRepository: AuthTask,
            authCallback: AuthCallback,
        ) = AuthFragment()
            .apply {
                this.authRepository = authRepository
                this.authCallback = authCallback
            }
    }

    private var authCallback: AuthCallback? = null

    private var authRepository: AuthTask? = null

    /**
     * True once removal has begun or the fragment is detached.
     */
    private var mDismissed = false

    interface AuthCallback {
        fun onAuthSuccess(unionToken: UnionToken)
        fun onAuthError(exception: LoginException)
    }

    /**
     * Idempotent: only the first call commits a removal transaction; if fragmentManager is null
     * nothing is committed.
     */
    private fun dismiss() {
        if (mDismissed) {
            return
        }
        mDismissed = true
        fragmentManager?.beginTransaction()?.let {
            it.remove(this)
            // commitNowAllowingStateLoss exists from API 24, so older devices fall back to the
            // queued commit; both variants allow state loss, so removal still works after state is
            // saved.
            if (Build.VERSION.SDK_INT >= 24) {
                it.commitNowAllowingStateLoss()
            } else {
                it.commitAllowingStateLoss()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Lets the task read results of any activity it started through this fragment.
        authRepository?.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Reset so a re-attached instance can dismiss itself again.
        mDismissed = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a task there is nothing to authorize, so report an error and remove the fragment
        // at once.
        if (authRepository == null) {
            authCallback?.onAuthError(
                LoginException.UnknownException("Auth Fragment has been created without authRepository")
            )
            dismiss()
            XDLogger.w("unexpected error, Auth Fragment has been created without authRepository")
            return
        }
        // Authorization work runs on the io scheduler; observer callbacks run on the main thread,
        // where toasts and fragment transactions happen.
        authRepository?.authorize(this)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : SingleObserver<UnionToken> {
                override fun onSuccess(t: UnionToken) {
                    TDSToastManager.instance().dismiss()
                    authCallback?.onAuthSuccess(t)
                    dismiss()
                }

                override fun onError(e: Throwable) {
                    TDSToastManager.instance().dismiss()
                    // A cancel shows the cancel message; any other error shows the failure
                    // message, or the network message when no network is available at that moment.
                    if (e is LoginException.CancelException) {
                        ToastUtils.showShort(
                            activity,
                            Res.getStringValue(activity, "tds_authorization_cancel")
                        )
                    } else {
                        ToastUtils.showShort(
                            activity, if (NetworkUtils.isNetworkAvailable(activity)) {
                                Res.getStringValue(activity, "tds_authorization_failed")
                            } else {
                                Res.getStringValue(activity, "tds_network_error_login")
                            }
                        )
                    }
                    // Any Throwable is converted to a LoginException before it reaches the
                    // callback, and the callback is notified before removal.
                    authCallback?.onAuthError(e.toLoginException())
                    dismiss()
                }

                override fun onSubscribe(d: Disposable) {
                }
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the fragment if its view is destroyed before a result arrives.
        if (!mDismissed) {
            dismiss()
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Prevents a late result from attempting a removal after detach.
        mDismissed = true
    }
}
