package com.xd.sdk.support

import com.xd.sdk.common.utils.CurrentSessionDataManager

/**
 * 客服模块的入口
 */
class XDSupportManager private constructor() {

    companion object {
        private val sInstance = XDSupportManager()

        @JvmStatic
        fun getInstance(): XDSupportManager = sInstance
    }

    /**
     * The device's guest id: it names a player who has not logged in to customer service.
     */
    val anonymousId: String
        get() = CurrentSessionDataManager.getInstance().guestUniqueID
}
