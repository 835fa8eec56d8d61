/*
 * Runs an Observable with its work on the IO scheduler and its results on the Android main thread,
 * handing them to a NetRespObserver that wraps the listener. It can also show a loading indicator
 * while the subscription lasts. The SingleEmitter helpers emit only while the emitter is not
 * disposed.
 */
@file:JvmName("RxExtensionKt")

package com.xd.intl.common.utils

import android.app.Activity

import com.xd.intl.common.base.NetRespObserver
import com.xd.intl.common.callback.OnNetReqResultListener

import io.reactivex.Observable
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

inline fun <T> Observable<T>.runWithActivity(
    activity: Activity,
    result: OnNetReqResultListener<T>,
    autoLoadingEnable: Boolean? = false,
) {
    // autoLoadingEnable is nullable, so both null and false take the branch without loading.
    if (autoLoadingEnable == true) {
        subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(
            RxLoadingTransformer.newAutoLoadingTransformer<T>(
                activity
            )
        ).subscribe(
            NetRespObserver(result)
        )
    } else {
        subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
            NetRespObserver(result)
        )
    }

}


/**
 * safe call the error method
 */
fun <T> SingleEmitter<T>.safeOnError(throwable: Throwable) {
    // Skipping a disposed emitter keeps a late error from being passed to RxJava's global error
    // handler.
    if (!isDisposed) onError(throwable)
}

/**
 * safe call the success method
 */
fun <T : Any> SingleEmitter<T>.safeOnSuccess(result: T) {
    if (!isDisposed) onSuccess(result)
}
