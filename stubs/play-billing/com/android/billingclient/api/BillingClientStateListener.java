/*
 * Stand-in for Google Play Billing (BillingClientStateListener), which needs the Play Store app and is not served
 * by Maven Central. Only the members the SDK calls.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
