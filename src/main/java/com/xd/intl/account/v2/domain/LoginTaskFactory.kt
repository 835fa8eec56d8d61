/*
 * Chooses the AuthTask implementation for a login entry type and creates a new instance on every
 * call. TAP_TAP chooses between two tasks based on configuration. STEAM and APPLE each map to one
 * task, and every other entry type is rejected with an exception.
 */
package com.xd.intl.account.v2.domain

import com.xd.intl.account.utils.TapOneKeySignInHelper
import com.xd.intl.account.v2.base.AuthTask
import com.xd.intl.account.v2.domain.auth.AppleAuthImpl
import com.xd.intl.account.v2.domain.auth.SteamAuthImpl
import com.xd.intl.account.v2.domain.auth.TapTapAuthImpl
import com.xd.intl.account.v2.domain.auth.TapTapPreApproveImpl
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.utils.XDConfigManager

object LoginTaskFactory {

    fun createAuthTask(loginEntryType: LoginEntryType): AuthTask {
        return when (loginEntryType) {
            LoginEntryType.TAP_TAP -> {
                // TapTapAuthImpl is used when the enableTapPostAuth config flag is true or the
                // single-basic-info permission check is true; TapTapPreApproveImpl is used only
                // when both are false.
                if (XDConfigManager.getInstance().xdConfig.enableTapPostAuth || TapOneKeySignInHelper.isSingleBasicInfoPermission()) {
                    TapTapAuthImpl()
                } else {
                    TapTapPreApproveImpl()
                }
            }

            LoginEntryType.STEAM -> {
                SteamAuthImpl()
            }

            LoginEntryType.APPLE -> {
                AppleAuthImpl()
            }

            else -> {
                throw IllegalArgumentException("unsupported login entry type: $loginEntryType")
            }
        }
    }

}
