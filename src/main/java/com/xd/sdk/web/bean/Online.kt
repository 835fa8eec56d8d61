/*
 * Two booleans that are carried through an Android Parcel as one byte each, where any nonzero byte
 * means true.
 */
package com.xd.sdk.web.bean

import android.os.Parcel
import android.os.Parcelable

data class Online(val enable: Boolean, val onlineUrl: Boolean) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Online> = object : Parcelable.Creator<Online> {
            // Reads enable and then onlineUrl, which is the order writeToParcel writes them.
            // Changing the order on only one side would swap the flags.
            override fun createFromParcel(source: Parcel): Online =
                Online(source.readByte() != 0.toByte(), source.readByte() != 0.toByte())


            override fun newArray(size: Int): Array<Online?> = arrayOfNulls(size)

        }
    }

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeByte(if (enable) 1.toByte() else 0.toByte())
        dest.writeByte(if (onlineUrl) 1.toByte() else 0.toByte())
    }
}
