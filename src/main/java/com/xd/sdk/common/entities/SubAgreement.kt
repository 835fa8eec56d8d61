/*
 * Pairs an agreement type with its URL and lets the pair pass through a Parcel as two strings.
 */
package com.xd.sdk.common.entities

import android.os.Parcel
import android.os.Parcelable

data class SubAgreement(val type: String?, val url: String?) : Parcelable {
    /**
     * Reads type, then url, matching the order in which writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SubAgreement> {
        override fun createFromParcel(parcel: Parcel): SubAgreement {
            return SubAgreement(parcel)
        }

        override fun newArray(size: Int): Array<SubAgreement?> {
            return arrayOfNulls(size)
        }
    }
}
