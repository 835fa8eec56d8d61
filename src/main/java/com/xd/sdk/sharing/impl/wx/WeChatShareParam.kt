/*
 * Holds the settings for one WeChat share: target scene, link URL, title, summary, thumbnail URI
 * and raw thumbnail bytes. Instances are made only through Builder.build() or from a Parcel.
 * Builder.readFrom can seed a builder from an existing param so a copy can be changed and rebuilt.
 * Parceling writes the base fields first, then the scene and the four strings. The thumbnail bytes
 * never cross a Parcel.
 */
package com.xd.sdk.sharing.impl.wx

import android.os.Parcel
import android.os.Parcelable
import com.xd.sdk.sharing.base.AbsShareParam
import com.xd.sdk.sharing.base.SharePlatformType

/**
 * 微信分享参数
 */
class WeChatShareParam : AbsShareParam<WeChatShareParam, WeChatShareParam.Builder> {

	/**
	 * Allowed values for sceneType; the builder's default of 0 is SESSION.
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

	/**
	 * [WeChatScene] 分享的目标场景
	 */
	val sceneType: Int

	/**
	 * 分享内容URL
	 */
	val linkUrl: String?

	/**
	 * 分享内容标题
	 */
	val linkTitle: String?

	/**
	 * 分享内容简介
	 */
	val linkSummary: String?

	/**
	 * 分享内容缩略图URL
	 */
	val linkThumbUri: String?

	/**
	 * 分享内容缩略图数据
	 */
	val linkThumbData: ByteArray?

	override val platform: SharePlatformType get() = SharePlatformType.WeChat

	/**
	 * Setters return the same builder so calls can be chained, and build() hands the builder to
	 * the private constructor, which reads each field once at that moment.
	 */
	class Builder : AbsShareParam.Builder<WeChatShareParam, Builder>() {

		/**
		 * Left at 0 unless setSceneType is called, so an unset builder targets the chat scene.
		 */
		internal var sceneType: Int = 0
		internal var linkUrl: String? = null
		internal var linkTitle: String? = null
		internal var linkSummary: String? = null
		internal var linkThumbUri: String? = null
		internal var linkThumbData: ByteArray? = null

		fun setSceneType(sceneType: Int): Builder {
			this.sceneType = sceneType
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

		override fun build(): WeChatShareParam {
			return WeChatShareParam(this)
		}

		/**
		 * A null param returns this builder untouched; otherwise base fields are copied through
		 * super first and then every WeChat field, including the thumbnail bytes.
		 */
		override fun readFrom(param: WeChatShareParam?): Builder {
			return param?.let {
				super.readFrom(param)
					.setSceneType(param.sceneType)
					.setLinkUrl(param.linkUrl)
					.setLinkTitle(param.linkTitle)
					.setLinkSummary(param.linkSummary)
					.setLinkThumbUri(param.linkThumbUri)
					.setLinkThumbData(param.linkThumbData)
			} ?: this
		}
	}

	/**
	 * Write order is base fields, int scene, then url, title, summary and thumb URI; the Parcel
	 * constructor must read in exactly this order or values shift into the wrong fields.
	 */
	override fun writeToParcel(dest: Parcel, flags: Int) {
		super.writeToParcel(dest, flags)
		dest.writeInt(this.sceneType)
		dest.writeString(this.linkUrl)
		dest.writeString(this.linkTitle)
		dest.writeString(this.linkSummary)
		dest.writeString(this.linkThumbUri)
	}

	private constructor(builder: Builder) : super(builder) {
		this.sceneType = builder.sceneType
		this.linkUrl = builder.linkUrl
		this.linkTitle = builder.linkTitle
		this.linkSummary = builder.linkSummary
		this.linkThumbUri = builder.linkThumbUri
		this.linkThumbData = builder.linkThumbData
	}

	/**
	 * Reads in the same order as writeToParcel, so a param rebuilt here, such as after passing
	 * through an Intent, always has null linkThumbData even if it was built with bytes.
	 */
	constructor(source: Parcel) : super(source) {
		this.sceneType = source.readInt()
		this.linkUrl = source.readString()
		this.linkTitle = source.readString()
		this.linkSummary = source.readString()
		this.linkThumbUri = source.readString()
		// 缩略图数据不写入 Parcel
		this.linkThumbData = null

	}

	override fun describeContents(): Int = 0

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<WeChatShareParam> =
			object : Parcelable.Creator<WeChatShareParam> {
				override fun createFromParcel(source: Parcel): WeChatShareParam =
					WeChatShareParam(source)

				override fun newArray(size: Int): Array<WeChatShareParam?> =
					arrayOfNulls(size)
			}

		@JvmStatic
		fun newBuilder(): Builder = Builder()
	}
}
