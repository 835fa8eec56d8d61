/*
 * Carries a single region's agreement texts, button labels and option list through an Android
 * Parcel, so it can cross component boundaries; reading and writing rely on one fixed field order.
 */
package com.xd.sdk.common.entities

import android.os.Parcel
import android.os.Parcelable

data class AgreementConfigV2Wrapper(val region: String?,
                                    val title: String?, val summary: String?, val prompt: String?,
                                    val agree: String?, val disagree: String?, val allOptionsText: String?,
                                    val options: List<AgreementOptionConfig>?) : Parcelable {
    /**
     * Reads the seven strings in exactly the order writeToParcel writes them, then the options;
     * reordering either side alone shifts every field into the wrong property.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createTypedArrayList(AgreementOptionConfig)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(region)
        parcel.writeString(title)
        parcel.writeString(summary)
        parcel.writeString(prompt)
        parcel.writeString(agree)
        parcel.writeString(disagree)
        parcel.writeString(allOptionsText)
        // createTypedArrayList reads this back through AgreementOptionConfig's CREATOR, and a null
        // list comes back as null.
        parcel.writeTypedList(options)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR because Android's Parcelable framework looks up a static field of that name to
     * rebuild instances and arrays.
     */
    companion object CREATOR : Parcelable.Creator<AgreementConfigV2Wrapper> {
        override fun createFromParcel(parcel: Parcel): AgreementConfigV2Wrapper {
            return AgreementConfigV2Wrapper(parcel)
        }

        override fun newArray(size: Int): Array<AgreementConfigV2Wrapper?> {
            return arrayOfNulls(size)
        }
    }
}
