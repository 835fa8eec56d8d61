/*
 * Describes a web package and passes it through an Android Parcel one field at a time, in a fixed
 * order. It holds a name, version, md5, download URL, force-update flag and optional Online
 * settings.
 */
package com.xd.sdk.web.bean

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
            // Reads in the same order writeToParcel writes. Each !! throws if a null string comes
            // back where one of the four strings is expected.
            override fun createFromParcel(source: Parcel): WebConfig =
                WebConfig(
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readByte() != 0.toByte(),
                    source.readParcelable<Online>(Online::class.java.classLoader)
                )

            override fun newArray(size: Int): Array<WebConfig?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(name)
        writeString(version)
        writeString(md5)
        writeString(downloadUrl)
        writeByte(if (forceUpdate) 1.toByte() else 0.toByte())
        // Writes online as a nested Parcelable, which may be null. It is read back using Online's
        // class loader.
        writeParcelable(online, flags)
    }
}
