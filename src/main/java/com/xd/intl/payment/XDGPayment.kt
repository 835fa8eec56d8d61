package com.xd.intl.payment

import android.app.Activity
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.payment.api.PayDetailsParams
import com.xd.intl.payment.api.PayType
import com.xd.intl.payment.api.PaymentParams
import com.xd.intl.payment.callback.XDGPaymentCallback
import com.xd.intl.payment.entities.GoogleProductDetails
import com.xd.intl.payment.entities.ProductSkuInfo
import com.xd.intl.payment.entities.XDGTransactionInfo
import com.xd.intl.payment.wallet.XDGPaymentResult
import kotlin.jvm.JvmStatic

/**
 * 支付类
 */
@Suppress("DEPRECATION")
object XDGPayment {

    /**
     * 发起支付
     *
     * @param params          支付信息
     * @param paymentCallback 支付回调
     */
    @JvmStatic
    fun pay(params: com.xd.intl.payment.api.PayDetailsParams?, paymentCallback: XDGPaymentCallback<Any>?) {
        // This layer does no checking: params and callback reach AbsPaymentLib exactly as given,
        // nulls included.
        AbsPaymentLib.getInstance().pay(params, paymentCallback)
    }

    /**
     * 发起支付
     *
     * @param payType         支付方式
     * @param params          支付信息
     * @param paymentCallback 支付回调
     */
    @JvmStatic
    fun pay(@PayType payType: String?, params: com.xd.intl.payment.api.PayDetailsParams?, paymentCallback: XDGPaymentCallback<Any>?) {
        // PayType is checked only by lint at compile time, so any string, or null, still passes
        // through at runtime.
        AbsPaymentLib.getInstance().pay(payType, params, paymentCallback)
    }

    /**
     * 查询退款
     *
     * @param callback 回调
     */
    @Deprecated(
        message = "从 6.17.1 开始，不再推荐使用该方法，建议使用 checkRefundStatusWithUI(callback)，该方法会弹出 UI",
        ReplaceWith("checkRefundStatusWithUI(callback)")
    )
    @JvmStatic
    fun checkRefundStatus(callback: XDGPaymentCallback<Any>?) {
        // Kept for existing callers. New code should use checkRefundStatusWithUI, as the
        // ReplaceWith says.
        AbsPaymentLib.getInstance().checkRefundStatus(callback)
    }

    /**
     * 查询退款，会弹出 UI
     */
    @JvmStatic
    fun checkRefundStatusWithUI(callback: XDGPaymentCallback<Any>?) {
        AbsPaymentLib.getInstance().checkRefundStatusWithUI(callback)
    }

    /**
     * 初始化
     *
     * @param activity 页面内容
     */
    @JvmStatic
    fun init(activity: Activity?) {
        // A null activity is not rejected here; it is forwarded unchanged.
        AbsPaymentLib.getInstance().init(activity)
    }

    /**
     * 调用支付
     *
     * @param activity        页面内容
     * @param params          订单信息
     * @param paymentCallback 支付回调
     */
    @JvmStatic
    fun initiatePayment(
        activity: Activity?,
        params: PaymentParams?,
        paymentCallback: XDGPaymentCallback<Any>?
    ) {
        AbsPaymentLib.getInstance().initiatePayment(activity, params, paymentCallback)
    }

    /**
     * 根据商品ID发起支付。商品详情使用[XDGPayment.queryWithProductIds]获取。
     *
     * @param orderId       游戏订单号
     * @param productId     商品ID
     * @param roleId        角色ID
     * @param serverId      服务器ID
     * @param extra         扩展参数
     * @param paymentCallback 支付结果回调
     */
    @JvmStatic
    fun payWithProduct(
        orderId: String?,
        productId: String?,
        roleId: String?,
        serverId: String?,
        extra: String?,
        paymentCallback: XDGPaymentCallback<Any>?
    ) {
        AbsPaymentLib.getInstance().payWithProduct(orderId, productId, roleId, serverId, extra, paymentCallback)
    }

    /**
     * 网页支付。
     *
     * @param orderId       游戏订单号
     * @param productId     商品ID
     * @param productName   商品名称
     * @param payAmount     订单金额
     * @param roleId        角色ID
     * @param serverId      服务器ID
     * @param extras        扩展参数
     * @param paymentCallback 支付结果回调
     */
    @JvmStatic
    fun payWithWeb(
        orderId: String?,
        productId: String?,
        productName: String?,
        payAmount: Double,
        roleId: String?,
        serverId: String?,
        extras: String?,
        paymentCallback: XDGPaymentCallback<Any>?
    ) {
        // Unlike payWithProduct, the caller supplies the name and amount. payAmount is a non-null
        // Double, so a value must always be passed.
        AbsPaymentLib.getInstance()
            .payWithWeb(orderId, productId, productName, payAmount, roleId, serverId, extras, paymentCallback)
    }

    /**
     * 根据商品ID，查询商品信息。
     *
     * @param productIds     商品ID列表
     * @param paymentCallback 查询结果回调
     */
    @JvmStatic
    fun queryWithProductIds(productIds: List<String>?, paymentCallback: XDGPaymentCallback<List<GoogleProductDetails>>?) {
        // A null or empty id list is forwarded as is. Results arrive only through the callback.
        AbsPaymentLib.getInstance().queryWithProductIds(productIds, paymentCallback)
    }

    /**
     * 归档接口 - 恢复未消耗商品，已不支持，回调返回 -1 和空列表
     *
     * @param paymentCallback 结果回调
     */
    @JvmStatic
    fun queryRestoredPurchases(paymentCallback: XDGPaymentCallback<List<XDGTransactionInfo>>?) {
        XDLogger.w("queryRestoredPurchases is unsupported")
        // Always fails with code -1 and an empty list, and never reaches AbsPaymentLib. A null
        // callback gets only the log warning.
        paymentCallback?.onPaymentCallback(XDGPaymentResult(-1, "queryRestoredPurchases is unsupported"), emptyList())
    }

    /**
     * 归档接口 - 补偿物品，已不支持，回调返回 -1
     *
     * @param paymentCallback 结果回调
     */
    @JvmStatic
    fun restorePurchase(
        xdgTransactionInfo: XDGTransactionInfo?,
        orderId: String?,
        productId: String?,
        roleId: String?,
        serverId: String?,
        ext: String?,
        paymentCallback: XDGPaymentCallback<Any>?
    ) {
        XDLogger.w("restorePurchase is unsupported")
        // Every argument is ignored. The result is always -1 with null data, so nothing is
        // restored.
        paymentCallback?.onPaymentCallback(XDGPaymentResult(-1, "restorePurchase is unsupported"), null)
    }

    /**
     * Same forwarding as queryWithProductIds, but the result items are ProductSkuInfo.
     */
    @JvmStatic
    fun queryProductList(productIds: List<String>?, paymentCallback: XDGPaymentCallback<List<ProductSkuInfo>>?) {
        AbsPaymentLib.getInstance().queryProductList(productIds, paymentCallback)
    }

}
