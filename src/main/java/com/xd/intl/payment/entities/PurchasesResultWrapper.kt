/*
 * Pairs a BillingResult with its list of Purchase objects as one return value.
 */
package com.xd.intl.payment.entities

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.BillingResult

internal data class PurchasesResultWrapper(
    val billingResult: BillingResult,
    val purchasesList: List<Purchase>
)
