/*
 * Carries the Douyin share settings, which are the inherited AbsShareParam fields plus a video
 * path, built through Builder or rebuilt from a Parcel. writeToParcel writes the base fields first
 * and then videoUrl, and the Parcel constructor reads them in the same order. Any new field must
 * be added at the same position on both sides.
 */
package com.xd.sdk.sharing.impl.douyin

import android.os.Parcel
import android.os.Parcelable
import com.xd.sdk.sharing.base.AbsShareParam
import com.xd.sdk.sharing.base.SharePlatformType

class DouYinShareParam : AbsShareParam<DouYinShareParam, DouYinShareParam.Builder> {
    val videoUrl: String?

    private constructor(builder: Builder) : super(builder) {
        videoUrl = builder.videoUrl
    }

    override val platform: SharePlatformType
        get() = SharePlatformType.DouYin

    constructor (parcel: Parcel) : super(parcel) {
        videoUrl = parcel.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        with(dest) {
            writeString(videoUrl)
        }
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }

        @JvmField
        val CREATOR: Parcelable.Creator<DouYinShareParam> = object : Parcelable.Creator<DouYinShareParam> {
            override fun createFromParcel(source: Parcel): DouYinShareParam {
                return DouYinShareParam(source)
            }

            override fun newArray(size: Int): Array<DouYinShareParam?> {
                return arrayOfNulls(size)
            }
        }
    }

    class Builder : AbsShareParam.Builder<DouYinShareParam, Builder>() {
        /**
         * Read by the private constructor when build runs; it stays null unless setVideoUrl is
         * called.
         */
        internal var videoUrl: String? = null
        /**
         * 设置视频文件地址。
         *
         * @param videoUrl
         */
        fun setVideoUrl(videoUrl: String?): Builder {
            this.videoUrl = videoUrl
            return this
        }

        override fun build(): DouYinShareParam {
            return DouYinShareParam(this)
        }

        /**
         * A null param leaves the builder unchanged; otherwise super.readFrom copies the base
         * fields and then videoUrl is copied.
         */
        override fun readFrom(param: DouYinShareParam?): Builder {
            if (param == null) {
                return this
            }
            return super.readFrom(param)
                .setVideoUrl(param.videoUrl)
        }
    }
}
