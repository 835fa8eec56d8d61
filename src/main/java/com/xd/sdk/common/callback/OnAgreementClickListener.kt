/*
 * Reports whether the user confirmed or declined an agreement prompt.
 */
package com.xd.sdk.common.callback

fun interface OnAgreementClickListener {
    fun onResult(isConfirm: Boolean)
}
