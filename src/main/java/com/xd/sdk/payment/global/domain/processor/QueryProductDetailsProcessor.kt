/*
 * Queries Google Play product details for a list of product ids and reports the mapped result
 * through a PaymentResultCallback. A null or empty id list is rejected with error 60020 without
 * calling the billing repository. Otherwise the repository query is subscribed, and its outcome is
 * turned into either a GoogleProductDetails list or an XDGError with code 60001.
 */
package com.xd.sdk.payment.global.domain.processor

import com.android.billingclient.api.QueryProductDetailsResult
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.utils.ioToMain
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.payment.callback.PaymentResultCallback
import com.xd.sdk.payment.entities.GoogleProductDetails
import com.xd.sdk.payment.global.data.mapper.BillingMapper
import com.xd.sdk.payment.global.data.repository.BillingRepository
import io.reactivex.observers.DisposableSingleObserver

/**
 * 商品详情查询处理器
 *
 * 通过 [BillingRepository.queryProductDetailsAsync] 查询 Google Play 商品详情，
 * 订阅结果后通过 [PaymentResultCallback] 回调。
 *
 * @param billingRepository Google Billing 仓库，提供商品详情查询接口
 */
internal class QueryProductDetailsProcessor(
    private val billingRepository: BillingRepository
) {
    /**
     * 查询 GP 商品详情并回调
     *
     * @param productIds   商品 ID 列表，为空或 null 时回调错误
     * @param productType  商品类型：BillingClient.ProductType.INAPP 或 BillingClient.ProductType.SUBS
     * @param callback     查询结果回调，成功时返回 List<GoogleProductDetails>，失败时返回 XDGError
     */
    fun process(
        productIds: List<String>?,
        productType: String,
        callback: PaymentResultCallback<in List<GoogleProductDetails>>
    ) {
        if (productIds.isNullOrEmpty()) {
            callback.onError(
                XDGError(
                    60020,
                    "productIds is null or empty"
                )
            )
            // Returning here skips the query, so the callback gets only this one error.
            return
        }

        billingRepository.queryProductDetailsAsync(productIds, productType)
            .ioToMain()
            .subscribe(object : DisposableSingleObserver<QueryProductDetailsResult>() {
                override fun onSuccess(queryResult: QueryProductDetailsResult) {
                    // 打印查询失败的产品（仅用于诊断）
                    queryResult.unfetchedProductList.forEach { unfetched ->
                        XDLogger.w("queryProductDetails unfetched: productId=${unfetched.productId}, statusCode=${unfetched.statusCode}")
                    }
                    // Products Google could not fetch are only logged, so a partly failed query
                    // still succeeds, and the delivered list is built only from
                    // productDetailsList. For example, 3 ids with 1 unfetched deliver details for
                    // the other 2.
                    callback.onSuccess(BillingMapper.toGoogleProductDetailsList(queryResult.productDetailsList))
                }

                override fun onError(throwable: Throwable) {
                    XDLogger.e("queryProductDetails error: ${throwable.message}")
                    // A null exception message is replaced with fixed text, so the error always
                    // carries a message.
                    callback.onError(
                        XDGError(
                            60001,
                            throwable.message ?: "queryProductDetails error"
                        )
                    )
                }
            })
    }
}
