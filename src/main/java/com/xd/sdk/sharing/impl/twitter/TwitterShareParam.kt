/*
 * Holds Twitter share content, the fields of AbsShareParam plus an optional link URL, built
 * through a Builder or restored from a Parcel. Builder.setLinkUrl feeds the private constructor,
 * getLinkUrl exposes the link to TwitterShareImpl, and readFrom copies an existing param back into
 * a builder for editing.
 */
package com.xd.sdk.sharing.impl.twitter

import android.os.Parcel
import android.os.Parcelable

import com.xd.sdk.sharing.base.AbsShareParam
import com.xd.sdk.sharing.base.SharePlatformType

class TwitterShareParam : AbsShareParam<TwitterShareParam, TwitterShareParam.Builder> {
    private val linkUrl: String?

    private constructor(builder: Builder) : super(builder) {
        // Copied at build time, so later setLinkUrl calls on the builder do not change an already
        // built param.
        linkUrl = builder.linkUrl
    }

    constructor(source: Parcel) : super(source) {
        // Read after the base fields, matching the order writeToParcel uses.
        linkUrl = source.readString()
    }

    fun getLinkUrl(): String? {
        return linkUrl
    }

    override val platform: SharePlatformType get() {
        return SharePlatformType.Twitter
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // Written after the base fields; this order must stay in step with the Parcel constructor.
        dest.writeString(linkUrl)
    }

    override fun describeContents(): Int {
        // 0 means the parcel holds no file descriptors.
        return 0
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android's Parcelable lookup needs.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<TwitterShareParam> = object : Parcelable.Creator<TwitterShareParam> {
            override fun createFromParcel(source: Parcel): TwitterShareParam {
                return TwitterShareParam(source)
            }

            override fun newArray(size: Int): Array<TwitterShareParam?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }
    }

    class Builder : AbsShareParam.Builder<TwitterShareParam, Builder>() {
        /**
         * Internal so the private constructor of the outer class can read it.
         */
        internal var linkUrl: String? = null

        fun setLinkUrl(linkUrl: String?): Builder {
            this.linkUrl = linkUrl
            return this
        }

        override fun build(): TwitterShareParam {
            return TwitterShareParam(this)
        }

        override fun readFrom(param: TwitterShareParam?): Builder {
            // A null param leaves the builder unchanged.
            param ?: return this
            // Base fields are copied first, then the link.
            return super.readFrom(param).setLinkUrl(param.getLinkUrl())
        }
    }
}
