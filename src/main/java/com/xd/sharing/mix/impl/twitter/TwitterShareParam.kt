/*
 * Holds a Twitter share parameter that adds a link URL to the fields kept by AbsShareParam.
 * Instances are built through Builder or recreated from a Parcel through CREATOR. writeToParcel
 * writes the superclass fields and then linkUrl, and the Parcel constructor reads them back in
 * that order.
 */
package com.xd.sharing.mix.impl.twitter

import android.os.Parcel
import android.os.Parcelable

import com.xd.sharing.mix.base.AbsShareParam
import com.xd.sharing.mix.base.SharePlatformType

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

class TwitterShareParam: AbsShareParam<TwitterShareParam, TwitterShareParam.Builder>  {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TwitterShareParam> {
            override fun createFromParcel(source: Parcel): TwitterShareParam = TwitterShareParam(source)
            override fun newArray(size: Int): Array<TwitterShareParam?> = arrayOfNulls(size)
        }

        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }
    }

    /**
     * 链接Url
     */
    val linkUrl: String?

    constructor(source: Parcel) : super(source) {
        // This is read after super(source) consumes the base fields, matching the order in
        // writeToParcel.
        linkUrl = source.readString()
    }

    override fun describeContents(): Int = 0


    /**
     * Private, so new instances come only from Builder.build.
     */
    private constructor(builder: Builder) : super(builder) {
        this.linkUrl = builder.linkUrl
    }

    override fun getPlatform(): SharePlatformType {
        return SharePlatformType.Twitter
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)

        dest.writeString(linkUrl)
    }

    class Builder: AbsShareParam.Builder<TwitterShareParam, Builder>() {

        internal var linkUrl: String? = null

        override fun build(): TwitterShareParam {
            return TwitterShareParam(this)
        }

        /**
         * A null model leaves the builder as it is. Otherwise the base fields and linkUrl are
         * copied, overwriting any earlier values.
         */
        override fun readFrom(model: TwitterShareParam?): Builder {
            return if (model == null) {
                this
            } else {
                super.readFrom(model)
                        .setLinkUrl(model.linkUrl)
            }
        }

        /**
         * Passing null clears the link; doShare also skips an empty one.
         */
        fun setLinkUrl(linkUrl: String?): Builder {
            this.linkUrl = linkUrl
            return this
        }
    }
}
