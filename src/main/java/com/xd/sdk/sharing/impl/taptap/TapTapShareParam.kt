/*
 * Holds TapTap share settings as a Parcelable that is built through the nested Builder. It adds
 * appId, groupLabelId, hashtagIds, title and failUrl to the fields of AbsShareParam.
 * TapTapShareImpl reads these fields to check the share and to fill ShareOptions. writeToParcel
 * and the Parcel constructor must use the same field order, because each read takes the next value
 * in the parcel.
 */
package com.xd.sdk.sharing.impl.taptap

import android.os.Parcel
import android.os.Parcelable
import com.xd.sdk.sharing.base.AbsShareParam
import com.xd.sdk.sharing.base.SharePlatformType

/**
 * @description: TapTap 分享内容
 */
class TapTapShareParam : AbsShareParam<TapTapShareParam, TapTapShareParam.Builder> {

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<TapTapShareParam> =
            object : Parcelable.Creator<TapTapShareParam> {

                override fun createFromParcel(parcel: Parcel): TapTapShareParam {
                    return TapTapShareParam(parcel)
                }

                override fun newArray(size: Int): Array<TapTapShareParam?> {
                    return arrayOfNulls(size)
                }
            }

        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }
    }

    /**
     * taptap appId
     */
    val appId: String?

    /**
     * taptap groupLabelId
     */
    val groupLabelId: String?

    /**
     * taptap hashTagId
     */
    val hashtagIds: String?

    /**
     * 分享标题
     */
    val title: String?

    /**
     * 分享失败后的跳转地址
     */
    val failUrl: String?

    private constructor(builder: Builder) : super(builder) {
        // The builder's values are copied once here, so later setter calls on the same builder do
        // not change this instance.
        appId = builder.appId
        groupLabelId = builder.groupLabelId
        hashtagIds = builder.hashtagIds
        title = builder.title
        failUrl = builder.failUrl
    }

    /**
     * The base fields are read first through super, then the five TapTap strings in the order
     * writeToParcel writes them. Swapping any two reads would put values into the wrong fields.
     */
    constructor(source: Parcel) : super(source) {
        appId = source.readString()
        groupLabelId = source.readString()
        hashtagIds = source.readString()
        title = source.readString()
        failUrl = source.readString()
    }

    /**
     * TapTap is the platform tag that identifies this param type.
     */
    override val platform: SharePlatformType get() {
        return SharePlatformType.TapTap
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(appId)
        dest.writeString(groupLabelId)
        dest.writeString(hashtagIds)
        dest.writeString(title)
        dest.writeString(failUrl)
    }

    /**
     * Returns 0 because the parcel carries only strings and no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    class Builder
        : AbsShareParam.Builder<TapTapShareParam, Builder>() {

        // Internal so that the private param constructor can read these fields while outside
        // callers use the chained setters.
        internal var appId: String? = null
        internal var groupLabelId: String? = null
        internal var hashtagIds: String? = null
        internal var title: String? = null
        internal var failUrl: String? = null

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

        override fun build(): TapTapShareParam {
            return TapTapShareParam(this)
        }

        @Override
        override fun readFrom(param: TapTapShareParam?): Builder {
            // A null param returns the builder unchanged. Otherwise the base fields are copied
            // first, then every TapTap field overwrites the builder's value, null included.
            return param?.let {
                super.readFrom(param)
                    .setAppId(param.appId)
                    .setGroupLabelId(param.groupLabelId)
                    .setHashtagIds(param.hashtagIds)
                    .setTitle(param.title)
                    .setFailUrl(param.failUrl)

            } ?: this
        }
    }
}
