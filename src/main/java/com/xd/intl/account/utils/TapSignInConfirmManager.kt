/*
 * Singleton holding at most one sign-in confirm listener; registering replaces any earlier one,
 * removing sets it to null, and outside code can only read it.
 */
package com.xd.intl.account.utils

import com.xd.intl.account.ui.TapTapSignInConfirmDialogFragment

class TapSignInConfirmManager {
    var tapSignInConfirmListener: TapTapSignInConfirmDialogFragment.ITapSignInConfirmListener? =
        null
        private set

    /**
     * A second registration silently overwrites the first listener.
     */
    fun registerSignInConfirmListener(listener: TapTapSignInConfirmDialogFragment.ITapSignInConfirmListener) {
        tapSignInConfirmListener = listener
    }

    fun removeSignInConfirmListener() {
        tapSignInConfirmListener = null
    }

    companion object {
        val instance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { TapSignInConfirmManager() }
    }
}
