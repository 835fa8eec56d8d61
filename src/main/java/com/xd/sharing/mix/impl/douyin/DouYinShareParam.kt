/*
 * Holds the DouYin share parameters: the base fields from AbsShareParam plus an optional videoUrl.
 * Instances are built through Builder or restored from a Parcel via CREATOR. The builder passes
 * videoUrl into the private constructor, and readFrom copies an existing param back into a
 * builder.
 */
package com.xd.sharing.mix.impl.douyin

import android.os.Parcel
import android.os.Parcelable
import com.xd.sharing.mix.base.AbsShareParam
import com.xd.sharing.mix.base.SharePlatformType

class DouYinShareParam : AbsShareParam<DouYinShareParam, DouYinShareParam.Builder> {

    val videoUrl: String?

    private constructor(builder: Builder) : super(builder) {
        videoUrl = builder.videoUrl
    }

    /**
     * This must read in the same order that writeToParcel writes: base fields first, then
     * videoUrl.
     */
    constructor(source: Parcel) : super(source) {
        videoUrl = source.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(videoUrl)
    }

    override fun describeContents(): Int = 0

    override fun getPlatform() = SharePlatformType.DouYin

    class Builder : AbsShareParam.Builder<DouYinShareParam, Builder>() {
        internal var videoUrl: String? = null

        /**
         * Stores the value as given; null or empty is accepted, and it later decides which media
         * DouYinShareImpl sends.
         */
        fun setVideoUrl(videoPath: String?): Builder {
            this.videoUrl = videoPath
            return this
        }

        override fun build(): DouYinShareParam {
            return DouYinShareParam(this)
        }

        override fun readFrom(model: DouYinShareParam?): Builder {
            // A null model leaves the builder unchanged.
            return if (model == null) this
            else super.readFrom(model).setVideoUrl(model.videoUrl)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DouYinShareParam> =
            object : Parcelable.Creator<DouYinShareParam> {
                override fun createFromParcel(source: Parcel): DouYinShareParam {
                    return DouYinShareParam(source)
                }

                override fun newArray(size: Int): Array<DouYinShareParam?> {
                    return arrayOfNulls(size)
                }
            }

        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }
    }

}
