/*
 * Source-retained annotation holding int codes for web actions: 0 closes, 1 sends page messages.
 */
package com.xd.sdk.common.entities

@Retention(AnnotationRetention.SOURCE)
annotation class WebActionType {
    companion object {
        /**
         * 关闭界面
         */
        const val CLOSE = 0

        /**
         * 通知页面信息
         */
        const val MESSAGE = 1
    }
}
