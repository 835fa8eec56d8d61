/*
 * Describes a downloadable web bundle by name, version, md5 and download URL, plus a force-update
 * flag and optional Online settings, and parcels these fields.
 */
package com.xd.intl.web.bean

import android.os.Parcel
import android.os.Parcelable

data class WebConfig(
    val name: String,
    val version: String,
    val md5: String,
    val downloadUrl: String,
    val forceUpdate: Boolean = true,
    val online: Online?
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WebConfig> = object : Parcelable.Creator<WebConfig> {
            override fun createFromParcel(parcel: Parcel): WebConfig = with(parcel) {
                // Reads four strings, one byte and then the nested Online in exactly the order
                // writeToParcel writes them; a null string read here throws at the non-null
                // assertion.
                WebConfig(
                    readString()!!, readString()!!,
                    readString()!!, readString()!!,
                    readByte() != 0.toByte(),
                    readParcelable(Online::class.java.classLoader)
                )
            }

            override fun newArray(size: Int): Array<WebConfig?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(name)
        writeString(version)
        writeString(md5)
        writeString(downloadUrl)
        writeByte(if (forceUpdate) 1 else 0)
        // A null online is written as null, and readParcelable then returns null on the read side.
        writeParcelable(online, flags)
    }

    override fun describeContents(): Int {
        return 0
    }
}
