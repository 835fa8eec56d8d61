/*
 * Holds the QQ-specific share settings on top of the base param fields. It is built through
 * Builder and passed between components as a Parcelable. The private constructor copies the
 * builder's fields into read-only properties, and readFrom copies an existing param back into a
 * builder for editing. In the parcel, the base fields come first, then sceneType and five strings,
 * read back in the same order. linkThumbData is not written, so it comes back as null after a
 * round trip.
 */
package com.xd.sdk.sharing.impl.qq

import android.os.Parcel
import android.os.Parcelable
import com.xd.sdk.sharing.base.AbsShareParam
import com.xd.sdk.sharing.base.SharePlatformType

/**
 * QQ 分享参数
 *
 * 想要分享到 QQ「会话」就把 sceneType 传 QQScene.SESSION，其余取值分享到 QZone
 */
class QQShareParam : AbsShareParam<QQShareParam, QQShareParam.Builder> {
    val videoUrl: String?
    val linkUrl: String?
    val linkTitle: String?
    val linkSummary: String?
    val linkThumbUri: String?
    val linkThumbData: ByteArray?
    val sceneType: Int

    private constructor(builder: Builder) : super(builder) {
        this.sceneType = builder.sceneType
        this.videoUrl = builder.videoUrl
        this.linkUrl = builder.linkUrl
        this.linkTitle = builder.linkTitle
        this.linkSummary = builder.linkSummary
        this.linkThumbUri = builder.linkThumbUri
        this.linkThumbData = builder.linkThumbData
    }

    /**
     * Must read in exactly the order writeToParcel writes, base fields first. Reordering only one
     * side shifts every later field into the wrong property.
     */
    constructor(source: Parcel) : super(source) {
        this.sceneType = source.readInt()
        this.videoUrl = source.readString()
        this.linkUrl = source.readString()
        this.linkTitle = source.readString()
        this.linkSummary = source.readString()
        this.linkThumbUri = source.readString()
        // Byte data is not carried through the parcel, so any thumbnail bytes are lost here.
        this.linkThumbData = null
    }

    override val platform: SharePlatformType get() {
        return SharePlatformType.QQ
    }

    /**
     * Writes all fields except linkThumbData, matching the read order in the parcel constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(this.sceneType)
        dest.writeString(this.videoUrl)
        dest.writeString(this.linkUrl)
        dest.writeString(this.linkTitle)
        dest.writeString(this.linkSummary)
        dest.writeString(this.linkThumbUri)
    }

    override fun describeContents(): Int {
        return 0
    }

    object QQScene {
        const val SESSION = 0 //分享到QQ好友
        const val TIMELINE = 1
    }

    class Builder : AbsShareParam.Builder<QQShareParam, Builder>() {
        /**
         * Defaults to SESSION, so a builder without setSceneType shares to QQ friends.
         */
        internal var sceneType: Int = QQScene.SESSION
        internal var videoUrl: String? = null
        internal var linkUrl: String? = null
        internal var linkTitle: String? = null
        internal var linkSummary: String? = null
        internal var linkThumbUri: String? = null
        internal var linkThumbData: ByteArray? = null

        fun setSceneType(scene: Int): Builder {
            this.sceneType = scene
            return this
        }

        fun setVideoUrl(videoUrl: String?): Builder {
            this.videoUrl = videoUrl
            return this
        }

        fun setLinkUrl(linkUrl: String?): Builder {
            this.linkUrl = linkUrl
            return this
        }

        fun setLinkTitle(linkTitle: String?): Builder {
            this.linkTitle = linkTitle
            return this
        }

        fun setLinkSummary(linkSummary: String?): Builder {
            this.linkSummary = linkSummary
            return this
        }

        fun setLinkThumbUri(linkThumbUri: String?): Builder {
            this.linkThumbUri = linkThumbUri
            return this
        }

        fun setLinkThumbData(linkThumbData: ByteArray?): Builder {
            this.linkThumbData = linkThumbData
            return this
        }

        /**
         * A null param leaves the builder as it is. Otherwise the base fields are copied first,
         * then every QQ field including linkThumbData, so a copy made this way keeps the bytes a
         * parcel would drop.
         */
        override fun readFrom(param: QQShareParam?): Builder {
            if (param == null) {
                return this
            }
            return super.readFrom(param)
                .setSceneType(param.sceneType)
                .setVideoUrl(param.videoUrl)
                .setLinkUrl(param.linkUrl)
                .setLinkTitle(param.linkTitle)
                .setLinkSummary(param.linkSummary)
                .setLinkThumbUri(param.linkThumbUri)
                .setLinkThumbData(param.linkThumbData)
        }

        /**
         * Each call creates a new param from the builder's current values; later builder changes
         * do not affect params already built.
         */
        override fun build(): QQShareParam {
            return QQShareParam(this)
        }
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }

        @JvmField
        val CREATOR: Parcelable.Creator<QQShareParam> = object : Parcelable.Creator<QQShareParam> {
            override fun createFromParcel(source: Parcel): QQShareParam {
                return QQShareParam(source)
            }

            override fun newArray(size: Int): Array<QQShareParam?> {
                return arrayOfNulls(size)
            }
        }
    }
}
