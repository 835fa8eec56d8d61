package com.xd.sdk.common.utils

import a1.l_2
import a1.s_2

import android.app.Activity

import c1.a_2

import com.xd.sdk.common.base.NetRespObserver
import com.xd.sdk.common.callback.OnNetReqResultListener

import io.reactivex.Single

fun <T> Single<T>.ioToMain(): Single<T> {
    // The subscribeOn and observeOn schedulers apply to every caller of this extension.
    return subscribeOn(x1.a_2.b()).observeOn(a_2.a())
}

fun <T> l_2<T>.runWithActivity(activity: Activity, result: OnNetReqResultListener<T>, autoErrorAlert: Boolean? = false){
    // A null autoErrorAlert is treated as false. The loading transformer is added only when it is
    // true.
    if (autoErrorAlert == true){
        this.ioToMain().c(RxLoadingTransformer.newAutoLoadingTransformer(activity)).a(NetRespObserver(result))
    }else{
        this.ioToMain().a(NetRespObserver(result))
    }
}

fun <T> s_2<T>.safeOnError(throwable: Throwable){
    // The event is delivered only while the emitter is not disposed. Later calls are dropped
    // without effect.
    if (!this.isDisposed){
        onError(throwable)
    }
}

fun <T : Any> s_2<T>.safeOnSuccess(result: T){
    // A success after disposal is dropped, the same as an error.
    if (!this.isDisposed){
        onSuccess(result)
    }
}

fun <T> l_2<T>.ioToMain(): l_2<T> {
    return L(x1.a_2.b()).C(a_2.a())
}
