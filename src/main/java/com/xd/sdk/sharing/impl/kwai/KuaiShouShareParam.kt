/*
 * Carries Kuaishou share data (a video URL and a tag list) on top of the base share fields, and
 * passes it between components as a Parcelable. Callers fill a Builder, and build() hands that
 * Builder to the private constructor. The Parcel constructor and writeToParcel must both handle
 * the base fields first, then videoUrl, then tags, in that same order, or the values read back
 * will be misaligned.
 */
package com.xd.sdk.sharing.impl.kwai

import android.os.Parcel
import android.os.Parcelable

import com.xd.sdk.sharing.base.AbsShareParam
import com.xd.sdk.sharing.base.SharePlatformType

class KuaiShouShareParam : AbsShareParam<KuaiShouShareParam, KuaiShouShareParam.Builder> {

    val videoUrl: String?

    val tags: List<String>?

    private constructor(builder: Builder) : super(builder) {
        videoUrl = builder.videoUrl
        tags = builder.tags
    }

    /**
     * CREATOR calls this constructor to rebuild an instance, reading back in exactly the order
     * writeToParcel wrote.
     */
    constructor(source: Parcel) : super(source) {
        videoUrl = source.readString()
        tags = source.createStringArrayList()
    }

    override val platform: SharePlatformType get() {
        return SharePlatformType.KuaiShou
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(videoUrl)
        dest.writeStringList(tags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<KuaiShouShareParam> =
            object : Parcelable.Creator<KuaiShouShareParam> {
                override fun createFromParcel(source: Parcel): KuaiShouShareParam {
                    return KuaiShouShareParam(source)
                }

                override fun newArray(size: Int): Array<KuaiShouShareParam?> {
                    return arrayOfNulls(size)
                }
            }

        @JvmStatic
        fun newBuilder() : Builder {
            return Builder()
        }
    }

    class Builder : AbsShareParam.Builder<KuaiShouShareParam, KuaiShouShareParam.Builder>() {

        internal var videoUrl: String? = null

        internal var tags: List<String>? = null

        fun setVideoUrl(value: String?): Builder = apply {
            videoUrl = value
        }

        fun setTags(value: List<String>?): Builder = apply {
            tags = value
        }

        override fun build(): KuaiShouShareParam {
            return KuaiShouShareParam(this)
        }

        /**
         * A null param leaves the builder untouched. Otherwise the base fields are copied first
         * and the two Kuaishou fields are layered on top, so copying and then calling one setter
         * gives a modified clone.
         */
        override fun readFrom(param: KuaiShouShareParam?): Builder {
            if (param == null) {
                return this
            }
            return super.readFrom(param)
                .setVideoUrl(param.videoUrl)
                .setTags(param.tags)
        }
    }
}
