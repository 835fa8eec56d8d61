/*
 * An Action that bundles one billing result with its purchase in public final fields, so receivers
 * read both directly and neither can be reassigned.
 */
package com.xd.intl.payment.models;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.BillingResult;
import com.xd.sdk.common.model.Action;

public class GooglePurchaseUpdateAction extends Action {

    public final BillingResult billingResult;
    public final Purchase purchase;

    public GooglePurchaseUpdateAction(BillingResult billingResult, Purchase purchase){
        this.billingResult = billingResult;
        this.purchase = purchase;
    }

}
