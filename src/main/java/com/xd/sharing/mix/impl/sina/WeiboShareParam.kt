/*
 * Holds Weibo-specific share settings on top of the base parameters: a video URL and three
 * super-group strings. A fluent Builder collects them, build() copies them into an immutable
 * instance, and readFrom copies an instance back into a Builder. The object travels as a
 * Parcelable: the superclass writes the base fields first, then the four strings in a fixed order
 * that the Parcel constructor reads back.
 */
package com.xd.sharing.mix.impl.sina

import android.os.Parcel
import android.os.Parcelable
import com.xd.sharing.mix.base.AbsShareParam
import com.xd.sharing.mix.base.SharePlatformType

class WeiboShareParam : AbsShareParam<WeiboShareParam, WeiboShareParam.Builder> {
    val videoUrl: String?
    val superGroupName: String?
    val superGroupSection: String?
    val superGroupExtras: String?

    constructor(source: Parcel) : super(source) {
        // The read order must match writeToParcel exactly; all four fields are strings, so a swap
        // would not fail but would put values in the wrong fields.
        this.videoUrl = source.readString()
        this.superGroupName = source.readString()
        this.superGroupSection = source.readString()
        this.superGroupExtras = source.readString()
    }

    /**
     * Reached only from Builder.build(); values are copied without validation, and WeiboShareImpl
     * later treats an empty super-group name as absent.
     */
    private constructor(builder: Builder) : super(builder) {
        this.videoUrl = builder.videoUrl
        this.superGroupName = builder.superGroupName
        this.superGroupSection = builder.superGroupSection
        this.superGroupExtras = builder.superGroupExtras
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(videoUrl)
        dest.writeString(superGroupName)
        dest.writeString(superGroupSection)
        dest.writeString(superGroupExtras)
    }

    override fun getPlatform(): SharePlatformType {
        return SharePlatformType.Weibo
    }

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
         * A null model returns the Builder unchanged; otherwise the superclass copies the base
         * fields, then all four Weibo fields overwrite the current values.
         */
        override fun readFrom(model: WeiboShareParam?): Builder {
            return if (model == null) {
                this
            } else super.readFrom(model).setVideoUrl(model.videoUrl)
                .setSuperGroupName(model.superGroupName)
                .setSuperGroupSection(model.superGroupSection)
                .setSuperGroupExtras(model.superGroupExtras)
        }
    }

    companion object {
        /**
         * Android reads this static CREATOR field to rebuild instances from a Parcel.
         */
        @JvmField
		val CREATOR = object : Parcelable.Creator<WeiboShareParam> {
            override fun createFromParcel(source: Parcel): WeiboShareParam = WeiboShareParam(source)
            override fun newArray(size: Int): Array<WeiboShareParam?> = arrayOfNulls(size)
        }

        @JvmStatic
        fun newBuilder() = Builder()
    }
}
