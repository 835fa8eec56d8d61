/*
 * Holds two boolean flags and parcels each as one byte, enable first and then onlineUrl.
 */
package com.xd.intl.web.bean

import android.os.Parcel
import android.os.Parcelable

data class Online(
    val enable: Boolean,
    val onlineUrl: Boolean
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (enable) 1 else 0)
        parcel.writeByte(if (onlineUrl) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Online> = object : Parcelable.Creator<Online> {
            override fun createFromParcel(parcel: Parcel): Online = with(parcel) {
                // The bytes are read back in the same order they were written, and any nonzero
                // byte counts as true, so reordering either side would swap the two flags.
                Online(readByte() != 0.toByte(), readByte() != 0.toByte())
            }

            override fun newArray(size: Int): Array<Online?> {
                return arrayOfNulls(size)
            }
        }
    }
}
