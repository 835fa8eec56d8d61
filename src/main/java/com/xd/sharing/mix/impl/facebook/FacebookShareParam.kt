/*
 * Immutable, parcelable Facebook share parameters that add a video URL, a link URL and a link
 * summary to the base AbsShareParam fields. Instances come from Builder.build or from a Parcel
 * through CREATOR. writeToParcel and the Parcel constructor must keep the same order: base fields
 * first, then videoUrl, linkUrl and linkSummary.
 */
package com.xd.sharing.mix.impl.facebook

import android.os.Parcel
import android.os.Parcelable
import com.xd.sharing.mix.base.AbsShareParam
import com.xd.sharing.mix.base.SharePlatformType
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

class FacebookShareParam : AbsShareParam<FacebookShareParam, FacebookShareParam.Builder> {

    val videoUrl: String?
    val linkUrl: String?
    val linkSummary: String?

    override fun describeContents(): Int {
        return 0
    }

    override fun getPlatform(): SharePlatformType {
        return SharePlatformType.Facebook
    }

    /**
     * The base class writes its fields first, so the three strings here must follow in the order
     * the Parcel constructor reads them.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(videoUrl)
        dest.writeString(linkUrl)
        dest.writeString(linkSummary)
    }

    companion object {

        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }

        @JvmField
        val CREATOR: Parcelable.Creator<FacebookShareParam> = object :
            Parcelable.Creator<FacebookShareParam> {

            override fun createFromParcel(source: Parcel): FacebookShareParam {
                return FacebookShareParam(source)
            }

            override fun newArray(size: Int): Array<FacebookShareParam?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Reads in the same order that writeToParcel writes; changing one side alone would shift every
     * field after it.
     */
    constructor(source: Parcel) : super(source) {
        videoUrl = source.readString()
        linkUrl = source.readString()
        linkSummary = source.readString()
    }

    /**
     * Private, so code outside this class can only create instances through Builder.build, besides
     * the Parcel constructor used by CREATOR.
     */
    private constructor(builder: Builder) : super(builder) {
        videoUrl = builder.videoUrl
        linkUrl = builder.linkUrl
        linkSummary = builder.linkSummary
    }

    class Builder : AbsShareParam.Builder<FacebookShareParam, Builder>() {
        internal var videoUrl: String? = null
        internal var linkUrl: String? = null
        internal var linkSummary: String? = null

        fun setVideoUrl(videoPath: String?): Builder {
            this.videoUrl = videoPath
            return this
        }

        fun setLinkUrl(linkUrl: String?): Builder {
            this.linkUrl = linkUrl
            return this
        }

        fun setLinkSummary(linkSummary: String?): Builder {
            this.linkSummary = linkSummary
            return this
        }
        /**
         * A null model leaves the builder unchanged. Otherwise the base fields are copied through
         * super.readFrom, then the three Facebook fields.
         */
        override fun readFrom(model: FacebookShareParam?): Builder {
            return if (model == null) this else super.readFrom(model).setVideoUrl(model.videoUrl)
                .setLinkUrl(model.linkUrl).setLinkSummary(model.linkSummary)
        }

        override fun build(): FacebookShareParam {
            return FacebookShareParam(this)
        }
    }
}
