/*
 * Kotlin extensions that subscribe Rx streams on the io scheduler, deliver on the main thread, and
 * guard Single emitters against use after disposal.
 */
package com.xd.sdk.common.utils

import io.reactivex.Observable
import io.reactivex.SingleEmitter

import android.app.Activity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import com.xd.sdk.common.base.NetRespObserver
import com.xd.sdk.common.callback.OnNetReqResultListener

import io.reactivex.Single

fun <T> Single<T>.ioToMain(): Single<T> {
    return subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}

/**
 * With autoErrorAlert true the stream also passes through RxLoadingTransformer for the activity;
 * false or null subscribes directly. Results reach the listener through NetRespObserver either
 * way.
 */
fun <T> Observable<T>.runWithActivity(activity: Activity, result: OnNetReqResultListener<T>, autoErrorAlert: Boolean? = false){
    if (autoErrorAlert == true){
        this.ioToMain().compose(RxLoadingTransformer.newAutoLoadingTransformer(activity)).subscribe(NetRespObserver(result))
    }else{
        this.ioToMain().subscribe(NetRespObserver(result))
    }
}

/**
 * Checking isDisposed first keeps a late error out of RxJava's global undeliverable-error handler.
 */
fun <T> SingleEmitter<T>.safeOnError(throwable: Throwable){
    if (!this.isDisposed){
        onError(throwable)
    }
}

fun <T : Any> SingleEmitter<T>.safeOnSuccess(result: T){
    if (!this.isDisposed){
        onSuccess(result)
    }
}

fun <T> Observable<T>.ioToMain(): Observable<T> {
    return subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}
