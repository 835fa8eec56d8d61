/*
 * Extends the purchase event parameters with a product name and payment channel and carries them
 * through a Parcel. Writing calls the base writer first and then the two strings; reading follows
 * the same order, so both sides must change together.
 */
package com.xd.sdk.payment.entities

import android.os.Parcel
import android.os.Parcelable

class ADPurchaseEventParamsBean : XDGPurchaseEventParametersBean {
    var productName: String
    var paymentChannel: String

    constructor(
        orderId: String?,
        eventId: String?,
        revenue: Double,
        inAppPurchaseData: String?,
        inAppDataSignature: String?,
        productName: String,
        paymentChannel: String
    ) : super(orderId, eventId, revenue, inAppPurchaseData, inAppDataSignature) {
        this.productName = productName
        this.paymentChannel = paymentChannel
    }

    // The base class reads its own fields first, then the extra ones follow
    constructor(parcel: Parcel) : super(parcel) {
        // A null string read back becomes empty, so both fields stay non-null.
        productName = parcel.readString() ?: ""
        paymentChannel = parcel.readString() ?: ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(productName)
        parcel.writeString(paymentChannel)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android finds it when it rebuilds this type from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<ADPurchaseEventParamsBean> {
        override fun createFromParcel(parcel: Parcel): ADPurchaseEventParamsBean {
            return ADPurchaseEventParamsBean(parcel)
        }

        override fun newArray(size: Int): Array<ADPurchaseEventParamsBean?> {
            return arrayOfNulls(size)
        }
    }
}
