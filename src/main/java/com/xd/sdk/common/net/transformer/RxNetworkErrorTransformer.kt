/*
 * Maps any upstream error to a NetworkError and passes it to the subclass hook before re-emitting
 * it, so successes pass through unchanged and the stream still fails.
 */
package com.xd.sdk.common.net.transformer

import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.utils.NetworkUtils
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer

/**
 * 统一处理网络请求之后，处理运行时发生的错误。
 *
 * @param T 上游数据泛型
 */
abstract class RxNetworkErrorTransformer<T> : SingleTransformer<T, T> {
    abstract fun handleNetworkError(e: NetworkError)
    override fun apply(
        upstream: Single<T>
    ): SingleSource<T> {
        return upstream.onErrorResumeNext { throwable: Throwable ->
            val e: NetworkError = NetworkUtils.throwableMap2NetworkError(throwable)
            handleNetworkError(e)
            // Re-raised so subscribers still see the failure, now as the mapped NetworkError.
            Single.error(e)
        }
    }
}
