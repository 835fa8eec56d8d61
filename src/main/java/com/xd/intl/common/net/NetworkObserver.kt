/*
 * Adapts an RxJava SingleObserver into two callbacks, onRequestSuccess and onRequestFailure, and
 * turns every error path into a NetworkError first. Both failure paths go through
 * NetworkUtils.checkNetworkBlock, which receives the failure report as a lambda.
 */
package com.xd.intl.common.net

import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.NetworkUtils
import com.xd.intl.common.utils.XDLogger

import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

import retrofit2.Response

/**
 * 带有基本异常处理的Observer
 */
abstract class NetworkObserver<DATA> : SingleObserver<DATA> {

    /**
     * 请求成功的回调
     */
    abstract fun onRequestSuccess(data: DATA)

    /**
     * 请求失败的回调
     */
    abstract fun onRequestFailure(networkError: NetworkError)

    override fun onSubscribe(d: Disposable) {

    }

    override fun onSuccess(data: DATA) {
        // Only an unsuccessful Retrofit Response is diverted, and its error body becomes a
        // NetworkError. Non-Response values and successful Responses reach onRequestSuccess
        // unchanged.
        if (data is Response<*>) {
            if (!data.isSuccessful) {
                NetworkUtils.convertErrorBody2NetworkError(data).apply {
                    NetworkUtils.checkNetworkBlock(this) { onRequestFailure(this) }
                }
                return
            }
        }
        onRequestSuccess(data)
    }

    override fun onError(e: Throwable) {
        if (EnvHelper.isLogDebuggable()) {
            e.printStackTrace()
        }
        // A NetworkError thrown upstream is forwarded as it is; any other Throwable is mapped to
        // one first.
        if(e is NetworkError){
            NetworkUtils.checkNetworkBlock(e){
                XDLogger.e("onNetResponse error: code=${e.bizCode}, msg=${e.detailMsg}")
                onRequestFailure(e)
            }
        }else {
            val networkError = NetworkUtils.throwableMap2NetworkError(e)
            NetworkUtils.checkNetworkBlock(networkError) {
                XDLogger.e("onNetResponse error: code=${networkError.bizCode}, msg=${networkError.detailMsg}")
                onRequestFailure(networkError)
            }
        }
    }

}
