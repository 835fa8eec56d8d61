/*
 * Shows a checkout dialog with the product name, the price, one selectable row per payment method
 * and a confirm button, and starts the payment for the chosen method. onCreate fills
 * paymentMethods through setupPaymentMethods. initView then reads the arguments, binds the views,
 * restores the last-used method (or takes the list's last entry) and calls
 * updateDialogSizeByOrientation. That call sizes the window, moves the close icon and rebuilds the
 * rows, and onConfigurationChanged repeats it after a rotation. Confirming hands off to a QR-code
 * flow or a native pay task and then dismisses the dialog. Close and back report code 60010 to the
 * callback instead.
 */
package com.xd.sdk.payment.ui.checkout

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Space
import android.widget.TextView
import com.xd.sdk.common.utils.LocalCacheManager
import com.xd.sdk.common.utils.WeChatUtils
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.isc.IscServiceManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.ui.BaseDialogFragment
import com.xd.sdk.core.utils.StringUtils
import com.xd.sdk.core.utils.ToastUtils
import com.xd.sdk.core.utils.UIUtils
import com.xd.sdk.payment.PaymentResourceIds
import com.xd.sdk.payment.analytics.PaymentLogTrace
import com.xd.sdk.payment.analytics.PaymentLogger
import com.xd.sdk.payment.api.AbsPayTask
import com.xd.sdk.payment.api.PayDetailsParams
import com.xd.sdk.payment.callback.LegacyPaymentCallback
import com.xd.sdk.payment.entities.ADPurchaseEventParamsBean
import com.xd.sdk.payment.entities.PayChannelTypeBean
import com.xd.sdk.payment.entities.ProductSkuInfo
import com.xd.sdk.payment.entities.XDGPurchaseEventParametersBean
import com.xd.sdk.payment.impl.CNPaymentComponent
import com.xd.sdk.payment.impl.TDSGlobalPaymentComponent
import com.xd.sdk.payment.impl.alipay.AlipayTaskImpl
import com.xd.sdk.payment.impl.wechatpay.WechatPayTaskImpl
import com.xd.sdk.payment.ui.checkout.model.DisplayType
import com.xd.sdk.payment.ui.checkout.model.PaymentMethodDisplayInfo
import com.xd.sdk.payment.ui.checkout.model.map2DisplayInfo
import com.xd.sdk.payment.utils.AlipayApiHelper
import com.xd.sdk.payment.wallet.LegacyPaymentResult

/**
 * The callback is held only in a field and is not put in the arguments Bundle, so an instance
 * rebuilt from its arguments has a null callback, and every callback?. call in the class is
 * skipped.
 */
class CheckoutDialog : BaseDialogFragment() {

    private var payDetailsParams: PayDetailsParams? = null
    private var productSkuInfo: ProductSkuInfo? = null
    private var trace: PaymentLogTrace? = null
    private var callback: LegacyPaymentCallback<Any>? = null

    private val payChannelSpaceSize by lazy { UIUtils.dp2px(10f) }
    private val landscapeWid by lazy { UIUtils.dp2px(530f) } // 横屏下的宽度
    private val landscapeHei by lazy { UIUtils.dp2px(343f) }
    private val portraitWid by lazy { UIUtils.dp2px(343f) } // 竖屏下的宽度
    private val portraitHei by lazy { UIUtils.dp2px(448f) }
    private val spaceSize4Screen by lazy { UIUtils.dp2px(16f) }

    private var llContentContainer: LinearLayout? = null
    private var ivClose: ImageView? = null
    private var tvProductName: TextView? = null
    private var tvPrice: TextView? = null
    private var llPayChannelContainer: LinearLayout? = null
    private var btnPayConfirm: Button? = null

    /**
     * Filled only by setupPaymentMethods. initView calls last() on it, so it must not be empty by
     * then.
     */
    private val paymentMethods: MutableList<PaymentMethodDisplayInfo> = mutableListOf()
    /**
     * The row shown as selected and the method performCheckout uses. It is replaced when a
     * different row is tapped.
     */
    private var selectedPaymentMethod: PaymentMethodDisplayInfo? = null

    companion object {
        const val TAG = "CheckoutDialog"
        private const val EXTRA_PRODUCT_SKU_INFO = "extra_product_sku_info"
        private const val EXTRA_PAY_DETAILS_PARAMS = "extra_pay_details_params"
        private const val EXTRA_TRACE = "extra_trace"
        /**
         * The product and params go into the Bundle as Serializable and the trace as Parcelable,
         * while the callback is passed straight to the instance.
         */
        @JvmStatic
        fun newInstance(params: PayDetailsParams,
                        productSkuInfo: ProductSkuInfo,
                        trace: PaymentLogTrace?,
                        callback: LegacyPaymentCallback<Any>?
        ): CheckoutDialog {
            val fragment = CheckoutDialog()
            val args = Bundle()
            args.putSerializable(EXTRA_PRODUCT_SKU_INFO, productSkuInfo)
            args.putSerializable(EXTRA_PAY_DETAILS_PARAMS, params)
            args.putParcelable(EXTRA_TRACE, trace)
            fragment.arguments = args
            fragment.setPaymentCallback(callback)
            return fragment
        }
    }

    override fun getLayoutResId(): Int {
        return PaymentResourceIds.layout.dialog_checkout
    }

    override fun initView(view: View) {
        payDetailsParams = arguments?.getSerializable(EXTRA_PAY_DETAILS_PARAMS) as? PayDetailsParams
        productSkuInfo = arguments?.getSerializable(EXTRA_PRODUCT_SKU_INFO) as? ProductSkuInfo
        trace = arguments?.getParcelable(EXTRA_TRACE)

        llContentContainer = view.findViewById(PaymentResourceIds.id.ll_content_container)
        llPayChannelContainer = view.findViewById(PaymentResourceIds.id.ll_pay_channel_container)

        ivClose = view.findViewById<ImageView>(PaymentResourceIds.id.iv_close).apply {
            setOnClickListener {
                // The same cancel result, code 60010 with "user cancel", is sent by
                // onDialogBackPressed.
                callback?.onPaymentCallbackReal(LegacyPaymentResult(60010, "user cancel"), null)
                dismissAllowingStateLoss()
            }
        }

        tvProductName = view.findViewById<TextView>(PaymentResourceIds.id.tv_product_name_title).apply {
            text = productSkuInfo?.productSkuName ?: ""
        }

        tvPrice = view.findViewById<TextView>(PaymentResourceIds.id.tv_price).apply {
            text = "¥ ${productSkuInfo?.salePrice ?: 0}"
        }

        btnPayConfirm = view.findViewById<Button>(PaymentResourceIds.id.btn_pay_confirm).apply {
            text = "确认支付 ¥ ${productSkuInfo?.salePrice ?: 0}"
            setOnClickListener {
                performCheckout()
            }
        }

        // 使用上次选择的支付通道
        selectedPaymentMethod = paymentMethods.firstOrNull { it.displayType.channel == LocalCacheManager.getLastUserSelectedPayType() }
            ?: run { paymentMethods.last() }
        // 根据屏幕方向更新弹框宽高
        updateDialogSizeByOrientation(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateDialogSizeByOrientation(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupPaymentMethods()
    }

    private fun setPaymentCallback(callback: LegacyPaymentCallback<Any>?) {
        this.callback = callback
    }

    override fun onDialogBackPressed() {
        callback?.onPaymentCallbackReal(LegacyPaymentResult(60010, "user cancel"), null)
        super.onDialogBackPressed()
    }

    /**
     * The width and height passed in are ignored: the width is always MATCH_PARENT and the height
     * comes from adapterDialogHeight, which also resizes the content container as a side effect.
     */
    override fun setupDialogSize(width: Int, height: Int) {
        val isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val adapterDialogHeight = adapterDialogHeight(isLandscape) // 这里的宽高会被重新计算，调用父类的时候就使用默认充满的宽高
        super.setupDialogSize(ViewGroup.LayoutParams.MATCH_PARENT, adapterDialogHeight)
    }

    /**
     * In landscape the container is 530dp wide and min(343dp, screen height − 16dp) tall, and that
     * height is returned. On a 320dp-high screen this gives 304dp. In portrait the container is
     * min(343dp, screen width − 16dp) wide and 448dp tall, and 528dp (448 + 80) is returned for
     * the window. If the container is not bound yet, only the height is computed.
     */
    private fun adapterDialogHeight(isLandscape: Boolean): Int {
        val expectWid: Int
        val realWid: Int
        val expectHei: Int
        val realHei: Int
        if (isLandscape) {
            expectWid = landscapeWid
            realHei = kotlin.math.min(landscapeHei, UIUtils.getScreenHeight() - spaceSize4Screen)
            llContentContainer?.let {
                // If the container has no layout params, the apply is skipped and null is assigned
                // back.
                it.layoutParams = it.layoutParams?.apply {
                    width = expectWid
                    height = realHei
                }
            }
            return realHei
        } else {
            expectHei = portraitHei
            realWid = kotlin.math.min(portraitWid, UIUtils.getScreenWidth() - spaceSize4Screen)
            llContentContainer?.let {
                it.layoutParams = it.layoutParams?.apply {
                    width = realWid
                    height = expectHei
                }
            }
            return expectHei + UIUtils.dp2px(80f)
        }
    }

    /**
     * The event bean carries the order and product ids, the sale price as a double, the currency,
     * the literal "1", the SKU name (empty if null) and the channel of the chosen method. Every
     * branch below attaches it to the task it returns.
     */
    private fun getPayTask(payChannelItem: PaymentMethodDisplayInfo): AbsPayTask {
        val purchaseEventParametersBean = ADPurchaseEventParamsBean(
            payDetailsParams?.gameOrderId,
            payDetailsParams?.productId,
            StringUtils.toDouble(productSkuInfo?.salePrice),
            productSkuInfo?.currency,
            "1",
            productSkuInfo?.productSkuName ?: "",
            payChannelItem.displayType.channel
        )

        when (payChannelItem.displayType) {
            DisplayType.Alipay, DisplayType.AlipayQr -> {
                return AlipayTaskImpl().apply {
                    setPurchaseEventParametersBean(purchaseEventParametersBean)
                }
            }
            DisplayType.WeChatPay, DisplayType.WeChatPayQr -> {
                return WechatPayTaskImpl().apply {
                    setPurchaseEventParametersBean(purchaseEventParametersBean)
                }
            }
            DisplayType.CloudQuickPay -> {
                // The UnionPay task is looked up by service name at runtime. On failure it logs
                // and shows a toast, then getOrThrow rethrows. performCheckout catches it and
                // returns before dismissAllowingStateLoss, so the dialog stays open.
                return runCatching {
                    // A failing lookup, a failing call or a failed cast to AbsPayTask all end up
                    // in onFailure.
                    IscServiceManager.getService("XDPaymentCN").getMethod("getUPPayTaskImpl").call().let {
                        (it as AbsPayTask).apply {
                            setPurchaseEventParametersBean(purchaseEventParametersBean)
                        }
                    }
                }.onFailure { error ->
                    XDLogger.e("CloudQuickPay failed: ${error.message}")
                    ToastUtils.showShort(activity, "支付失败，请稍后再试")
                }.getOrThrow()
            }
        }
    }

    /**
     * Does nothing while no method is selected. Otherwise the dialog is dismissed after either
     * hand-off, and from then on the result reaches the callback only through the component that
     * was given it.
     */
    private fun performCheckout() {
        selectedPaymentMethod?.let { selectedPayChannel ->
            if (selectedPayChannel.useQrCode) {
                // QR methods skip getPayTask. The pay channel is rebuilt from the method's
                // payType, and the event bean here omits the SKU name and channel.
                CNPaymentComponent.startScanQRCodePaymentProcess(activity,
                    payDetailsParams, productSkuInfo,
                    PayChannelTypeBean.generateByPayType(selectedPayChannel.displayType.payType),
                    XDGPurchaseEventParametersBean(
                        payDetailsParams?.gameOrderId,
                        payDetailsParams?.productId,
                        StringUtils.toDouble(productSkuInfo?.salePrice),
                        productSkuInfo?.currency,
                        "1"
                    ), trace, callback)
            } else {
                val payTask = runCatching { getPayTask(selectedPayChannel) }.getOrNull() ?: return
                TDSGlobalPaymentComponent.getInstance().startCNNativePayProcess(activity,
                    payTask,
                    payDetailsParams, productSkuInfo, trace, callback)
            }
            dismissAllowingStateLoss()
        }
    }

    /**
     * clear() keeps a second onCreate from adding duplicate entries.
     */
    private fun setupPaymentMethods() {
        paymentMethods.clear()
        // 根据把收到的支付通道构造成弹框支付方式
        val configMethods = XDConfigManager.getInstance().paymentMethodConfigs.mapNotNull { config ->
            runCatching {
                // With no activity the lambda yields null. A config whose mapping throws is logged
                // and also yields null, so mapNotNull drops both cases.
                activity?.let {
                    config.map2DisplayInfo(it)
                }
            }.onFailure {
                XDLogger.w(it.message)
            }.getOrNull()
        }
        // Either no configs are returned or all of them were dropped. In that case the defaults
        // are added in the order Alipay, then WeChat. Each is the native method when its app is
        // detected, or otherwise the scan variant with a trailing true. The scan variant is also
        // used when there is no activity to check with.
        if (configMethods.isEmpty()) {
            // 如果构造后是空的，就添加默认的支付宝和微信支付
            paymentMethods.add(
                activity?.let {
                    if (AlipayApiHelper.isAlipayInstalledNative(it)) {
                        PaymentMethodDisplayInfo("支付宝", PaymentResourceIds.drawable.icon_alipay, DisplayType.Alipay)
                    } else {
                        PaymentMethodDisplayInfo("支付宝扫码", PaymentResourceIds.drawable.icon_alipay_scan, DisplayType.AlipayQr, true)
                    }
                } ?: PaymentMethodDisplayInfo("支付宝扫码", PaymentResourceIds.drawable.icon_alipay_scan, DisplayType.AlipayQr, true)
            )
            // WeChat is added last, so when no entry matches the last-used channel, initView
            // selects the WeChat entry.
            paymentMethods.add(
                activity?.let {
                    if (WeChatUtils.isWeChatAppInstalled(it)) {
                        PaymentMethodDisplayInfo("微信支付", PaymentResourceIds.drawable.icon_wxpay, DisplayType.WeChatPay)
                    } else {
                        PaymentMethodDisplayInfo("微信扫码", PaymentResourceIds.drawable.icon_wechat_scan, DisplayType.WeChatPayQr, true)
                    }
                } ?: PaymentMethodDisplayInfo("微信扫码", PaymentResourceIds.drawable.icon_wechat_scan, DisplayType.WeChatPayQr, true)

            )
            return
        }
        paymentMethods.addAll(configMethods)
    }

    /**
     * Rebuilds every row from scratch on each call, so selection highlighting is driven by
     * selectedPaymentMethod, not by the old views.
     */
    private fun updatePayChannelView() {
        llPayChannelContainer.let { container ->
            container?.removeAllViews() // 先清空重新填充
            val isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            if (isLandscape) {
                container?.orientation = LinearLayout.HORIZONTAL
            } else {
                container?.orientation = LinearLayout.VERTICAL
            }
            paymentMethods.forEachIndexed { i, payChannelItem ->
                val inflate = LayoutInflater.from(activity).inflate(PaymentResourceIds.layout.xdg_pay_item_cn_native_pay_channel, llPayChannelContainer, false)
                inflate.findViewById<ImageView>(PaymentResourceIds.id.iv_pay_channel_logo)?.setImageResource(payChannelItem.icon)
                inflate.findViewById<TextView>(PaymentResourceIds.id.tv_pay_channel_name)?.text = payChannelItem.displayName
                inflate.findViewById<TextView>(PaymentResourceIds.id.tv_recommend_flag)?.visibility = if (payChannelItem.isRecommend) View.VISIBLE else View.GONE
                // The initially selected row also writes its channel into trace as both
                // paymentType and paymentChannel, so the log reflects the preselection before any
                // tap.
                if (payChannelItem == selectedPaymentMethod) {
                    inflate.isSelected = true
                    trace?.paymentType = payChannelItem.displayType.channel
                    trace?.paymentChannel = payChannelItem.displayType.channel
                }
                inflate.setOnClickListener {
                    // Tapping the row that is already selected changes nothing and logs nothing.
                    if (inflate.isSelected) return@setOnClickListener
                    // 更新状态
                    container?.let {
                        // Spacer views are included in this loop too. Each of them compares
                        // unequal to the tapped row and is marked unselected.
                        for (j in 0 until it.childCount) {
                            it.getChildAt(j).isSelected = it.getChildAt(j) == inflate
                        }
                    }
                    selectedPaymentMethod = payChannelItem
                    trace?.paymentType = payChannelItem.displayType.channel
                    trace?.paymentChannel = payChannelItem.displayType.channel

                    // A channel-change event is logged only for real changes made by the user, not
                    // for the initial selection.
                    PaymentLogger.changePayChannel(trace, payChannelItem.displayType.channel)
                }
                val layoutParams = inflate.layoutParams
                // In landscape the rows sit side by side with width 0 and weight 1, so they share
                // the width equally. The spacers have no weight and stay 10dp.
                if (isLandscape) { // 横屏状态下需要平分布局
                    if (layoutParams is LinearLayout.LayoutParams) {
                        layoutParams.width = 0 // 宽度按照权重来
                        layoutParams.weight = 1f
                    }
                } else {
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                    if (layoutParams is LinearLayout.LayoutParams) {
                        layoutParams.weight = 0f
                    }
                }
                container?.addView(inflate)
                // 各通道之间添加间隔
                if (i != paymentMethods.size - 1) {
                    container?.addView(Space(activity), ViewGroup.LayoutParams(payChannelSpaceSize, payChannelSpaceSize))
                }
            }
        }
    }

    /**
     * Runs from initView and after every rotation, since the window height, the close icon
     * position and the row direction all depend on orientation.
     */
    private fun updateDialogSizeByOrientation(isLandscape: Boolean) {
        // 更新 Dialog 大小
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, adapterDialogHeight(isLandscape))
        (ivClose?.layoutParams as? RelativeLayout.LayoutParams)?.run {
            if (isLandscape) {
                // The rules of the other orientation are removed first because rules stay on the
                // layout params across calls. Without this, both sets would apply together after a
                // rotation.
                removeRule(RelativeLayout.ALIGN_END)
                removeRule(RelativeLayout.ABOVE)
                llContentContainer?.let {
                    // In landscape the close icon sits to the right of the content container,
                    // aligned with its top.
                    addRule(RelativeLayout.ALIGN_TOP, it.id)
                    addRule(RelativeLayout.END_OF, it.id)
                }
            } else {
                removeRule(RelativeLayout.ALIGN_TOP)
                removeRule(RelativeLayout.END_OF)
                llContentContainer?.let {
                    // In portrait the close icon sits above the content container, aligned with
                    // its end edge.
                    addRule(RelativeLayout.ALIGN_END, it.id)
                    addRule(RelativeLayout.ABOVE, it.id)
                }
            }
        }
        // The rows are rebuilt last, so they take the row direction and widths for the new
        // orientation.
        updatePayChannelView()
    }
}
