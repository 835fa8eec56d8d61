/*
 * Bridges an RxJava observer to an OnNetReqResultListener. Thrown errors and unsuccessful Retrofit
 * responses become onFailure calls with a code and an XDGError. All other values go to onSuccess.
 * With a null listener, every outcome is only logged.
 */
package com.xd.sdk.common.base

import com.xd.sdk.common.callback.OnNetReqResultListener
import com.xd.sdk.common.utils.NetworkUtils
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import io.reactivex.observers.DisposableObserver
import java.io.IOException
import retrofit2.HttpException
import retrofit2.Response

class NetRespObserver<T>(
    private val listener: OnNetReqResultListener<T>? = null
) : DisposableObserver<T>() {

    override fun onError(throwable: Throwable) {
        if (EnvHelper.isLogDebuggable()) {
            throwable.printStackTrace()
        }
        XDLogger.e("onNetResponse error: $throwable")

        if (throwable is HttpException) {
            // The failure is reported from inside the parse callback, using the HTTP status code.
            NetworkUtils.parseResponseErrorBody(throwable.response()) {
                listener?.onFailure(throwable.code(), it)
            }
            return
        }
        // An I/O failure reports 1029. Any other throwable falls through to 1028. Both wrap error
        // code 60040.
        if (throwable is IOException) {
            listener?.onFailure(
                1029, XDGError(
                    60040, throwable.message
                )
            )
            return
        }
        listener?.onFailure(
            1028, XDGError(
                60040, throwable.message
            )
        )
    }

    override fun onComplete() {
    }

    override fun onNext(t: T & Any) {
        // Only a Response wrapper can fail at this point. A non-2xx Response is parsed the same
        // way as an HttpException, and every other value goes to onSuccess.
        if (t is Response<*>) {
            if (!t.isSuccessful()) {
                NetworkUtils.parseResponseErrorBody(t) {
                    listener?.onFailure(t.code(), it)
                }
                return
            }
        }

        listener?.onSuccess(t)
    }

}
