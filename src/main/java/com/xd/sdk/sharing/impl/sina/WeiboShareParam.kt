/*
 * Carries the Weibo-only share options, a video URL and a super-group name, section and extras, on
 * top of AbsShareParam, with the platform fixed to Weibo. Instances are made through the Builder
 * and passed between components as a Parcelable. writeToParcel and the Parcel constructor each let
 * the superclass handle its own fields first, then write or read the four strings in the same
 * order, so the two must be changed together. readFrom on the Builder copies another instance back
 * into a builder.
 */
package com.xd.sdk.sharing.impl.sina

import android.os.Parcel
import android.os.Parcelable

import com.xd.sdk.sharing.base.AbsShareParam
import com.xd.sdk.sharing.base.SharePlatformType

/**
 * The four Weibo fields are read-only after construction and each may be null.
 */
class WeiboShareParam : AbsShareParam<WeiboShareParam, WeiboShareParam.Builder> {
    val videoUrl: String?
    val superGroupName: String?
    val superGroupSection: String?
    val superGroupExtras: String?

    override val platform: SharePlatformType
        get() = SharePlatformType.Weibo

    /**
     * Private, so new instances come only from Builder.build or from a Parcel.
     */
    private constructor(builder: Builder) : super(builder) {
        this.videoUrl = builder.videoUrl
        this.superGroupName = builder.superGroupName
        this.superGroupSection = builder.superGroupSection
        this.superGroupExtras = builder.superGroupExtras
    }

    /**
     * Read order must match writeToParcel: superclass fields, then videoUrl, superGroupName,
     * superGroupSection, superGroupExtras.
     */
    constructor(source: Parcel) : super(source) {
        this.videoUrl = source.readString()
        this.superGroupName = source.readString()
        this.superGroupSection = source.readString()
        this.superGroupExtras = source.readString()
    }

    /**
     * Zero declares that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)

        dest.writeString(this.videoUrl)
        dest.writeString(this.superGroupName)
        dest.writeString(this.superGroupSection)
        dest.writeString(this.superGroupExtras)
    }

    companion object {
        /**
         * Creates a builder for a new share content.
         *
         * @return A builder of share content
         */
        @JvmStatic
        fun newBuilder() : Builder {
            return Builder()
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<WeiboShareParam> {
            override fun createFromParcel(source: Parcel): WeiboShareParam {
                return WeiboShareParam(source)
            }

            override fun newArray(size: Int): Array<WeiboShareParam?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Fields are internal so the private constructor can read them; each setter returns the
     * builder for chaining.
     */
    class Builder : AbsShareParam.Builder<WeiboShareParam, Builder>() {
        internal var videoUrl: String? = null
        internal var superGroupName: String? = null
        internal var superGroupSection: String? = null
        internal var superGroupExtras: String? = null

        fun setVideoUrl(videoUrl: String?): Builder {
            this.videoUrl = videoUrl
            return this
        }

        fun setSuperGroupName(superGroupName: String?): Builder {
            this.superGroupName = superGroupName
            return this
        }

        fun setSuperGroupSection(superGroupSection: String?): Builder {
            this.superGroupSection = superGroupSection
            return this
        }

        fun setSuperGroupExtras(superGroupExtras: String?): Builder {
            this.superGroupExtras = superGroupExtras
            return this
        }

        override fun build(): WeiboShareParam {
            return WeiboShareParam(this)
        }

        /**
         * A null param leaves the builder unchanged; otherwise the base fields are copied by the
         * superclass and the four Weibo fields overwrite any values set earlier.
         */
        override fun readFrom(param: WeiboShareParam?): Builder {
            return if (param == null) {
                this
            } else super.readFrom(param)
                    .setVideoUrl(param.videoUrl)
                    .setSuperGroupName(param.superGroupName)
                    .setSuperGroupSection(param.superGroupSection)
                    .setSuperGroupExtras(param.superGroupExtras)
        }
    }
}
