/*
 * Describes one agreement option (required flag, title, name) and parcels it, so option lists can
 * travel inside AgreementConfigV2Wrapper.
 */
package com.xd.sdk.common.entities

import android.os.Parcel
import android.os.Parcelable

data class AgreementOptionConfig(val required: Boolean, val title: String?, val name: String?) :
    Parcelable {

    /**
     * Declared outside the constructor, so equals, hashCode, copy and parcelling all ignore it;
     * after a parcel round trip it is false again.
     */
    var isSelected = false

    constructor(parcel: Parcel) : this(
        parcel.readByte() != 0.toByte(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (required) 1 else 0)
        parcel.writeString(title)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AgreementOptionConfig> {
        override fun createFromParcel(parcel: Parcel): AgreementOptionConfig {
            return AgreementOptionConfig(parcel)
        }

        override fun newArray(size: Int): Array<AgreementOptionConfig?> {
            return arrayOfNulls(size)
        }
    }
}
