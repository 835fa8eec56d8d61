/*
 * Gives RxJava subscribers default callbacks that only write a debug log line when log debugging
 * is on, so subclasses override just the callbacks they need.
 */
package com.xd.intl.common.model;

import com.xd.sdk.core.utils.EnvHelper;
import com.xd.sdk.core.log.XDLogger;

import io.reactivex.observers.DisposableObserver;

public class DisposableObserverWrapper<T> extends DisposableObserver<T> {
    @Override
    public void onComplete() {
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("DisposableObserverWrapper onComplete().");
        }
    }

    @Override
    public void onError(Throwable e) {
        // The error is not rethrown; in debug mode only its message is logged.
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("DisposableObserverWrapper onError() e: " + e.getMessage());
        }
    }

    @Override
    public void onNext(T t) {
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("DisposableObserverWrapper onNext().");
        }
    }
}
