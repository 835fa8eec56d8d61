/*
 * Holds the text and image fields that every share parameter has, and a self-typed builder that
 * fills them. Subclasses pass a filled Builder to the protected constructor. The MODEL and BUILDER
 * type parameters let the chained setters return the subclass's own builder type. The object can
 * also travel as a Parcelable: writeToParcel writes contentText and then imageUrl, and the Parcel
 * constructor reads them back in that same order.
 */
package com.xd.sharing.mix.base

import android.os.Parcel

/**
 * @Description: ISharePlatformParam抽象基类
 */
abstract class AbsShareParam<MODEL : AbsShareParam<MODEL,BUILDER>, BUILDER : AbsShareParam.Builder<MODEL, BUILDER>> : ISharePlatformParam {
    val contentText: String?
    // 图片链接
    val imageUrl: String?
    // 图片二进制数据
    val imageData: ByteArray?

    protected constructor(source: Parcel) {
        // imageData is never written to the parcel, so an instance rebuilt from a Parcel always
        // has null image data; the reads must stay in writeToParcel's order.
        contentText = source.readString()
        imageUrl = source.readString()
        imageData = null
    }

    protected constructor(builder: Builder<MODEL, BUILDER>) {
        contentText = builder.contentText
        imageUrl = builder.imageUrl
        imageData = builder.imageData
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(contentText)
        dest.writeString(imageUrl)
    }

    abstract class Builder<MODEL : AbsShareParam<MODEL,BUILDER>, BUILDER : Builder<MODEL,BUILDER>> : ShareParamBuilder<MODEL,BUILDER> {
        internal var contentText: String? = null
        internal var imageUrl: String? = null
        internal var imageData: ByteArray? = null

        fun setContentText(contentText: String?): BUILDER {
            this.contentText = contentText
            // The unchecked cast holds only if each concrete builder declares itself as its own
            // BUILDER type argument.
            return this as BUILDER
        }

        fun setImageUrl(imageUrl: String?): BUILDER {
            this.imageUrl = imageUrl
            return this as BUILDER
        }

        fun setImageData(imageData: ByteArray?): BUILDER {
            this.imageData = imageData
            return this as BUILDER
        }

        /**
         * A null model returns this builder with its current values untouched; otherwise all three
         * fields are copied, including null ones.
         */
        override fun readFrom(model: MODEL?): BUILDER {
            return if (model == null) {
                this as BUILDER
            } else {
                setContentText(model.contentText)
                    .setImageUrl(model.imageUrl)
                    .setImageData(model.imageData)
            }
        }
    }
}
