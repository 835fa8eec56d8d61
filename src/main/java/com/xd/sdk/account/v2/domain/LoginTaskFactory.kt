/*
 * Maps a LoginEntryType to a new AuthTask: TapTap, Steam and Apple each get their own
 * implementation, and any other type throws IllegalArgumentException.
 */
package com.xd.sdk.account.v2.domain

import com.xd.sdk.account.v2.base.AuthTask
import com.xd.sdk.account.v2.domain.auth.AppleAuthImpl
import com.xd.sdk.account.v2.domain.auth.SteamAuthImpl
import com.xd.sdk.account.v2.domain.auth.TapTapAuthImpl
import com.xd.sdk.common.entities.LoginEntryType

object LoginTaskFactory {

    /**
     * Each call builds a new instance, so the emitter state of the Apple and Steam tasks is never
     * shared between logins.
     */
    fun createAuthTask(loginEntryType: LoginEntryType): AuthTask = when (loginEntryType) {
        LoginEntryType.TAP_TAP -> TapTapAuthImpl()
        LoginEntryType.STEAM -> SteamAuthImpl()
        LoginEntryType.APPLE -> AppleAuthImpl()
        else -> throw IllegalArgumentException("unsupported login entry type: $loginEntryType")
    }
}
