/*
 * Holds either a SkuDetails list or a z_2 list under one sealed type, letting callers branch by
 * variant.
 */
package com.xd.intl.payment.entities

import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.z_2

internal sealed class GoogleProductWrapper {
    data class ProductDetailsWrapper(val list: List<z_2>) : GoogleProductWrapper()

    data class SkuDetailsWrapper(val list: List<SkuDetails>) : GoogleProductWrapper()
}
