/*
 * Callback that receives a user status code, one of the UserStatus constants, plus an optional
 * message.
 */
package com.xd.sdk.common.callback

import androidx.annotation.IntDef

interface XDGUserStatusChangeCallback {

    /**
     * IntDef with SOURCE retention lets lint flag int literals outside 0 to 5 at compile time. It
     * does no runtime check, so any Int can still arrive.
     */
    @IntDef(
        UserStatus.LOGOUT,
        UserStatus.BIND,
        UserStatus.UNBIND,
        UserStatus.PROTOCOL_AGREED_AFTER_LOGOUT,
        UserStatus.CUSTOMER_NO_UNREAD_MESSAGE,
        UserStatus.CUSTOMER_HAS_UNREAD_MESSAGE
    )
    @Retention(AnnotationRetention.SOURCE)
    annotation class UserStatus {
        companion object {

            const val LOGOUT = 0

            const val BIND = 1

            const val UNBIND = 2

            const val PROTOCOL_AGREED_AFTER_LOGOUT = 3

            //客服没有未读消息
            const val CUSTOMER_NO_UNREAD_MESSAGE = 4

            //客服中有未读消息
            const val CUSTOMER_HAS_UNREAD_MESSAGE = 5
        }
    }

    /**
     * message may be null, and status should be one of the UserStatus constants.
     */
    fun userStatusChange(@UserStatus status: Int, message: String?)
}
