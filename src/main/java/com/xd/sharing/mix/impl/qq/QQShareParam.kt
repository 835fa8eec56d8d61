/*
 * Carries the settings of a QQ share (a scene, a video URL and link fields), built through a
 * fluent Builder and passed around as a Parcelable. The Builder gathers values in internal fields,
 * build() copies them into an immutable instance, and readFrom copies an instance back into a
 * Builder. Parceling writes the base fields first through the superclass, then the QQ fields in a
 * fixed order that the Parcel constructor reads back.
 */
package com.xd.sharing.mix.impl.qq

import android.os.Parcel
import android.os.Parcelable
import com.xd.sharing.mix.base.AbsShareParam
import com.xd.sharing.mix.base.SharePlatformType

class QQShareParam : AbsShareParam<QQShareParam, QQShareParam.Builder> {
    /**
     * Values for setSceneType; a new Builder starts at SESSION (0) unless changed.
     */
    object QQScene {
        const val SESSION = 0
        const val TIMELINE = 1
    }

    val sceneType: Int
    val videoUrl: String?
    val linkUrl: String?
    val linkTitle: String?
    val linkSummary: String?
    val linkThumbUri: String?
    val linkThumbData: ByteArray?

    constructor(source: Parcel) : super(source) {
        // These reads must follow the order writeToParcel uses after the base fields; reordering
        // either side shifts every later string into the wrong field.
        this.sceneType = source.readInt()
        this.videoUrl = source.readString()
        this.linkUrl = source.readString()
        this.linkTitle = source.readString()
        this.linkSummary = source.readString()
        this.linkThumbUri = source.readString()
        // not implement now.
        this.linkThumbData = null
    }

    /**
     * Reached only through Builder.build(); each field is copied as it stands with no checks, so
     * nulls pass straight through.
     */
    private constructor(builder: Builder) : super(builder) {
        this.sceneType = builder.sceneType
        this.videoUrl = builder.videoUrl
        this.linkUrl = builder.linkUrl
        this.linkTitle = builder.linkTitle
        this.linkSummary = builder.linkSummary
        this.linkThumbUri = builder.linkThumbUri
        this.linkThumbData = builder.linkThumbData
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * linkThumbData is not written here, matching the Parcel constructor that sets it to null, so
     * a copy rebuilt from a Parcel has null thumbnail bytes.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(sceneType)
        dest.writeString(videoUrl)
        dest.writeString(linkUrl)
        dest.writeString(linkTitle)
        dest.writeString(linkSummary)
        dest.writeString(linkThumbUri)
    }

    override fun getPlatform(): SharePlatformType {
        return SharePlatformType.QQ
    }

    class Builder : AbsShareParam.Builder<QQShareParam, Builder>() {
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

        fun setVideoUrl(videoPath: String?): Builder {
            this.videoUrl = videoPath
            return this
        }

        fun setLinkUrl(linkUrl: String?): Builder {
            this.linkUrl = linkUrl
            return this
        }

        fun setLinkTitle(title: String?): Builder {
            this.linkTitle = title
            return this
        }

        fun setLinkSummary(summary: String?): Builder {
            this.linkSummary = summary
            return this
        }

        fun setLinkThumbUri(uri: String?): Builder {
            this.linkThumbUri = uri
            return this
        }

        fun setLinkThumbData(data: ByteArray?): Builder {
            this.linkThumbData = data
            return this
        }

        override fun build(): QQShareParam {
            return QQShareParam(this)
        }

        /**
         * A null model leaves the Builder unchanged; otherwise the superclass copies the base
         * fields, then every QQ field, linkThumbData included, overwrites what was set before.
         */
        override fun readFrom(model: QQShareParam?): Builder {
            return if (model == null) {
                this
            } else super.readFrom(model).setSceneType(model.sceneType)
                .setVideoUrl(model.videoUrl)
                .setLinkUrl(model.linkUrl)
                .setLinkTitle(model.linkTitle)
                .setLinkSummary(model.linkSummary)
                .setLinkThumbUri(model.linkThumbUri)
                .setLinkThumbData(model.linkThumbData)
        }
    }

    companion object {
        @JvmField
		val CREATOR = object : Parcelable.Creator<QQShareParam> {
            override fun createFromParcel(source: Parcel): QQShareParam = QQShareParam(source)
            override fun newArray(size: Int): Array<QQShareParam?> = arrayOfNulls(size)
        }

        /**
         * Exposed as a static method for Java callers; each call returns a fresh Builder holding
         * the defaults.
         */
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
