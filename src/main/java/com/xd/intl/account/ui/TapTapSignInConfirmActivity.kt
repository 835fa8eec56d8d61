/*
 * Hosts the TapTap sign-in confirm dialog in a bare activity. It sends the user's choice to the
 * listener held by the shared TapSignInConfirmManager instance, then finishes.
 */
package com.xd.intl.account.ui

import android.app.Activity
import android.os.Bundle

import com.xd.sdk.account.ui.TapTapSignInConfirmDialogFragment
import com.xd.sdk.account.utils.TapSignInConfirmManager

class TapTapSignInConfirmActivity : Activity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val tapSignInDialogFragment = TapTapSignInConfirmDialogFragment.newInstance(object : TapTapSignInConfirmDialogFragment.ITapSignInConfirmListener {
            // The permission array is forwarded only if a listener is registered; the activity
            // finishes either way.
            override fun onOneKeySignIn(permissionArray: Array<String>) {
                TapSignInConfirmManager.instance.getTapSignInConfirmListener()?.onOneKeySignIn(permissionArray)
                finish()
            }

            override fun onSignInCancel() {
                TapSignInConfirmManager.instance.getTapSignInConfirmListener()?.onSignInCancel()
                finish()
            }

        })
        // The dialog is shown only when it has not already been added, so it is not attached
        // twice.
        if (!tapSignInDialogFragment.isAdded) {
            tapSignInDialogFragment.show(fragmentManager, "TapTapSignInConfirmDialogFragment")
        }
    }
}
