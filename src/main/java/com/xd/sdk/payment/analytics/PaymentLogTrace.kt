/*
 * Carries the identifiers of one payment attempt for analytics logging and lets it be passed
 * between Android components as a Parcelable. Session id and product id are fixed at creation,
 * platform, type and channel stay mutable, and the trade numbers start empty and are set later.
 * Companion factories preset platform, type and channel for each payment flow. The parcel
 * constructor must read the seven strings in the same order that writeToParcel writes them.
 */
package com.xd.sdk.payment.analytics

import android.os.Parcel
import android.os.Parcelable
import java.util.UUID

class PaymentLogTrace(
    val eventSessionId: String = UUID.randomUUID().toString(),
    val productId: String,
    var paymentPlatform: String,
    var paymentType: String,
    var paymentChannel: String
) : Parcelable {

    @Volatile
    var tradeNo: String = ""

    @Volatile
    var bankTradeNo: String = ""

    /**
     * A null string falls back to a fresh UUID for the session id and to "" for the other fields,
     * so a missing session id yields a new, unrelated id.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString() ?: UUID.randomUUID().toString(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    ) {
        // Read after the five constructor fields because writeToParcel writes the trade numbers
        // sixth and seventh.
        tradeNo = parcel.readString() ?: ""
        bankTradeNo = parcel.readString() ?: ""
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(eventSessionId)
        dest.writeString(productId)
        dest.writeString(paymentPlatform)
        dest.writeString(paymentType)
        dest.writeString(paymentChannel)
        dest.writeString(tradeNo)
        dest.writeString(bankTradeNo)
    }

    /**
     * 0 because no file descriptors are written.
     */
    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PaymentLogTrace> {
            override fun createFromParcel(parcel: Parcel): PaymentLogTrace =
                PaymentLogTrace(parcel)

            override fun newArray(size: Int): Array<PaymentLogTrace?> =
                arrayOfNulls(size)
        }

        /**
         * All Google factories use "Google" as platform and channel and differ only in type, e.g.
         * googleRestore gives "Google_restore".
         */
        @JvmStatic
        fun google(productId: String): PaymentLogTrace =
            PaymentLogTrace(
                productId = productId,
                paymentPlatform = "Google",
                paymentType = "Google",
                paymentChannel = "Google"
            )

        @JvmStatic
        fun googlePending(productId: String): PaymentLogTrace =
            PaymentLogTrace(
                productId = productId,
                paymentPlatform = "Google",
                paymentType = "Google_pending",
                paymentChannel = "Google"
            )

        @JvmStatic
        fun googleRestore(productId: String): PaymentLogTrace =
            PaymentLogTrace(
                productId = productId,
                paymentPlatform = "Google",
                paymentType = "Google_restore",
                paymentChannel = "Google"
            )

        @JvmStatic
        fun googleRepay(productId: String): PaymentLogTrace =
            PaymentLogTrace(
                productId = productId,
                paymentPlatform = "Google",
                paymentType = "Google_repay",
                paymentChannel = "Google"
            )

        @JvmStatic
        fun googleUnexpected(productId: String): PaymentLogTrace =
            PaymentLogTrace(
                productId = productId,
                paymentPlatform = "Google",
                paymentType = "Google_unexpected",
                paymentChannel = "Google"
            )

        /**
         * Type and channel start empty; since they are vars, callers can fill them in later.
         */
        @JvmStatic
        fun nativePay(productId: String): PaymentLogTrace =
            PaymentLogTrace(
                productId = productId,
                paymentPlatform = "NativePay",
                paymentType = "",
                paymentChannel = ""
            )

        @JvmStatic
        fun web(productId: String): PaymentLogTrace =
            PaymentLogTrace(
                productId = productId,
                paymentPlatform = "Web",
                paymentType = "",
                paymentChannel = ""
            )
    }
}
