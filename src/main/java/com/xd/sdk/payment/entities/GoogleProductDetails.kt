/*
 * Copies a Play Billing ProductDetails into an immutable data class. Builder reads every field
 * from the ProductDetails when it is constructed, converting each one-time purchase offer to
 * GoogleOneTimePurchaseOfferDetails, and build() assembles the result from those copies.
 * newBuilder is the companion entry point. The offer conversion replaces a null offer token and
 * turns non-positive full prices into null.
 */
package com.xd.sdk.payment.entities

import com.android.billingclient.api.ProductDetails

/**
 * 谷歌商店商品详情，对接口稳定的数据
 */
data class GoogleProductDetails(
    val originString: String,
    val description: String,
    val name: String,
    val productId: String,
    val productType: String,
    val title: String,
    val oneTimePurchaseOfferDetailsList: List<GoogleOneTimePurchaseOfferDetails>
){
    /**
     * Returns only the first offer, or null when the list is empty, which is what Builder produces
     * when the source offer list was null.
     */
    val googleOneTimePurchaseOfferDetails: GoogleOneTimePurchaseOfferDetails?
        get() = oneTimePurchaseOfferDetailsList.firstOrNull()



    /**
     * Shows the billing object's own text captured by Builder instead of the generated field
     * listing; equals and hashCode still compare every constructor field, originString included.
     */
    override fun toString(): String {
        return originString
    }

    companion object {
        /**
         * 创建 GoogleProductDetails 的构建对象
         */
        @JvmStatic
        fun newBuilder(productDetails: ProductDetails): Builder {
            return Builder(productDetails)
        }
    }

    data class GoogleOneTimePurchaseOfferDetails(
        /** 格式化后的商品价格 */
        val formattedPrice: String,

        /** 商品价格，百万分之一 */
        val priceAmountMicros: Long,

        /** 交易货币 */
        val priceCurrencyCode: String,

        /** 优惠 token */
        val offerToken: String,


        /** 优惠 ID */
        val offerId: String?,

        /** 指定此提供的购买选项ID。 */
        val purchaseOptionId: String?,

        /** 不含优惠价格，百万分之一；不大于 0 时为 null */
        val fullPriceMicros: Long?,

        /** 表示优惠的标记列表。 */
        val offerTags: List<String>?,
    ) {
        /**
         * Converts one billing offer. The takeIf check keeps only positive values: a
         * fullPriceMicros of 0 becomes null, while 1990000 stays 1990000.
         */
        constructor(oneTimePurchaseOfferDetails: ProductDetails.OneTimePurchaseOfferDetails) : this(
            formattedPrice = oneTimePurchaseOfferDetails.formattedPrice,
            priceAmountMicros = oneTimePurchaseOfferDetails.priceAmountMicros,
            priceCurrencyCode = oneTimePurchaseOfferDetails.priceCurrencyCode,
            // 优惠 token 有可能返回 null，此时使用空字符串
            offerToken = oneTimePurchaseOfferDetails.offerToken ?: "",
            offerId = oneTimePurchaseOfferDetails.offerId,
            purchaseOptionId = oneTimePurchaseOfferDetails.purchaseOptionId,
            fullPriceMicros = oneTimePurchaseOfferDetails.fullPriceMicros?.takeIf { it > 0 },
            offerTags = oneTimePurchaseOfferDetails.offerTags,
        )
    }

    class Builder(productDetails: ProductDetails) {
        /**
         * Each field is read once, when the Builder is created, so repeated build() calls reuse
         * the same copied values.
         */
        private val originString: String = productDetails.toString()
        private val description: String = productDetails.description
        private val name: String = productDetails.name
        private val productId: String = productDetails.productId
        private val productType: String = productDetails.productType
        private val title: String = productDetails.title
        /**
         * The mapping keeps the source order, so the first offer here is also the first offer in
         * the source list. A null source list becomes an empty list, so the data class never holds
         * null here.
         */
        private val oneTimePurchaseOfferDetailsList: List<GoogleOneTimePurchaseOfferDetails> =
            productDetails.oneTimePurchaseOfferDetailsList?.map {
                GoogleOneTimePurchaseOfferDetails(it)
            } ?: emptyList()

        /**
         * 生成 GoogleProductDetails 对象
         */
        fun build() = GoogleProductDetails(
            originString = originString,
            description = description,
            name = name,
            productId = productId,
            productType = productType,
            title = title,
            oneTimePurchaseOfferDetailsList = oneTimePurchaseOfferDetailsList,
        )
    }
}
