/*
 * Parcelable bundle of agreement texts and options that can be passed between Android components.
 * writeToParcel writes seven strings and then the options list. The Parcel constructor reads them
 * back in the same order. CREATOR is what the platform uses to rebuild instances.
 */
package com.xd.intl.common.entities

import android.os.Parcel
import android.os.Parcelable

data class AgreementConfigV2Wrapper(
    val region: String?,
    val title: String?,
    val summary: String?,
    val prompt: String?,
    val agree: String?,
    val disagree: String?,
    val allOptionsText: String?,
    val options: List<AgreementOptionConfig>?,
) : Parcelable {
    /**
     * The read order must match writeToParcel exactly, because Parcel data carries no field names;
     * options are rebuilt through AgreementOptionConfig.CREATOR.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createTypedArrayList(AgreementOptionConfig.CREATOR)
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: android.os.Parcel, flags: Int) {
        parcel.writeString(region)
        parcel.writeString(title)
        parcel.writeString(summary)
        parcel.writeString(prompt)
        parcel.writeString(agree)
        parcel.writeString(disagree)
        parcel.writeString(allOptionsText)
        // A null list is written as a null marker, so createTypedArrayList returns null rather
        // than an empty list.
        parcel.writeTypedList(options)
    }

    companion object CREATOR : Parcelable.Creator<AgreementConfigV2Wrapper> {
        override fun createFromParcel(parcel: android.os.Parcel): AgreementConfigV2Wrapper {
            return AgreementConfigV2Wrapper(parcel)
        }

        override fun newArray(size: Int): Array<AgreementConfigV2Wrapper?> {
            return arrayOfNulls(size)
        }
    }
}
