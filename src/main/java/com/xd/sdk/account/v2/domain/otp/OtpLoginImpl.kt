/*
 * Wraps the OTP dialog as a one-shot RxJava Single. Subscribing shows the dialog for the given OTP
 * type, and the dialog's result listener settles the Single exactly once, with the typed value or
 * an error. Nothing is emitted until the dialog reports back.
 */
package com.xd.sdk.account.v2.domain.otp

import android.app.Activity
import com.xd.sdk.account.v2.base.OtpTask
import com.xd.sdk.account.v2.domain.model.LoginException
import com.xd.sdk.account.v2.ui.otp.OtpLoginDialogFragment
import com.xd.sdk.account.v2.ui.otp.OtpType
import com.xd.sdk.core.log.XDLogger
import io.reactivex.Single

/**
 * Otp登录实现类
 */
class OtpLoginImpl<T : Any>(private val otpType: OtpType) : OtpTask<T> {

    /**
     * Each subscription runs the create block again, so each subscriber builds and shows its own
     * fresh dialog instance.
     */
    override fun process(activity: Activity): Single<T> {
        return Single.create { emitter ->
            val dialog = OtpLoginDialogFragment.newInstance(otpType, object : OtpLoginDialogFragment.OnOtpResultListener {
                override fun onResult(result: Result<Any>) {
                    // A disposed emitter means nobody is listening any more, so the result is
                    // dropped and only a warning is logged.
                    if (emitter.isDisposed) {
                        XDLogger.w("OtpLogin emitter is disposed")
                    } else {
                        if (result.isSuccess) {
                            // The return leaves onResult itself, not just the let block. The error
                            // path below is therefore reached only on failure, or on a success
                            // whose value is null.
                            result.getOrNull()?.let {
                                @Suppress("UNCHECKED_CAST") emitter.onSuccess(it as T)
                                return
                            }
                        }
                        // 成功但无结果时同样按失败处理
                        emitter.onError(
                            result.exceptionOrNull()
                                ?: LoginException.UnknownException("OtpLogin failed with unknown exception")
                        )
                    }
                }
            })

            // If the dialog cannot be shown here, this Single fails.
            if (!activity.isFinishing && !dialog.isAdded) {
                // The tag is used for every OTP type passed in, not only the email one.
                dialog.show(activity.fragmentManager, "EmailOtpDialogFragment")
            } else {
                emitter.onError(LoginException.UnknownException("OtpLogin activity is finishing"))
            }
        }
    }

}
