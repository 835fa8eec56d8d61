/*
 * Process-wide singleton, created lazily under a lock, holding at most one sign-in confirm
 * listener. Registering replaces any earlier listener and removing clears it, so
 * getTapSignInConfirmListener may return null.
 */
package com.xd.sdk.account.utils

import com.xd.sdk.account.ui.TapTapSignInConfirmDialogFragment

internal class TapSignInConfirmManager {

    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            TapSignInConfirmManager()
        }
    }

    private var tapSignInConfirmListener: TapTapSignInConfirmDialogFragment.ITapSignInConfirmListener? = null
    fun getTapSignInConfirmListener() = tapSignInConfirmListener
    fun registerSignInConfirmListener(listener: TapTapSignInConfirmDialogFragment.ITapSignInConfirmListener) {
        tapSignInConfirmListener = listener
    }

    fun removeSignInConfirmListener() {
        tapSignInConfirmListener = null
    }


}
