/*
 * Adapts an RxJava SingleObserver so that subclasses see just two outcomes, success data or a
 * NetworkError. Results arrive through onSuccess or onError, and both paths reduce everything to
 * onRequestSuccess or onRequestFailure. onSubscribe keeps no Disposable, so this class cannot
 * cancel a request it observes.
 */
package com.xd.sdk.common.net

import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

import com.xd.sdk.common.utils.NetworkUtils
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper

import retrofit2.Response

abstract class NetworkObserver<DATA : Any> : SingleObserver<DATA> {

    override fun onSubscribe(d: Disposable) {
    }

    /**
     * A Retrofit Response outside the 200–299 range, such as a 404, has its error body converted
     * into a NetworkError. Any other DATA value goes straight to onRequestSuccess.
     */
    override fun onSuccess(data: DATA) {
        if (data is Response<*>) {
            if (data.isSuccessful) {
                onRequestSuccess(data)
            } else {
                NetworkUtils.convertErrorBody2NetworkError(data).run {
                    // onRequestFailure runs inside the block given to checkNetworkBlock, so
                    // whether it is called depends on that helper.
                    NetworkUtils.checkNetworkBlock(this) {
                        onRequestFailure(this)
                    }
                }
            }
        } else {
            onRequestSuccess(data)
        }
    }

    override fun onError(e: Throwable) {
        // The stack trace is printed only when logging is debuggable. The error is logged through
        // XDLogger in every case.
        if (EnvHelper.isLogDebuggable()) {
            e.printStackTrace()
        }

        // A NetworkError is passed on unchanged. Any other throwable is first mapped to one by
        // throwableMap2NetworkError.
        if (e is NetworkError) {
            NetworkUtils.checkNetworkBlock(e) {
                XDLogger.e("onNetResponse error: code=" + e.bizCode + ", msg=" + e.detailMsg)
                onRequestFailure(e)
            }
            return
        }
        NetworkUtils.throwableMap2NetworkError(e).let { networkError ->
            NetworkUtils.checkNetworkBlock(networkError) {
                XDLogger.e("onNetResponse error: code=" + networkError.bizCode + ", msg=" + networkError.detailMsg)
                onRequestFailure(networkError)
            }
        }
    }

    abstract fun onRequestSuccess(data: DATA)
    abstract fun onRequestFailure(error: NetworkError)
}
