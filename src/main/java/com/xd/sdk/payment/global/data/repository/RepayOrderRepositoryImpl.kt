/*
 * Loads repay orders from the server and maps them to RepayOrderItem. For platform-2 items, it
 * replaces the server-built price with Google's formatted price. The callback-based Google lookup
 * is wrapped in a Single, and a failed lookup still yields the list with server prices.
 */
package com.xd.sdk.payment.global.data.repository

import com.xd.sdk.common.base.XDGError
import com.xd.sdk.payment.callback.PaymentResultCallback
import com.xd.sdk.payment.data.dto.response.RepayOrderDto
import com.xd.sdk.payment.entities.GoogleProductDetails
import com.xd.sdk.payment.global.BillingPaymentManager
import com.xd.sdk.payment.global.model.RepayOrderItem
import com.xd.sdk.payment.utils.PaymentApiManager
import io.reactivex.Single

internal class RepayOrderRepositoryImpl : RepayOrderRepository {

    override fun fetchRefundList(): Single<List<RepayOrderItem>> {
        return PaymentApiManager.queryRepayOrders().flatMap { response ->
            val items = (response.list ?: emptyList()).map(::toRepayOrderItem)
            val ids = collectAndroidProductIds(items)
            if (ids.isEmpty()) Single.just(fillGooglePrices(items, emptyMap()))
            else queryGooglePriceMap(ids)
                .onErrorReturnItem(emptyMap())
                .map { priceMap -> fillGooglePrices(items, priceMap) }
        }
    }

    private fun toRepayOrderItem(dto: RepayOrderDto) = RepayOrderItem(
        tradeNo = dto.tradeNo.orEmpty(),
        productId = dto.productId.orEmpty(),
        supplyStatus = dto.supplyStatus,
        platform = dto.platform,
        price = "${dto.currency.orEmpty()}\$${dto.refundAmount ?: 0.0}",
    )

    // Platform 2 marks Android orders
    private fun collectAndroidProductIds(items: List<RepayOrderItem>) =
        items.filter { it.platform == 2 }.map { it.productId }

    private fun queryGooglePriceMap(productIds: List<String>): Single<Map<String, String>> =
        Single.create { emitter ->
            BillingPaymentManager.queryWithProductIds(productIds, object : PaymentResultCallback<List<GoogleProductDetails>> {
                override fun onSuccess(data: List<GoogleProductDetails>) {
                    // Skips delivery when the subscriber has already disposed before the callback
                    // arrives.
                    if (emitter.isDisposed) return
                    emitter.onSuccess(buildPriceMap(data))
                }

                override fun onError(xdgError: XDGError) {
                    if (emitter.isDisposed) return
                    emitter.onError(xdgError)
                }
            })
        }

    private fun buildPriceMap(list: List<GoogleProductDetails>) =
        list.associate { it.productId to formatProductPrice(it) }

    private fun formatProductPrice(details: GoogleProductDetails): String =
        details.oneTimePurchaseOfferDetailsList.firstOrNull()?.formattedPrice ?: "0"

    private fun fillGooglePrices(
        items: List<RepayOrderItem>,
        priceMap: Map<String, String>,
    ): List<RepayOrderItem> = items.map { item ->
        val bp = priceMap[item.productId]
        // Items whose id is absent from the map, or maps to an empty string, keep their
        // server-built price.
        if (bp.isNullOrEmpty()) item else item.copy(price = bp)
    }
}
