/*
 * Carries Facebook-specific share inputs (video URL, link URL and link summary) on top of the base
 * AbsShareParam fields. Instances are created through Builder or rebuilt from a Parcel. The Parcel
 * constructor must read fields in the same order writeToParcel writes them: base fields through
 * super first, then videoUrl, linkUrl and linkSummary.
 */
package com.xd.sdk.sharing.impl.facebook

import android.os.Parcel
import android.os.Parcelable

import com.xd.sdk.sharing.base.AbsShareParam
import com.xd.sdk.sharing.base.SharePlatformType

/**
 * Facebook
 *
 * Facebook分享参数
 *
 */
class FacebookShareParam : AbsShareParam<FacebookShareParam,FacebookShareParam.Builder> {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FacebookShareParam> = object : Parcelable.Creator<FacebookShareParam> {
            override fun createFromParcel(source: Parcel): FacebookShareParam {
                return FacebookShareParam(source)
            }

            override fun newArray(size: Int): Array<FacebookShareParam?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun newBuilder() :Builder{
            return Builder()
        }
    }

    override val platform: SharePlatformType
        get() = SharePlatformType.Facebook

    val videoUrl: String?
    val linkUrl: String?
    val linkSummary: String?

    constructor(source: Parcel) : super(source) {
        // Reads must mirror the write order in writeToParcel; swapping two lines would put each
        // string into the wrong field.
        videoUrl = source.readString()
        linkUrl = source.readString()
        linkSummary = source.readString()
    }

    private constructor(builder: Builder) : super(builder) {
        videoUrl = builder.videoUrl
        linkUrl = builder.linkUrl
        linkSummary = builder.linkSummary
    }


    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(videoUrl)
        dest.writeString(linkUrl)
        dest.writeString(linkSummary)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Builder : AbsShareParam.Builder<FacebookShareParam,Builder>() {
        internal var videoUrl: String? = null
        internal var linkUrl: String? = null
        internal var linkSummary: String? = null

        fun setVideoUrl(videoUrl: String?) = apply {
            this.videoUrl = videoUrl
        }

        fun setLinkUrl(linkUrl: String?) = apply {
            this.linkUrl = linkUrl
        }
        fun setLinkSummary(linkSummary: String?) = apply {
            this.linkSummary = linkSummary
        }

        override fun build(): FacebookShareParam {
            return FacebookShareParam(this)
        }

        /**
         * A null param leaves the builder unchanged. Otherwise the base fields are copied through
         * super first, then the three Facebook fields, so a builder can be seeded from an existing
         * param and edited.
         */
        override fun readFrom(param: FacebookShareParam?): Builder {
            param?:run { return this }
            return super.readFrom(param)
                .setVideoUrl(param.videoUrl)
                .setLinkUrl(param.linkUrl)
                .setLinkSummary(param.linkSummary)
        }
    }
}
