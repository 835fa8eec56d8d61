/*
 * Stand-in for Google Play Billing (ProductDetailsResponseListener), which needs the Play Store app and is not served
 * by Maven Central. Only the members the SDK calls.
 */
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result);
}
