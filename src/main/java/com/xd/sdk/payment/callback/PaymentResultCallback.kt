/*
 * Callback with two outcomes: an XDGError, or success data of type DATA.
 */
package com.xd.sdk.payment.callback

import com.xd.sdk.common.base.XDGError

interface PaymentResultCallback<DATA> {

    fun onError(xdgError: XDGError)

    fun onSuccess(data: DATA)
}
