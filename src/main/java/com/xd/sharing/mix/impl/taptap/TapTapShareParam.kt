/*
 * Holds an immutable TapTap share parameter that adds app ID, group label ID, hashtag IDs, title
 * and fail URL to the fields kept by AbsShareParam. Instances come either from Builder.build or
 * from a Parcel through CREATOR. writeToParcel writes the superclass fields first and then the
 * five strings in a fixed order. The Parcel constructor reads them back in that same order.
 * Builder.readFrom copies an existing instance so that it can be changed and rebuilt.
 */
package com.xd.sharing.mix.impl.taptap

import android.os.Parcel
import android.os.Parcelable

import com.xd.sharing.mix.base.AbsShareParam
import com.xd.sharing.mix.base.SharePlatformType

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

class TapTapShareParam: AbsShareParam<TapTapShareParam, TapTapShareParam.Builder> {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TapTapShareParam> {
            override fun createFromParcel(parcel: Parcel): TapTapShareParam = TapTapShareParam(parcel)
            override fun newArray(size: Int): Array<TapTapShareParam?> = arrayOfNulls(size)
        }

        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }
    }

    /**
     * TapTap 的移动应用 ID
     */
    val appId: String?

    /**
     * TapTap 的游戏浮标圈子 ID
     */
    val groupLabelId: String?

    /**
     * TapTap 的话题 ID
     */
    val hashtagIds: String?

    /**
     * 分享标题
     */
    val title: String?

    /**
     * 失败时使用的 Url
     */
    val failUrl: String?

    constructor(source: Parcel) : super(source) {
        // After super(source) has consumed the base fields, these reads must follow writeToParcel
        // exactly. Swapping any two of them would put values into the wrong fields.
        appId = source.readString()
        groupLabelId = source.readString()
        hashtagIds = source.readString()
        title = source.readString()
        failUrl = source.readString()
    }

    override fun describeContents(): Int = 0

    /**
     * Private, so new instances are created only through Builder.build.
     */
    private constructor(builder: Builder) : super(builder) {
        this.appId = builder.appId
        this.groupLabelId = builder.groupLabelId
        this.hashtagIds = builder.hashtagIds
        this.title = builder.title
        this.failUrl = builder.failUrl
    }

    override fun getPlatform(): SharePlatformType {
        return SharePlatformType.TapTap
    }

    /**
     * The superclass fields go first, so the Parcel constructor can let super(source) consume them
     * before it reads these five.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)

        dest.writeString(appId)
        dest.writeString(groupLabelId)
        dest.writeString(hashtagIds)
        dest.writeString(title)
        dest.writeString(failUrl)
    }

    class Builder: AbsShareParam.Builder<TapTapShareParam, Builder>() {

        /**
         * Internal visibility lets the outer class's private constructor read these fields;
         * callers set them through the chained setters.
         */
        internal var appId: String? = null
        internal var groupLabelId: String? = null
        internal var hashtagIds: String? = null
        internal var title: String? = null
        internal var failUrl: String? = null

        override fun build(): TapTapShareParam {
            return TapTapShareParam(this)
        }

        /**
         * A null model leaves the builder unchanged. Otherwise super.readFrom copies the base
         * fields, then these five are copied, each overwriting any value already set.
         */
        override fun readFrom(model: TapTapShareParam?): Builder {
            return if (model == null) {
                this
            } else {
                super.readFrom(model)
                        .setAppId(model.appId)
                        .setGroupLabelId(model.groupLabelId)
                        .setHashtagIds(model.hashtagIds)
                        .setTitle(model.title)
                        .setFailUrl(model.failUrl)
            }
        }

        /**
         * Each setter returns the builder for chaining; passing null clears the value.
         */
        fun setAppId(appId: String?): Builder {
            this.appId = appId
            return this
        }

        fun setGroupLabelId(groupLabelId: String?): Builder {
            this.groupLabelId = groupLabelId
            return this
        }

        fun setHashtagIds(hashtagIds: String?): Builder {
            this.hashtagIds = hashtagIds
            return this
        }

        fun setTitle(title: String?): Builder {
            this.title = title
            return this
        }

        fun setFailUrl(failUrl: String?): Builder {
            this.failUrl = failUrl
            return this
        }
    }
}
