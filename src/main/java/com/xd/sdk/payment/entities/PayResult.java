/*
 * Wraps one Play Billing BillingResult in a final field, so the result cannot be swapped after
 * construction.
 */
package com.xd.sdk.payment.entities;

import com.android.billingclient.api.BillingResult;

/**
 * 购买状态结果
 */
public class PayResult {
    public final BillingResult billingResult;

    public PayResult(BillingResult billingResult) {
        this.billingResult = billingResult;
    }
}
