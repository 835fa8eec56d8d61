/*
 * Builds a transformer that shows a loading indicator on subscribe and dismisses it on completion,
 * error or disposal.
 */
package com.xd.intl.common.utils

import android.app.Activity

import com.xd.intl.common.widget.TDSToastManager

import io.reactivex.ObservableTransformer

import java.lang.ref.WeakReference

object RxLoadingTransformer {

    @JvmStatic
    fun <T> newAutoLoadingTransformer(activity: Activity): ObservableTransformer<T, T> {
        // The weak reference stops the stream from keeping the Activity alive, so ref.get() may
        // return null.
        val ref: WeakReference<Activity> = WeakReference(activity)
        return ObservableTransformer<T, T> { upstream ->
            upstream.doOnSubscribe {
                TDSToastManager.instance().showLoading(ref.get())
            }.doFinally {
                TDSToastManager.instance().dismiss()
            }
        }
    }

}
