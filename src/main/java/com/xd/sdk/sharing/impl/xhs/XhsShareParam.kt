/*
 * Adds a video URL and a title to the shared base parameters for XHS shares, with a chainable
 * Builder and Parcel support. Builder.build() copies both fields into a new param. The Parcel
 * constructor reads them back in the order writeToParcel wrote them, after the base fields.
 */
package com.xd.sdk.sharing.impl.xhs

import android.os.Parcel
import android.os.Parcelable
import com.xd.sdk.sharing.base.AbsShareParam
import com.xd.sdk.sharing.base.SharePlatformType

/**
 * 小红书分享参数
 */
class XhsShareParam : AbsShareParam<XhsShareParam, XhsShareParam.Builder> {

	/**
	 * 分享视频的URL
	 */
	val videoUrl: String?

	/**
	 * 分享的标题
	 */
	val title: String?

	override val platform: SharePlatformType get() = SharePlatformType.XHS

	class Builder : AbsShareParam.Builder<XhsShareParam, Builder>() {

		internal var videoUrl: String? = null
		internal var title: String? = null

		fun setVideoUrl(videoUrl: String?): Builder {
			this.videoUrl = videoUrl
			return this
		}

		fun setTitle(title: String?): Builder {
			this.title = title
			return this
		}

		override fun build(): XhsShareParam {
			return XhsShareParam(this)
		}

		/**
		 * Null leaves the builder unchanged; otherwise base fields are copied first, then videoUrl
		 * and title.
		 */
		override fun readFrom(param: XhsShareParam?): Builder {
			return param?.let {
				super.readFrom(param)
					.setVideoUrl(param.videoUrl)
					.setTitle(param.title)
			} ?: this
		}
	}

	/**
	 * Order is base fields, videoUrl, then title; the Parcel constructor relies on this order.
	 */
	override fun writeToParcel(dest: Parcel, flags: Int) {
		super.writeToParcel(dest, flags)
		dest.writeString(this.videoUrl)
		dest.writeString(this.title)
	}

	private constructor(builder: Builder) : super(builder) {
		this.videoUrl = builder.videoUrl
		this.title = builder.title
	}

	constructor(source: Parcel) : super(source) {
		this.videoUrl = source.readString()
		this.title = source.readString()
	}

	override fun describeContents(): Int = 0

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<XhsShareParam> =
			object : Parcelable.Creator<XhsShareParam> {
				override fun createFromParcel(source: Parcel): XhsShareParam =
					XhsShareParam(source)

				override fun newArray(size: Int): Array<XhsShareParam?> =
					arrayOfNulls(size)
			}

		@JvmStatic
		fun newBuilder(): Builder = Builder()
	}
}
