package com.xd.sdk.payment.global.domain.processor

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ProductDetails
import com.xd.sdk.common.global.GlobalUserStore
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.payment.global.data.repository.BillingRepository
import com.xd.sdk.payment.global.internal.PaymentSession
import com.xd.sdk.payment.global.model.BillingException

import io.reactivex.Single

/**
 * launchBillingFlow，拉起 Google Play 支付界面。
 *
 * 设计原则：
 * - 只负责 launchBillingFlow + 错误转换，不直接执行结果处理
 * - [isOfferPersonalized] 默认 false（非个性化价格）；需要时可传 true
 *
 * @param billingRepository BillingClient 能力门面
 * @param isOfferPersonalized 是否标记为个性化 offer，默认 false
 */
internal class BillingPaymentProcessor(
    private val billingRepository: BillingRepository,
    private val isOfferPersonalized: Boolean = false
) {

    /**
     * 拉起 Google Play 支付界面。
     *
     * 流程：
     * 1. 拼装 [BillingFlowParams]（注入 [isOfferPersonalized] + obfuscated IDs）
     * 2. 调用 [billingRepository.launchBillingFlow] 打开 Google Play 支付界面
     * 3. OK → [BillingLaunchResult.AwaitingPurchaseUpdate]，等待购买结果回调
     * 4. 其他错误码 → [BillingLaunchResult.LaunchFailed] + 日志
     * 5. 发生异常 → [BillingLaunchResult.LaunchFailed]
     *
     * BillingFlowParams 中注入：
     * - `setIsOfferPersonalized(isOfferPersonalized)` — 是否个性化（默认 false）
     * - `obfuscatedAccountId` = 当前登录用户 ID（来自 [GlobalUserStore]）
     * - `obfuscatedProfileId` = 订单上下文中的 orderId
     *
     * @param session 支付会话，含 activity、订单上下文、追踪上下文
     * @param productDetails 已选定的商品详情（Google Play ProductDetails）
     */
    fun process(session: PaymentSession, productDetails: ProductDetails): Single<BillingLaunchResult> {
        // 拉起支付界面必须依赖 Activity 才能展示 UI，没有 Activity 则无法发起。
        val activity = session.activity ?: return Single.just(
            BillingLaunchResult.LaunchFailed(
                BillingException.Unknown(-1, "启动购买失败：Activity 已销毁")
            )
        )

        // isOfferPersonalized 是 BillingFlowParams 的独立参数，
        // 默认 false；业务方可通过构造参数传入 true。
        val flowParamsBuilder = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(
                listOf(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build()
                )
            )
            .setIsOfferPersonalized(isOfferPersonalized)

        // obfuscatedAccountId = 当前登录用户的 ID，为空时不设置。
        val accountId = GlobalUserStore.INSTANCE.currentXDUser?.id
        if (!accountId.isNullOrEmpty()) {
            flowParamsBuilder.setObfuscatedAccountId(accountId)
        }

        // obfuscatedProfileId = 订单号（存于 session.orderContext），为空时不设置。
        val profileId = session.orderContext.orderId
        if (profileId.isNotEmpty()) {
            flowParamsBuilder.setObfuscatedProfileId(profileId)
        }

        val billingFlowParams = flowParamsBuilder.build()

        // OK here only means the Play purchase screen was launched. The purchase outcome does not
        // come through this Single.
        return billingRepository.launchBillingFlow(activity, billingFlowParams)
            .map { billingResult ->
                if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                    XDLogger.i("launchBillingFlow failed, responseCode: ${billingResult.responseCode}")
                    // Every non-OK launch code becomes a LaunchFailed value rather than a Single
                    // error, keeping the Play code and debug message.
                    val billingException = BillingException.from(
                        billingResult.responseCode,
                        billingResult.debugMessage
                    )
                    BillingLaunchResult.LaunchFailed(billingException)
                } else {
                    // BillingResponseCode.OK：等待购买结果回调
                    BillingLaunchResult.AwaitingPurchaseUpdate
                }
            }
            .onErrorReturn { error ->
                XDLogger.e("launchBillingFlow error: ${error.message}")
                // A BillingException raised upstream is passed through unchanged so its code
                // survives. Any other throwable becomes Unknown(-1), with "unknown error" when its
                // message is null.
                val billingException = error as? BillingException
                    ?: BillingException.Unknown(-1, error.message ?: "unknown error")
                // Because errors are turned into values, subscribers receive every launch failure
                // in onSuccess.
                BillingLaunchResult.LaunchFailed(billingException)
            }
    }
}
