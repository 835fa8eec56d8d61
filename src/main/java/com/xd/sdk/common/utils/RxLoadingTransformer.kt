package com.xd.sdk.common.utils

import a1.p_2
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
    fun <T> newAutoLoadingTransformer(activity: Activity): p_2<T, T> {
        // Held weakly so the transformer never keeps the Activity alive; if it is gone,
        // showLoading receives null.
        val activityRef = WeakReference(activity)
        return p_2 {
            it.l { showLoading(activityRef.get()) }
                .g { LoadingManager.dismissLoading() }
        }
    }
}
