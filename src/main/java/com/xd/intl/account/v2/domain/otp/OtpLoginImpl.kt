/*
 * Wraps an OTP dialog in a Single. Nothing runs until subscription, and each subscription builds
 * and shows its own OtpLoginDialogFragment for the configured otpType. The dialog's Result
 * callback is turned into exactly one onSuccess or onError on that subscription's emitter. No
 * state is shared between subscriptions; the Single finishes only when the listener is called or
 * the activity check fails.
 */
package com.xd.intl.account.v2.domain.otp

import android.app.Activity
import android.app.FragmentManager
import com.xd.intl.account.v2.base.OtpTask
import com.xd.intl.account.v2.domain.model.LoginException
import com.xd.intl.account.v2.ui.otp.OtpLoginDialogFragment
import com.xd.intl.account.v2.ui.otp.OtpType
import com.xd.intl.common.utils.XDLogger
import io.reactivex.Single

internal class OtpLoginImpl<T>(
        private val otpType: OtpType) : OtpTask<T> {

    override fun process(activity: Activity): Single<T> {
        return Single.create<T> { emitter ->
            val dialogFragment: OtpLoginDialogFragment = OtpLoginDialogFragment.newInstance(
                    otpType,
                    object : OtpLoginDialogFragment.OnOtpResultListener {
                        override fun onResult(result: Result<T>) {
                            // A result that arrives after the subscriber has disposed is logged
                            // and dropped instead of being emitted.
                            if (emitter.isDisposed) {
                                XDLogger.w(
                                        "OtpLogin emitter is disposed")
                                return
                            }

                            // A non-null success value is emitted; a success carrying null falls
                            // through to the error branch below.
                            result.getOrNull()?.let {
                                emitter.onSuccess(it)
                                return
                            }

                            // The Result's own exception is used when present; otherwise, as for a
                            // null success value, an UnknownException is emitted so the Single
                            // still terminates.
                            emitter.onError(
                                    result.exceptionOrNull()
                                            ?: LoginException.UnknownException(
                                                    "OtpLogin failed with unknown exception")
                            )
                        }
                    })
            // If the activity is finishing or the dialog is already added, nothing is shown and
            // the Single fails.
            if (!activity.isFinishing && !dialogFragment.isAdded) {
                val manager: FragmentManager = activity.fragmentManager
                dialogFragment.show(
                        manager,
                        "EmailOtpDialogFragment")
            } else {
                emitter.onError(LoginException.UnknownException("OtpLogin activity is finishing"))
            }
        }
    }
}
