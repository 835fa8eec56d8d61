/*
 * Converts Play Billing objects into the SDK's own product-detail and pending-purchase types
 * without keeping any state, and the list mapper reuses the single-item mapper.
 */
package com.xd.sdk.payment.global.data.mapper

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.xd.sdk.payment.entities.GoogleProductDetails
import com.xd.sdk.payment.entities.XDGPendingPurchase

internal object BillingMapper {

    @JvmStatic
    fun toGoogleProductDetails(productDetails: ProductDetails): GoogleProductDetails {
        return GoogleProductDetails.newBuilder(productDetails)
            .build()
    }

    @JvmStatic
    fun toGoogleProductDetailsList(productDetailsList: List<ProductDetails>): List<GoogleProductDetails> {
        return productDetailsList.map { productDetails ->
            toGoogleProductDetails(productDetails)
        }
    }

    @JvmStatic
    fun toXDGPendingPurchaseList(purchaseList: List<Purchase>): List<XDGPendingPurchase> {
        // Drops purchases whose first product id is missing or empty, so each XDGPendingPurchase
        // has a non-empty productId; a multi-product purchase keeps only its first product.
        return purchaseList.filter { purchase ->
           purchase.products.firstOrNull()?.isNotEmpty() == true
        }.map { purchase ->
            XDGPendingPurchase(purchaseToken = purchase.purchaseToken, productId = purchase.products.firstOrNull())
        }
    }
}
