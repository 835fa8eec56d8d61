/*
 * Stand-in for Google Play Billing (PurchasesResponseListener), which needs the Play Store app and is not served
 * by Maven Central. Only the members the SDK calls.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
