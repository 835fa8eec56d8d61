/*
 * Holds LINE share data (a link URL on top of the base share fields) and makes it Parcelable so it
 * can pass between components. It is created through Builder, whose build() hands itself to the
 * private constructor. Serialization writes the base fields and then linkUrl, and the Parcel
 * constructor reads them back in that same order.
 */
package com.xd.sdk.sharing.impl.line

import android.os.Parcel
import android.os.Parcelable

import com.xd.sdk.sharing.base.AbsShareParam
import com.xd.sdk.sharing.base.SharePlatformType

class LineShareParam : AbsShareParam<LineShareParam, LineShareParam.Builder> {

    val linkUrl: String?

    private constructor(builder: Builder) : super(builder) {
        linkUrl = builder.linkUrl
    }

    constructor(source: Parcel) : super(source) {
        linkUrl = source.readString()
    }

    override val platform: SharePlatformType get() {
        return SharePlatformType.Line
    }

    /**
     * The super call must come first to mirror the Parcel constructor, which lets the base class
     * read its fields before linkUrl.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(linkUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<LineShareParam> =
            object : Parcelable.Creator<LineShareParam> {
                override fun createFromParcel(source: Parcel): LineShareParam {
                    return LineShareParam(source)
                }

                override fun newArray(size: Int): Array<LineShareParam?> {
                    return arrayOfNulls(size)
                }
            }

        @JvmStatic
        fun newBuilder() : Builder {
            return Builder()
        }
    }

    class Builder : AbsShareParam.Builder<LineShareParam, LineShareParam.Builder>() {

        internal var linkUrl: String? = null

        fun setLinkUrl(value: String?): Builder = apply {
            linkUrl = value
        }

        override fun build(): LineShareParam {
            return LineShareParam(this)
        }

        /**
         * A null param returns the builder unchanged rather than clearing it.
         */
        override fun readFrom(param: LineShareParam?): Builder {
            if (param == null) {
                return this
            }
            return super.readFrom(param).setLinkUrl(param.linkUrl)
        }
    }
}
