/*
 * Reactive observer that turns a network result into a listener call. For errors, an HttpException
 * body is parsed by NetworkUtils and reported with its HTTP code, an IOException is reported as
 * 1029 and anything else as 1028. For values, an unsuccessful Retrofit Response is parsed and
 * reported with its code, and every other value goes to onSuccess.
 */
package com.xd.intl.common.base

import com.xd.intl.common.callback.OnNetReqResultListener
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.NetworkUtils
import com.xd.intl.common.utils.XDLogger

import io.reactivex.observers.DisposableObserver

import java.io.IOException

import retrofit2.HttpException
import retrofit2.Response

internal class NetRespObserver<T : Any>(private val listener: OnNetReqResultListener<T>? = null) : DisposableObserver<T>() {
    override fun onComplete() {
        // ignore
    }

    override fun onError(th: Throwable) {
        // Stack traces are printed only in debuggable builds, but the error is always logged.
        if (EnvHelper.isLogDebuggable) {
            th.printStackTrace()
        }
        XDLogger.e("onNetResponse error: $th")
        if (th is HttpException) {
            NetworkUtils.parseResponseErrorBody(th.response()) { error ->
                listener?.onFailure(th.code(), error)
            }
        } else if (th is IOException) {
            // IO异常
            listener?.onFailure(1029, XDGError(1029, th.message))
        } else {
            // 其他异常
            listener?.onFailure(1028, XDGError(1028, th.message))
        }
    }

    override fun onNext(t: T) {
        if (t is Response<*>) {
            val response = t as Response<*>
            // A Response with a code from 200 to 299 counts as success and is passed to onSuccess
            // unparsed.
            if (!response.isSuccessful) {
                NetworkUtils.parseResponseErrorBody(response) { error ->
                    listener?.onFailure(response.code(), error)
                }
                return
            }
        }
        listener?.onSuccess(t)
    }
}
