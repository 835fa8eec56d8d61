/*
 * Carries the Instagram share input: the base AbsShareParam fields plus an optional videoUrl. It
 * is made through Builder or rebuilt from a Parcel.
 */
package com.xd.sdk.sharing.impl.ins

import android.os.Parcel
import android.os.Parcelable
import com.xd.sdk.sharing.base.AbsShareParam
import com.xd.sdk.sharing.base.SharePlatformType

class InstagramShareParam : AbsShareParam<InstagramShareParam, InstagramShareParam.Builder> {
    override val platform: SharePlatformType
        get() = SharePlatformType.Instagram

    val videoUrl: String?

    private constructor(builder: Builder) : super(builder) {
        videoUrl = builder.videoUrl
    }

    /**
     * Reads the base fields first and videoUrl last, the same order that writeToParcel writes
     * them. Changing one side without the other shifts the fields that are read.
     */
    constructor(source: Parcel) : super(source) {
        videoUrl = source.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(videoUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Builder : AbsShareParam.Builder<InstagramShareParam, Builder>() {
        /**
         * Copied into the param by the private constructor when build is called; stays null if it
         * was never set.
         */
        internal var videoUrl: String? = null

        fun setVideoUrl(videoUrl: String?): Builder {
            this.videoUrl = videoUrl
            return this
        }

        override fun build(): InstagramShareParam {
            return InstagramShareParam(this)
        }
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }

        /**
         * Used by Android to recreate the param from a Parcel through the Parcel constructor.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<InstagramShareParam> =
            object : Parcelable.Creator<InstagramShareParam> {
                override fun createFromParcel(parcel: Parcel): InstagramShareParam {
                    return InstagramShareParam(
                        parcel
                    )
                }

                override fun newArray(size: Int): Array<InstagramShareParam?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
