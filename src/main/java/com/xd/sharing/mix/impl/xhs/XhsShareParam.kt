/*
 * Holds the share parameters for XHS, adding a video url and a title to the fields kept by
 * AbsShareParam. Instances are created through Builder.build or rebuilt from a Parcel through
 * CREATOR. writeToParcel writes the base fields first, then videoUrl, then title, and the Parcel
 * constructor reads them back in that same order, so both must change together.
 */
package com.xd.sharing.mix.impl.xhs

import android.os.Parcel
import android.os.Parcelable
import com.xd.sharing.mix.base.AbsShareParam
import com.xd.sharing.mix.base.SharePlatformType

/**
 * 小红书分享参数配置
 */
class XhsShareParam : AbsShareParam<XhsShareParam, XhsShareParam.Builder> {

    val videoUrl: String?
    val title: String?

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Tags this param as XHS, so the platform type can be read from an ISharePlatformParam.
     */
    override fun getPlatform(): SharePlatformType {
        return SharePlatformType.XHS
    }

    /**
     * The constructor is private, so callers go through newBuilder and build, which copy the
     * builder's current values.
     */
    private constructor(builder: Builder) : super(builder) {
        videoUrl = builder.videoUrl
        title = builder.title
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The base class writes first, so its fields are read back first by super(source) in the
        // Parcel constructor.
        super.writeToParcel(dest, flags)
        dest.writeString(videoUrl)
        dest.writeString(title)
    }

    constructor(source: Parcel) : super(source) {
        videoUrl = source.readString()
        title = source.readString()
    }

    class Builder : AbsShareParam.Builder<XhsShareParam, Builder>() {

        fun setVideoUrl(videoUrl: String?): Builder {
            this.videoUrl = videoUrl
            return this
        }

        fun setTitle(title: String?): Builder {
            this.title = title
            return this
        }

        /**
         * These fields are internal so that the private XhsShareParam constructor can read them.
         */
        internal var videoUrl: String? = null
        internal var title: String? = null
        override fun build(): XhsShareParam {
            return XhsShareParam(this)
        }

        /**
         * Copies the base fields, then the video url and the title, from an existing param. A null
         * model leaves the builder unchanged.
         */
        override fun readFrom(model: XhsShareParam?): Builder {
            model?.let {
                return super.readFrom(it)
                    .setVideoUrl(it.videoUrl)
                    .setTitle(it.title)
            }
            return this
        }

    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<XhsShareParam> =
            object : Parcelable.Creator<XhsShareParam> {
                override fun createFromParcel(source: Parcel): XhsShareParam {
                    return XhsShareParam(source)
                }

                override fun newArray(size: Int): Array<XhsShareParam?> {
                    return arrayOfNulls(size)
                }
            }

        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }

    }
}
