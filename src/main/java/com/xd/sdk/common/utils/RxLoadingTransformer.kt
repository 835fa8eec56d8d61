/*
 * Wraps an Observable so a loading view is shown when it is subscribed and dismissed through
 * LoadingManager in doFinally, which RxJava runs after completion, error or disposal.
 */
package com.xd.sdk.common.utils

import io.reactivex.ObservableTransformer
import android.app.Activity
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.core.widget.showLoading
import java.lang.ref.WeakReference

/**
 * 带加载框的Rx转换器
 */
object RxLoadingTransformer {

    /**
     * 创建带自动处理加载框的Transformer, 订阅时展示加载框, 结束时隐藏加载框
     */
    @JvmStatic
    fun <T> newAutoLoadingTransformer(activity: Activity): ObservableTransformer<T, T> {
        // The activity is held weakly so the returned transformer does not keep it reachable;
        // get() may return null once the activity has been collected.
        val activityRef = WeakReference(activity)
        return ObservableTransformer {
            it.doOnSubscribe { activityRef.get().showLoading() }
                .doFinally { LoadingManager.dismissLoading() }
        }
    }
}
