package com.xd.sdk.common.callback

/**
 * Receives whether the user confirmed an agreement prompt.
 */
interface OnAgreementClickListener {
    fun onResult(isConfirm: Boolean)
}
