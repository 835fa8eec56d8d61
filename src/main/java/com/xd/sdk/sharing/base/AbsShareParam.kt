/*
 * Holds the text, image URL and raw image bytes shared by every platform's share parameters,
 * filled either from a Builder or from a Parcel. The self-referencing MODEL and BUILDER type
 * parameters let the Builder setters return the concrete subclass builder for chaining. Only
 * contentText and imageUrl travel through a Parcel, so imageData is null after unparceling.
 */
package com.xd.sdk.sharing.base

import android.os.Parcel

abstract class AbsShareParam<MODEL : AbsShareParam<MODEL, BUILDER>, BUILDER : AbsShareParam.Builder<MODEL, BUILDER>>
    : ISharePlatformParam {

    val contentText: String?
    val imageUrl: String?
    val imageData: ByteArray?

    protected constructor(builder: Builder<MODEL, BUILDER>) {
        contentText = builder.contentText
        imageUrl = builder.imageUrl
        imageData = builder.imageData
    }

    protected constructor(source: Parcel) {
        contentText = source.readString()
        imageUrl = source.readString()
        imageData = null
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(contentText)
        dest.writeString(imageUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    abstract class Builder<MODEL : AbsShareParam<MODEL, BUILDER>, BUILDER : Builder<MODEL, BUILDER>> :
        ShareParamBuilder<MODEL, BUILDER> {

        internal var contentText: String? = null
        internal var imageUrl: String? = null
        internal var imageData: ByteArray? = null

        fun setContentText(contentText: String?): BUILDER {
            this.contentText = contentText
            // The unchecked cast holds only while each concrete builder passes its own type as the
            // BUILDER argument.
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

        override fun readFrom(param: MODEL?): BUILDER {
            // A null param returns the builder unchanged, keeping any values already set.
            param ?: return this as BUILDER
            return this.setContentText(param.contentText)
                .setImageUrl(param.imageUrl)
                .setImageData(param.imageData)
        }
    }
}
