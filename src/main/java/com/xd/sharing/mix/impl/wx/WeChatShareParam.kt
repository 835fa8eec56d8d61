/*
 * Holds WeChat-specific share settings on top of AbsShareParam: the target scene and the link
 * fields. Instances come from the Builder obtained through newBuilder, or from a Parcel through
 * CREATOR, and readFrom copies an existing instance back into a builder for editing. writeToParcel
 * appends these fields after the base class data, in the same order in which the Parcel
 * constructor reads them back. Thumbnail bytes travel only through the builder, never through a
 * parcel.
 */
package com.xd.sharing.mix.impl.wx

import android.os.Parcel
import android.os.Parcelable

import com.xd.sharing.mix.base.AbsShareParam
import com.xd.sharing.mix.base.SharePlatformType

class WeChatShareParam : AbsShareParam<WeChatShareParam, WeChatShareParam.Builder> {

    /**
     * Holds one of the WeChatScene values; WeChatShareImpl treats anything other than TIMELINE as
     * a chat session.
     */
    val sceneType: Int
    val linkUrl: String? //微信链接 webpageUrl
    val linkTitle: String? //微信title
    val linkSummary: String? //微信摘要 description
    val linkThumbUri: String? //微信链接缩略图
    val linkThumbData: ByteArray? //微信链接缩略图数据

    override fun getPlatform(): SharePlatformType {
        return SharePlatformType.WeChat
    }

    private constructor(builder: Builder) : super(builder) {
        sceneType = builder.sceneType
        linkUrl = builder.linkUrl
        linkTitle = builder.linkTitle
        linkSummary = builder.linkSummary
        linkThumbUri = builder.linkThumbUri
        linkThumbData = builder.linkThumbData
    }

    /**
     * The base class reads its own fields first, and the reads here follow the order of
     * writeToParcel. Changing one side without the other misaligns every later field.
     */
    constructor(source: Parcel) : super(source) {
        sceneType = source.readInt()
        linkUrl = source.readString()
        linkTitle = source.readString()
        linkSummary = source.readString()
        linkThumbUri = source.readString()
        // Thumbnail bytes are not part of the parcel, so a copy created from a parcel always has
        // null here.
        linkThumbData = null
    }

    class Builder : AbsShareParam.Builder<WeChatShareParam, Builder>() {

        /**
         * Defaults to 0, which equals WeChatScene.SESSION.
         */
        internal var sceneType: Int = 0
        internal var linkUrl: String? = null
        internal var linkTitle: String? = null
        internal var linkSummary: String? = null
        internal var linkThumbUri: String? = null
        internal var linkThumbData: ByteArray? = null

        fun setSceneType(scene: Int): Builder {
            this.sceneType = scene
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

        fun setLinkThumbUri(thumbUri: String?): Builder {
            this.linkThumbUri = thumbUri
            return this
        }

        fun setLinkThumbData(thumbData: ByteArray?): Builder {
            this.linkThumbData = thumbData
            return this
        }

        /**
         * A null model leaves the builder unchanged. Otherwise the base fields are copied first,
         * then every WeChat field, including the thumbnail bytes.
         */
        override fun readFrom(model: WeChatShareParam?): Builder {
            return if (model == null) {
                this
            } else super.readFrom(model)
                    .setSceneType(model.sceneType)
                    .setLinkUrl(model.linkUrl)
                    .setLinkTitle(model.linkTitle)
                    .setLinkSummary(model.linkSummary)
                    .setLinkThumbUri(model.linkThumbUri)
                    .setLinkThumbData(model.linkThumbData)
        }

        override fun build(): WeChatShareParam {
            return WeChatShareParam(this)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Field order must stay in step with the Parcel constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(sceneType)
        dest.writeString(linkUrl)
        dest.writeString(linkTitle)
        dest.writeString(linkSummary)
        dest.writeString(linkThumbUri)
    }

    /**
     * Values accepted by setSceneType.
     */
    object WeChatScene {
        /**
         * 聊天界面
         */
        const val SESSION = 0

        /**
         * 朋友圈
         */
        const val TIMELINE = 1
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WeChatShareParam> = object : Parcelable.Creator<WeChatShareParam> {
            override fun createFromParcel(source: Parcel): WeChatShareParam {
                return WeChatShareParam(source)
            }

            override fun newArray(size: Int): Array<WeChatShareParam?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }
    }
}
