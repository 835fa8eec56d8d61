/*
 * Parcelable TikTok share parameter that adds an optional videoUrl to the fields AbsShareParam
 * already carries, and is built through its Builder. The base class writes and reads its fields
 * first and videoUrl follows, so writeToParcel and the Parcel constructor must keep the same
 * order.
 */
package com.xd.sdk.sharing.impl.tiktok

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.xd.sdk.sharing.base.AbsShareParam
import com.xd.sdk.sharing.base.SharePlatformType

class TikTokShareParam: AbsShareParam<TikTokShareParam, TikTokShareParam.Builder> {
    companion object {
        /**
         * Exposed as a static field because Android finds a Parcelable's CREATOR by that field
         * name when it unparcels.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<TikTokShareParam> {
            override fun createFromParcel(source: Parcel): TikTokShareParam = TikTokShareParam(source)

            override fun newArray(size: Int): Array<TikTokShareParam?> = arrayOfNulls(size)

        }

        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }

    /**
     * 短视频地址
     */
    val videoUrl: String?

    private constructor(builder: Builder) : super(builder) {
        this.videoUrl = builder.videoUrl
    }

    constructor(source: Parcel) : super(source) {
        this.videoUrl = source.readString()
    }

    class Builder: AbsShareParam.Builder<TikTokShareParam, Builder>() {
        internal var videoUrl: String? = null

        fun setVideoUrl(videoUrl: String?): Builder {
            this.videoUrl = videoUrl
            return this
        }

        override fun build(): TikTokShareParam = TikTokShareParam(this)

        @SuppressLint("RestrictedApi")
        override fun readFrom(param: TikTokShareParam?): Builder {
            if (param == null) {
                return this
            }
            return super.readFrom(param).setVideoUrl(param.videoUrl)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(videoUrl)
    }

    override fun describeContents(): Int = 0

    /**
     * Fixed to TikTok for every instance.
     */
    override val platform: SharePlatformType
        get() = SharePlatformType.TikTok
}
