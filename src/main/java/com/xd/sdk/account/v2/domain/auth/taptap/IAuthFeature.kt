/*
 * Defines the strategy contract for the login features. canHandle says whether a feature applies
 * to an AuthContext, execute starts its login, and results go back through the context's callback.
 * The companion holds the checks the features share.
 */
package com.xd.sdk.account.v2.domain.auth.taptap

import com.xd.sdk.account.utils.TapOneKeySignInHelper
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.isc.IscException
import com.xd.sdk.core.isc.IscServiceManager
import com.xd.sdk.core.log.XDLogger

interface IAuthFeature {
    fun canHandle(authContext: AuthContext): Boolean
    fun execute(authContext: AuthContext)


    companion object {
        fun isAliPhoneAuthEnvAvailable(): Boolean {
            // Any IscException from the lookup or the call yields false.
            return try {
                val authMethod =
                    IscServiceManager.getService("XDThirdLoginCN").getMethod("isEnvAvailable")
                authMethod.call() as Boolean
            } catch (e: IscException) {
                XDLogger.w("get ali phone auth current process available error: $e")
                false
            }
        }

        /**
         * 是否TapTap后登录
         */
        fun isTapTapPostAuthEnable(): Boolean {
            // True when the config flag enableTapPostAuth is set, with a missing config counting
            // as false, or when isSingleBasicInfoPermission holds.
            return (XDConfigManager.getInstance().xdConfig?.enableTapPostAuth
                ?: false) || TapOneKeySignInHelper.isSingleBasicInfoPermission()
        }
    }
}
