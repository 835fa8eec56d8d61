/*
 * Wraps a Single so that any upstream error is mapped to a NetworkError, handed to the subclass
 * hook and then re-emitted as the error. Successful values pass through unchanged.
 */
package com.xd.intl.common.net.transformer

import com.xd.intl.common.net.NetworkError
import com.xd.intl.common.utils.NetworkUtils

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer

/**
 * Desc: 处理网络错误
 */
abstract class RxNetworkErrorTransformer<T> : SingleTransformer<T, T> {

    override fun apply(upstream: Single<T>): SingleSource<T> {
        return upstream.onErrorResumeNext { throwable ->
            val networkError = NetworkUtils.throwableMap2NetworkError(throwable)
            // The hook runs before the error reaches downstream subscribers.
            handleNetworkError(networkError)
            Single.error(networkError)
        }
    }

    /***
     * 网络请求错误时的处理方式
     */
    abstract fun handleNetworkError(networkError: NetworkError)
}
