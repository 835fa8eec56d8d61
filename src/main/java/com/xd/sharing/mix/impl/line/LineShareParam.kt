/*
 * Parcelable share parameters for LINE that add an optional link URL to the base fields, built
 * through a Builder or read back from a Parcel. writeToParcel writes the base fields first and
 * linkUrl after them. The Parcel constructor reads them in that same order, so the two must always
 * change together.
 */
package com.xd.sharing.mix.impl.line

import android.os.Parcel
import android.os.Parcelable

import com.xd.sharing.mix.base.AbsShareParam
import com.xd.sharing.mix.base.SharePlatformType

class LineShareParam : AbsShareParam<LineShareParam, LineShareParam.Builder> {

    val linkUrl: String?

    constructor(source: Parcel) : super(source) {
        linkUrl = source.readString()
    }

    /**
     * Copies linkUrl from the builder after the base constructor has taken the shared fields.
     */
    private constructor(builder: Builder) : super(builder) {
        linkUrl = builder.linkUrl
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun getPlatform(): SharePlatformType = SharePlatformType.Line

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(linkUrl)
    }

    class Builder : AbsShareParam.Builder<LineShareParam, Builder>() {

        internal var linkUrl: String? = null

        fun setLinkUrl(linkUrl: String?) = apply { this.linkUrl = linkUrl }

        /**
         * A null model leaves the builder unchanged. Otherwise the base fields are copied first
         * and linkUrl after them.
         */
        override fun readFrom(model: LineShareParam?) = if (model == null) this else super.readFrom(model).setLinkUrl(model.linkUrl)

        override fun build(): LineShareParam = LineShareParam(this)
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()

        @JvmField
        val CREATOR: Parcelable.Creator<LineShareParam> = object : Parcelable.Creator<LineShareParam> {
            override fun createFromParcel(source: Parcel): LineShareParam = LineShareParam(source)
            override fun newArray(size: Int): Array<LineShareParam?> = arrayOfNulls(size)
        }
    }
}
