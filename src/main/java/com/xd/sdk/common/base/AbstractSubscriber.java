/*
 * Bridges an RxJava observer to the SDK's Callback. onNext passes the value with a null error, and
 * onError passes a null value with an XDGError. onStart forwards to the callback when it is a
 * CallbackStub. onComplete delivers nothing, so each callback call carries either a value or an
 * error.
 */
package com.xd.sdk.common.base;

import androidx.annotation.NonNull;

import com.xd.sdk.common.callback.Callback;
import com.xd.sdk.common.callback.CallbackStub;
import com.xd.sdk.common.utils.Res;
import com.xd.sdk.common.utils.XDConfigManager;
import com.xd.sdk.core.log.XDLogger;
import com.xd.sdk.core.utils.LifeUtil;

import io.reactivex.observers.DisposableObserver;

import java.io.IOException;

public class AbstractSubscriber<T> extends DisposableObserver<T> {

    public static final int COMMON_ERROR = 1028;

    private final Callback<T> mCallback;

    public AbstractSubscriber(Callback<T> callback) {
        this.mCallback = callback;
    }

    @Override
    public void onError(@NonNull Throwable e) {
        XDLogger.e(e.getMessage());
        // An XDGError is passed on unchanged with its own code; other throwables are wrapped with
        // code 60001.
        if (e instanceof XDGError) {
            XDGError xdgError = (XDGError) e;
            if (mCallback != null) {
                mCallback.onCallback(null, xdgError);
            }
        } else {
            String message;
            if (e instanceof IOException) {
                // Network failures get a localized retry message, which the CN region replaces
                // with a fixed Chinese string.
                message = Res.getStringValue(LifeUtil.getApp(), "tds_network_error_safe_retry");
                if (XDConfigManager.getInstance().isRegionTypeCN()) {
                    message = "网络错误，请稍后重试";
                }
            } else {
                message = e.getMessage();
            }
            if (mCallback != null) {
                mCallback.onCallback(null, new XDGError(60001, message));
            }
        }
    }
    @Override
    public void onNext(@NonNull T t) {
        if (mCallback != null) {
            mCallback.onCallback(t, null);
        }
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onStart() {
        // RxJava calls onStart once the subscription is set and before any item, so the
        // CallbackStub hook runs first.
        super.onStart();
        if (mCallback instanceof CallbackStub) {
            ((CallbackStub) mCallback).onStart();
        }
    }
}
