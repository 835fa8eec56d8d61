/*
 * Defines integer codes. Code values mark error results, and Action values are the message codes
 * that WXShareEntryActivity broadcasts.
 */
package com.xd.sharing.mix.base

/**
 * @Description: 分享相关的常量
 */
object ShareConstants {
    /**
     * code值统一定义
     */
    object Code {
        // 参数校验失败，当缺少必要参数时，触发错误码
        const val CODE_PARAM_INVALID = -1

        // 目标分享平台没有安装
        const val CODE_TARGET_PLATFORM_NOT_INSTALL = -3

        // 分享失败
        const val CODE_SHARE_FAILED = -4
    }

    /**
     * msg_what值统一定义
     */
    object Action {
        // 成功
        const val ACTION_SHARE_SUCCESS = 0

        // 分享失败、取消
        const val ACTION_SHARE_FAILED = -2
        /**
         * Success is 0, cancel is -1 and failure is -2, so listeners can tell the three outcomes
         * apart.
         */
        const val ACTION_SHARE_CANCEL = -1
    }
}
