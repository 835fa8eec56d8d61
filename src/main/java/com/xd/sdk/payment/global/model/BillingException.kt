/*
 * Wraps Play Billing response codes in a sealed set of exceptions, with one subclass per known
 * BillingResponseCode and Unknown for any other code. Each instance keeps the raw code and the
 * debug message. Its message reads "Billing Error, code=..., msg=...". The companion from
 * functions pick the matching subclass from a BillingResult or from a raw code and message.
 * Callers can then branch with when over types instead of comparing integers.
 */
package com.xd.sdk.payment.global.model

import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult

/**
 * 支付异常
 */
sealed class BillingException(val responseCode: Int, val debugMessage: String) : Exception("Billing Error, code=$responseCode, msg=$debugMessage") {
    class FeatureNotSupported(debugMessage: String = "") : BillingException(BillingResponseCode.FEATURE_NOT_SUPPORTED, debugMessage)
    class ServiceDisconnected(debugMessage: String = "") : BillingException(BillingResponseCode.SERVICE_DISCONNECTED, debugMessage)
    class NetworkError(debugMessage: String = "") : BillingException(BillingResponseCode.NETWORK_ERROR, debugMessage)
    class UserCanceled(debugMessage: String = "") : BillingException(BillingResponseCode.USER_CANCELED, debugMessage)
    class ServiceUnavailable(debugMessage: String = "") : BillingException(BillingResponseCode.SERVICE_UNAVAILABLE, debugMessage)
    class BillingUnavailable(debugMessage: String = "") : BillingException(BillingResponseCode.BILLING_UNAVAILABLE, debugMessage)
    class ItemUnavailable(debugMessage: String = "") : BillingException(BillingResponseCode.ITEM_UNAVAILABLE, debugMessage)
    class DeveloperError(debugMessage: String = "") : BillingException(BillingResponseCode.DEVELOPER_ERROR, debugMessage)
    class Error(debugMessage: String = "") : BillingException(BillingResponseCode.ERROR, debugMessage)
    class ItemAlreadyOwned(debugMessage: String = "") : BillingException(BillingResponseCode.ITEM_ALREADY_OWNED, debugMessage)
    class ItemNotOwned(debugMessage: String = "") : BillingException(BillingResponseCode.ITEM_NOT_OWNED, debugMessage)
    /**
     * Only Unknown takes the code as a parameter, so any code without its own subclass is kept as
     * it is. This includes OK, which none of the other subclasses match.
     */
    class Unknown(respCode: Int, debugMessage: String = "") : BillingException(respCode, debugMessage)

    companion object {
        /**
         * Reads responseCode and debugMessage from the result and passes them to the two-argument
         * overload.
         */
        fun from(billingResult: BillingResult): BillingException {
            return from(billingResult.responseCode, billingResult.debugMessage)
        }

        fun from(respCode: Int, debugMessage: String): BillingException {
            // Example: a code equal to BillingResponseCode.USER_CANCELED with the message "x"
            // gives UserCanceled("x"). A code that matches no branch, such as OK, falls through to
            // Unknown(respCode, "x").
            return when (respCode) {
                BillingResponseCode.NETWORK_ERROR -> NetworkError(debugMessage)
                BillingResponseCode.USER_CANCELED -> UserCanceled(debugMessage)
                BillingResponseCode.SERVICE_UNAVAILABLE -> ServiceUnavailable(debugMessage)
                BillingResponseCode.BILLING_UNAVAILABLE -> BillingUnavailable(debugMessage)
                BillingResponseCode.ITEM_UNAVAILABLE -> ItemUnavailable(debugMessage)
                BillingResponseCode.DEVELOPER_ERROR -> DeveloperError(debugMessage)
                BillingResponseCode.ERROR -> Error(debugMessage)
                BillingResponseCode.ITEM_ALREADY_OWNED -> ItemAlreadyOwned(debugMessage)
                BillingResponseCode.ITEM_NOT_OWNED -> ItemNotOwned(debugMessage)
                BillingResponseCode.FEATURE_NOT_SUPPORTED -> FeatureNotSupported(debugMessage)
                BillingResponseCode.SERVICE_DISCONNECTED -> ServiceDisconnected(debugMessage)
                else -> Unknown(respCode, debugMessage)
            }
        }
    }
}
