/*
 * Decides how a purchase of the session's product should proceed, without starting billing.
 * process looks up the product's details and then the Play billing country code, falling back to
 * an empty code if that lookup fails. It then asks the payment backend whether a third-party
 * payment page applies, and any error there counts as "no URL". A non-empty URL ends the chain
 * with ThirdPartyPayment; otherwise it creates the internal order, writes its trade number into
 * the shared session.orderContext, and scans existing purchases to choose between PromotionFound
 * and LaunchBillingFlow.
 */
package com.xd.sdk.payment.global.domain.processor

import android.text.TextUtils
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.xd.sdk.common.utils.Res
import com.xd.sdk.common.utils.WeChatUtils
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.common.global.GlobalUserStore
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.payment.data.dto.request.CheckGoogleThirdPartyParams
import com.xd.sdk.payment.data.dto.request.ThirdPartyExtraParams
import com.xd.sdk.payment.data.dto.request.ThirdPartyUrlParams
import com.xd.sdk.payment.data.dto.response.GoogleThirdPartyConfig
import com.xd.sdk.payment.entities.CheckPayParams
import com.xd.sdk.payment.global.data.repository.BillingRepository
import com.xd.sdk.payment.global.data.repository.PaymentRepository
import com.xd.sdk.payment.global.internal.PaymentSession
import com.xd.sdk.payment.global.model.BillingException
import com.xd.sdk.payment.global.model.ProductPriceInfo
import com.xd.sdk.payment.scheme.ThirdPartyPaymentSchemeHandler
import com.xd.sdk.taptap.wrapper.TapSDKWrapper
import io.reactivex.Single
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Prepare and side-effect stage in front of the billing launch.
 *
 * Use it to:
 * 1. query and validate ProductDetails;
 * 2. check an unfinished promotional order;
 * 3. create the middleware order and fill the OrderId.
 *
 * It only reports whether billing may start, never launches billing itself.
 */
internal class PaymentPrepareProcessor(
    private val billingRepository: BillingRepository,
    private val paymentRepository: PaymentRepository
) {
    /**
     * Errors from the product query, the unfetched check, order creation or the purchases query
     * reach the subscriber; the country-code and third-party steps never fail the chain.
     */
    fun process(
        session: PaymentSession,
        productType: String
    ): Single<PrepareResult> {
        val productId = session.productId
        val productList = listOf(productId)

        // If the requested id appears in unfetchedProductList, the chain fails with a
        // BillingException built from that entry's status code, before any returned details are
        // looked at.
        return billingRepository.queryProductDetailsAsync(productList, productType)
            .map { queryResult ->
                queryResult.unfetchedProductList
                    .firstOrNull { it.productId == productId }
                    ?.let { unfetched ->
                        throw BillingException.from(
                            unfetched.statusCode,
                            "Product unfetched: productId=$productId, statusCode=${unfetched.statusCode}"
                        )
                    }

                // Prefers the details whose productId matches exactly, falls back to the first
                // returned entry, and only an empty list raises IllegalStateException.
                queryResult.productDetailsList
                    .firstOrNull { details -> details.productId == productId }
                    ?: queryResult.productDetailsList.firstOrNull()
                    ?: throw IllegalStateException("queryProductDetailsAsync returned empty for productId: $productId")
            }
            .flatMap { productDetail ->
                billingRepository.getBillingConfigAsync()
                    .map { billingConfig -> billingConfig.countryCode }
                    .doOnError { throwable ->
                        XDLogger.w(
                            "billing_config_fallback: productId=$productId, error=${throwable.message}"
                        )
                    }
                    .onErrorReturnItem("")
                    .map { countryCode -> productDetail to countryCode }
            }
            .flatMap { (productDetail, countryCode) ->
                val trdPayParams = buildCheckThirdPartyParams(session, productDetail, countryCode)
                // A failed third-party check is logged and replaced by a config with a null URL,
                // so the flow continues to Google billing instead of erroring.
                paymentRepository.checkGoogleThirdPartyStatus(trdPayParams, session.logTrace)
                    .map { config -> productDetail to config }
                    .doOnError { throwable ->
                        XDLogger.w(
                            "third_party_check_fallback: productId=${productDetail.productId}," +
                                " countryCode=$countryCode, error=${throwable.message}"
                        )
                    }
                    .onErrorReturnItem(
                        productDetail to GoogleThirdPartyConfig(url = null)
                    )
            }
            .flatMap { (productDetail, thirdPartyConfig) ->
                val thirdPartyUrl = thirdPartyConfig.url
                // Both null and "" count as no third-party page; the cast widens the branch to
                // Single<PrepareResult> so it matches continueBillingPrepare's type.
                if (!thirdPartyUrl.isNullOrEmpty()) {
                    Single.just(PrepareResult.ThirdPartyPayment(thirdPartyUrl, productDetail) as PrepareResult)
                } else {
                    continueBillingPrepare(session, productDetail, productType)
                }
            }
    }

    /**
     * Resumes the Google billing path with details already fetched by process, skipping the
     * product query, the country lookup and the third-party check.
     */
    fun continueAfterThirdParty(
        session: PaymentSession,
        productDetails: ProductDetails,
        productType: String
    ): Single<PrepareResult> {
        return continueBillingPrepare(session, productDetails, productType)
    }

    private fun continueBillingPrepare(
        session: PaymentSession,
        productDetails: ProductDetails,
        productType: String
    ): Single<PrepareResult> {
        val orderContext = session.orderContext
        val checkPayParams = buildCheckPayParams(session, productDetails)
        // The order must exist before the promotion check, because orderContext.orderId is set
        // from tradeNo here and every later step reading the session sees that value.
        return paymentRepository.createInternalOrder(checkPayParams, session.logTrace)
            .flatMap { checkPayResult ->
                orderContext.orderId = checkPayResult.tradeNo
                checkPromotion(session, productDetails, productType)
            }
    }

    private fun checkPromotion(
        session: PaymentSession,
        productDetails: ProductDetails,
        productType: String
    ): Single<PrepareResult> {
        val priceInfo = extractPriceInfo(productDetails)
        return billingRepository.queryPurchasesAsync(productType)
            .map { purchasesList ->
                val promotionPurchase = purchasesList.firstOrNull { purchase ->
                    purchase.products.isNotEmpty() &&
                        purchase.products[0] == session.productId &&
                        purchase.purchaseState == Purchase.PurchaseState.PURCHASED &&
                        TextUtils.isEmpty(purchase.orderId)
                }

                // A match is a PURCHASED purchase whose first product is the session's product and
                // whose orderId is empty; only the first such purchase in the list is returned.
                if (promotionPurchase != null) {
                    PrepareResult.PromotionFound(
                        purchase = promotionPurchase,
                        productDetails = productDetails,
                        priceInfo = priceInfo
                    )
                } else {
                    PrepareResult.LaunchBillingFlow(
                        productDetails = productDetails,
                        priceInfo = priceInfo
                    )
                }
            }
    }

    // region Parameter Assemblers

    private fun buildCheckPayParams(
        session: PaymentSession,
        productDetails: ProductDetails
    ): CheckPayParams {
        // buildCheckPayParams runs before createInternalOrder, so orderContext.orderId sent here
        // is whatever the session held before this order's tradeNo is written.
        val orderContext = session.orderContext
        val offerDetails = extractSelectedOfferDetails(productDetails)
        // Without a one-time offer the order is sent with "USD", a formatted price of "0" and "0"
        // micros.
        val priceCurrencyCode = offerDetails?.priceCurrencyCode ?: "USD"
        val formattedPrice = offerDetails?.formattedPrice ?: "0"
        val priceAmountMicros = offerDetails?.priceAmountMicros?.toString() ?: "0"
        // Arguments are positional, so their order must follow the CheckPayParams constructor; a
        // missing current user sends an empty user id.
        return CheckPayParams(
            orderContext.roleId,
            orderContext.serverId,
            2,
            priceCurrencyCode,
            orderContext.orderType,
            orderContext.gameOrderId,
            0,
            orderContext.productId,
            orderContext.ext,
            GlobalUserStore.INSTANCE.getCurrentXDUser()?.id ?: "",
            orderContext.orderId,
            session.logTrace.eventSessionId,
            formattedPrice,
            priceAmountMicros
        )
    }

    private fun buildCheckThirdPartyParams(
        session: PaymentSession,
        productDetails: ProductDetails,
        countryCode: String
    ): CheckGoogleThirdPartyParams {
        val orderContext = session.orderContext
        val gameOrderId = orderContext.gameOrderId
        val extras = orderContext.ext
        val roleId = orderContext.roleId
        val serverId = orderContext.serverId

        val offerDetails = extractSelectedOfferDetails(productDetails)
        // Unlike the order parameters, a missing offer here yields an empty currency code and 0
        // micros rather than "USD".
        val priceCurrencyCode = offerDetails?.priceCurrencyCode ?: ""
        val priceAmountMicros = offerDetails?.priceAmountMicros ?: 0L

        return CheckGoogleThirdPartyParams(
            countryCode,
            priceCurrencyCode,
            productDetails.productId,
            roleId,
            serverId,
            buildThirdPartyUrlParams(session, gameOrderId, extras),
            ThirdPartyExtraParams(
                productDetails.productId,
                priceAmountMicros
            )
        )
    }

    private fun buildThirdPartyUrlParams(
        session: PaymentSession,
        gameOrderId: String,
        extras: String
    ): ThirdPartyUrlParams {
        val appId = XDConfigManager.getInstance().xdConfig?.appId ?: ""
        val targetCountry = EnvHelper.getTargetCountryOrRegion()
        // An empty target country or region is sent as null, not as "".
        val country = if (TextUtils.isEmpty(targetCountry)) null else targetCountry
        // CN-region configs report cloud, then sandbox, then local, checked in that order; every
        // other region reports "android_third".
        val runEnv = if (XDConfigManager.getInstance().isRegionTypeCN()) {
            when {
                TapSDKWrapper.isRunInCloud() -> "cloud"
                TapSDKWrapper.isRunInSandbox() -> "sandbox"
                else -> "local"
            }
        } else {
            "android_third"
        }
        // The WeChat flag is "1" only when an activity is present and WeChat is installed; a null
        // activity gives "0".
        return ThirdPartyUrlParams(
            gameOrderId,
            extras,
            country,
            appId,
            Res.INSTANCE.lang,
            session.logTrace.eventSessionId,
            "7.7.3",
            "Android",
            if (session.activity?.let { WeChatUtils.isWeChatAppInstalled(it) } == true) "1" else "0",
            ThirdPartyPaymentSchemeHandler.buildSchemeUri(),
            runEnv
        )
    }

    // endregion

    // region Helpers

    private fun extractPriceInfo(productDetails: ProductDetails): ProductPriceInfo {
        val oneTimePurchaseOfferDetails = extractSelectedOfferDetails(productDetails)
        // Micros are divided by 1,000,000 to two decimals with HALF_UP, so 4,990,000 gives 4.99
        // and 1,235,000 gives 1.24; with no offer the result is 0.0 USD.
        val priceData = oneTimePurchaseOfferDetails?.let {
            (BigDecimal(it.priceAmountMicros)
                .divide(BigDecimal.valueOf(1000000L), 2, RoundingMode.HALF_UP)
                .toDouble()) to it.priceCurrencyCode
        } ?: (0.0 to "USD")
        return ProductPriceInfo(priceData.first, priceData.second)
    }

    private fun extractSelectedOfferDetails(
        productDetails: ProductDetails
    ): ProductDetails.OneTimePurchaseOfferDetails? {
        // Only the first one-time offer is considered; a null or empty list gives null, which
        // every caller above replaces with default values.
        return productDetails.oneTimePurchaseOfferDetailsList?.firstOrNull()
    }

    // endregion
}
