/*
 * Adds a product name and a payment channel to the purchase event parameters, and makes the
 * combined object Parcelable. The parcel constructor reads the parent's fields first and then
 * these two strings. This matches the order in which writeToParcel writes them, so any field added
 * on one side must be added at the same position on the other.
 */
package com.xd.intl.payment.entities

import android.os.Parcel
import android.os.Parcelable

internal class ADPurchaseEventParamsBean : XDGPurchaseEventParametersBean {
    var productName: String
    var paymentChannel: String

    constructor(
        orderID: String?,
        productID: String?,
        revenue: Double,
        currency: String?,
        quantity: String?,
        productName: String,
        paymentChannel: String
    ) : super(orderID, productID, revenue, currency, quantity) {
        this.productName = productName
        this.paymentChannel = paymentChannel
    }

    constructor(parcel: Parcel) : super(parcel) {
        // Both fields are non-null, so a null read from the parcel becomes an empty string. The
        // second read must stay after the first to match the write order.
        productName = parcel.readString() ?: ""
        paymentChannel = parcel.readString() ?: ""
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The parent's fields must be written first, because the parent's parcel constructor
        // consumes them before this class reads its own.
        super.writeToParcel(parcel, flags)
        parcel.writeString(productName)
        parcel.writeString(paymentChannel)
    }

    companion object CREATOR : Parcelable.Creator<ADPurchaseEventParamsBean> {
        override fun createFromParcel(parcel: Parcel): ADPurchaseEventParamsBean {
            return ADPurchaseEventParamsBean(parcel)
        }

        override fun newArray(size: Int): Array<ADPurchaseEventParamsBean?> {
            return arrayOfNulls(size)
        }
    }


}
