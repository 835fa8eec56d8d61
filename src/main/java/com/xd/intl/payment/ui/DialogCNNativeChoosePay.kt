/*
 * Shows a dialog where the user picks WeChat Pay or Alipay for a mainland payment and then starts
 * that payment. newInstance packs the order and product into the arguments and sets the callback;
 * initView reads them back, fills the title, price and confirm button, restores the last chosen
 * channel, then sizes the dialog, which also rebuilds the channel list. curSelectedPayType is the
 * shared state: the list marks and logs it, item clicks change it, and the confirm button reads
 * it. The confirm button uses an in-app flow when the matching app is installed and a QR-code flow
 * when it is not, and closing or pressing back reports a cancel result.
 */
package com.xd.intl.payment.ui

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
import com.xd.intl.common.base.BaseDialogFragment
import com.xd.intl.common.tracker.aliyun.PaymentLogger
import com.xd.intl.common.utils.LocalCacheManager
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.StringUtils
import com.xd.intl.common.utils.UIUtils
import com.xd.intl.common.utils.WeChatUtils
import com.xd.intl.payment.R
import com.xd.intl.payment.api.PayDetailsParams
import com.xd.intl.payment.callback.XDGPaymentCallback
import com.xd.intl.payment.entities.ADPurchaseEventParamsBean
import com.xd.intl.payment.entities.PayChannelTypeBean
import com.xd.intl.payment.entities.ProductSkuInfo
import com.xd.intl.payment.entities.XDGPurchaseEventParametersBean
import com.xd.intl.payment.impl.CNPaymentComponent
import com.xd.intl.payment.impl.TDSGlobalPaymentComponent
import com.xd.intl.payment.impl.alipay.AlipayTaskImpl
import com.xd.intl.payment.impl.wechatpay.WechatPayTaskImpl
import com.xd.intl.payment.utils.AlipayApiHelper
import com.xd.intl.payment.wallet.XDGPaymentResult

/**
 *@Description: 国内具体支付方式选择弹窗，支持微信/支付宝
 *
 */
class DialogCNNativeChoosePay : BaseDialogFragment() {
    private var payDetailsParams: PayDetailsParams? = null
    private var productSkuInfo: ProductSkuInfo? = null
    /**
     * Only a starting value; initView replaces it with the cached last choice before the channel
     * list is first built.
     */
    private var curSelectedPayType: String = "WeChatPay"

    /**
     * Set only by newInstance and not stored in the arguments bundle, so an instance rebuilt from
     * its arguments alone has no callback and every callback?. call does nothing.
     */
    private var callback: XDGPaymentCallback<Any>? = null
    private var llContentContainer: LinearLayout? = null
    private var ivClose: ImageView? = null
    private var tvProductName: TextView? = null
    private var tvPrice: TextView? = null
    private var llPayChannelContainer: LinearLayout? = null
    private var btnPayConfirm: Button? = null

    /**
     * The order of this list is the order shown: Alipay first, then WeChatPay. Each string must
     * match the when branches and the curSelectedPayType comparisons exactly.
     */
    private val payChannelList by lazy { arrayListOf("Alipay", "WeChatPay") }
    /**
     * Used as both width and height of each gap, so the same gap works in the horizontal and the
     * vertical layout.
     */
    private val payChannelSpaceSize by lazy { UIUtils.dp2px(12f) }

    /**
     * The fixed sizes are the landscape width and the portrait height; the other two values only
     * cap a size taken from the screen.
     */
    private val landscapeWid by lazy { UIUtils.dp2px(530f) }
    private val landscapeHei by lazy { UIUtils.dp2px(343f) }
    private val portraitWid by lazy { UIUtils.dp2px(343f) }
    private val portraitHei by lazy { UIUtils.dp2px(448f) }
    private val spaceSize4Screen by lazy { UIUtils.dp2px(16f) }

    /**
     * Read on first use and then cached, so the installed state stays fixed for this dialog
     * instance.
     */
    private val isWeChatAppInstalled by lazy {
        WeChatUtils.isWeChatAppInstalled(activity!!)
    }

    private val isAlipayAppInstalled by lazy {
        AlipayApiHelper.isAlipayInstalledNative(activity!!)
    }

    /**
     * 更新弹窗大小
     * @param isLandscape 是否横屏
     */
    private fun updateDialogSizeByOrientation(isLandscape: Boolean) {
        // Assigning layoutParams back to the container, instead of only changing the object, makes
        // the view lay itself out again.
        llContentContainer?.let { container ->
            container.layoutParams = container.layoutParams?.also {
                // Portrait width is the screen width minus the margin, capped at portraitWid. With
                // the margin at 48 and the cap at 1029, a width of 1080 gives 1032, which becomes
                // 1029, and a width of 720 gives 672.
                it.width = if (isLandscape) {
                    landscapeWid
                } else {
                    (Res.getScreenWidth(activity) - spaceSize4Screen).coerceAtMost(portraitWid)
                }
                // The caps mirror each other: landscape keeps a fixed width but caps the height
                // from the screen, and portrait does the reverse.
                it.height = if (isLandscape) {
                    (Res.getScreenHeight(activity) - spaceSize4Screen).coerceAtMost(landscapeHei)
                } else {
                    portraitHei
                }
            }
        }

        // 关闭按钮适配
        val closeParams = ivClose?.layoutParams
        // RelativeLayout keeps every rule added, so the rules of the other orientation are removed
        // first; without that, a rotation would leave both placements active at once.
        if (closeParams is RelativeLayout.LayoutParams) {
            // Landscape puts the close button beside the content's top end; portrait puts it above
            // the content, aligned to its end.
            if (isLandscape) {
                closeParams.removeRule(RelativeLayout.ALIGN_END)
                closeParams.removeRule(RelativeLayout.ABOVE)
                llContentContainer?.id?.let {
                    closeParams.addRule(RelativeLayout.ALIGN_TOP, it)
                    closeParams.addRule(RelativeLayout.END_OF, it)
                }
            } else {
                closeParams.removeRule(RelativeLayout.ALIGN_TOP)
                closeParams.removeRule(RelativeLayout.END_OF)
                llContentContainer?.id?.let {
                    closeParams.addRule(RelativeLayout.ALIGN_END, it)
                    closeParams.addRule(RelativeLayout.ABOVE, it)
                }
            }
        }
        // The channel list is rebuilt here because it switches between a row and a column with the
        // orientation.
        updatePayChannelView()
    }

    /**
     * 设置支付回调
     * @param callback 支付回调
     */
    private fun setPaymentCallback(callback: XDGPaymentCallback<Any>?) {
        this.callback = callback
    }

    /**
     * 支付渠道样式刷新
     */
    private fun updatePayChannelView() {
        // All children are removed first, so each rebuild on rotation creates exactly one item per
        // channel instead of adding more.
        llPayChannelContainer?.removeAllViews()
        val orientation = resources.configuration.orientation
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            llPayChannelContainer?.orientation = LinearLayout.HORIZONTAL
        } else {
            llPayChannelContainer?.orientation = LinearLayout.VERTICAL
        }
        payChannelList.forEachIndexed { index, channel ->
            val itemView = LayoutInflater.from(activity).inflate(R.layout.xdg_pay_item_cn_native_pay_channel, llPayChannelContainer, false)
            val ivChannelLogo = itemView.findViewById<ImageView>(R.id.iv_pay_channel_logo)
            val tvChannelName = itemView.findViewById<TextView>(R.id.tv_pay_channel_name)

            // The label and icon depend on whether the app is installed: installed apps get their
            // own name, otherwise a scan-with-QR label.
            when(channel){
                "WeChatPay" -> {
                    var name = ""
                    if(isWeChatAppInstalled){
                        ivChannelLogo.setImageResource(R.drawable.icon_wxpay)
                        name = "微信支付"
                    } else {
                        ivChannelLogo.setImageResource(R.drawable.icon_wechat_scan)
                        name = "使用微信扫码"
                    }
                    tvChannelName.text = name
                }
                "Alipay" -> {
                    var name = ""
                    if(isAlipayAppInstalled){
                        ivChannelLogo.setImageResource(R.drawable.icon_alipay)
                        name = "支付宝"
                    } else {
                        ivChannelLogo.setImageResource(R.drawable.icon_alipay_scan)
                        name = "使用支付宝扫码"
                    }
                    tvChannelName.text = name
                }
            }
            // If curSelectedPayType matches neither channel, no item is marked and nothing is
            // logged here.
            if(channel == curSelectedPayType){
                itemView.isSelected = true
                // The logged channel gets a _qr form when its app is missing, so the log records
                // the QR flow the confirm button will actually start.
                if ("WeChatPay" == channel) {
                    PaymentLogger.getInstance()
                            .setPaymentProcessChooseChannel(if(isWeChatAppInstalled)channel else "WeChatPay_qr",)
                } else if ("Alipay" == channel) {
                    PaymentLogger.getInstance()
                            .setPaymentProcessChooseChannel(if(isAlipayAppInstalled)channel else "Alipay_qr",)
                }
            }
            itemView.setOnClickListener { v ->
                if (v.isSelected) return@setOnClickListener

                llPayChannelContainer?.let { itemContainer ->
                    val count = itemContainer.childCount
                    // The container also holds Space children; they are set to unselected too, and
                    // only the tapped item ends up selected.
                    for (i in 0 until count) {
                        val itemTemp = itemContainer.getChildAt(i)
                        itemTemp.isSelected = itemTemp == v
                    }
                }
                curSelectedPayType = channel

                // Any channel other than WeChatPay falls to the Alipay branch; this is sound
                // because the list holds only these two.
                val payType = if ("WeChatPay" == curSelectedPayType) {
                    if(isWeChatAppInstalled)channel else "WeChatPay_qr"
                } else {
                    if(isAlipayAppInstalled)channel else "Alipay_qr"
                }
                PaymentLogger.getInstance().setPaymentProcessChooseChannel(payType)
                PaymentLogger.getInstance().changePayChannel(payType)
            }

            val lpParams = itemView.layoutParams
            // In landscape, width 0 with weight 1 splits the row equally between the items.
            // Portrait resets the weight to 0, so a view reused from a landscape pass cannot keep
            // it.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if(lpParams is LinearLayout.LayoutParams){
                    lpParams.width = 0
                    lpParams.weight = 1f
                }
            } else {
                lpParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                if(lpParams is LinearLayout.LayoutParams){
                    lpParams.weight = 0f
                }
            }

            llPayChannelContainer?.addView(itemView)

            // A gap goes after every item except the last, so two channels get one gap.
            if (index != payChannelList.size - 1) {
                val space = Space(activity)
                llPayChannelContainer?.addView(
                    space, ViewGroup.LayoutParams(
                        payChannelSpaceSize, payChannelSpaceSize
                    )
                )
            }
        }
    }

    override fun getLayoutResId(): Int = R.layout.dialog_cn_native_choose_pay

    override fun initView(view: View) {
        // A missing or wrong-typed argument becomes null, so the fields below fall back to an
        // empty name and a price of 0.
        payDetailsParams = arguments?.getSerializable(EXTRA_PAY_DETAILS_PARAMS) as? PayDetailsParams
        productSkuInfo = arguments?.getSerializable(EXTRA_PRODUCT_SKU_INFO) as? ProductSkuInfo

        llContentContainer = view.findViewById(R.id.ll_content_container)
        llPayChannelContainer = view.findViewById(R.id.ll_pay_channel_container)

        ivClose = view.findViewById<ImageView>(R.id.iv_close).also {
            it.setOnClickListener {
                // The cancel result carries code 1 and the message "user cancel", the same as the
                // back press below.
                callback?.onPaymentCallbackReal(XDGPaymentResult(1, "user cancel"), null)
                dismissAllowingStateLoss()
            }
        }

        tvProductName = view.findViewById<TextView>(R.id.tv_product_name_title).also {
            val productSkuName = productSkuInfo?.productSkuName ?: ""
            it.text = productSkuName
        }

        tvPrice = view.findViewById<TextView>(R.id.tv_price).also {
            it.text = "¥ ${productSkuInfo?.salePrice ?: 0}"
        }

        btnPayConfirm = view.findViewById<Button>(R.id.btn_pay_confirm).also {
            it.text = "确认支付 ¥ ${productSkuInfo?.salePrice ?: 0}"
            it.setOnClickListener { v ->
                if("WeChatPay" == curSelectedPayType){
                    if(!isWeChatAppInstalled){
                        CNPaymentComponent.startScanQRCodePaymentProcess(activity!!, payDetailsParams, productSkuInfo,
                                PayChannelTypeBean(13, "WeChatPay", "wx_pub_qr"),
                                XDGPurchaseEventParametersBean(
                                        payDetailsParams?.gameOrderId,
                                        payDetailsParams?.productId,
                                        StringUtils.toDouble(productSkuInfo?.salePrice).toDouble(),
                                        productSkuInfo?.currency,
                                        "1"
                                ), callback)

                    } else {
                        TDSGlobalPaymentComponent
                                .getInstance()
                                .startCNNativePayProcess(activity,
                                        WechatPayTaskImpl().also {
                                            it.purchaseEventParametersBean = ADPurchaseEventParamsBean(payDetailsParams?.gameOrderId,
                                                    payDetailsParams?.productId,
                                                    StringUtils.toDouble(productSkuInfo?.salePrice).toDouble(),
                                                    productSkuInfo?.currency,
                                                    "1",productSkuInfo?.productSkuName?:"",
                                                    "WeChatPay")
                                        }, payDetailsParams, productSkuInfo, callback)
                    }
                }else if("Alipay" == curSelectedPayType){
                    if(!isAlipayAppInstalled){
                        CNPaymentComponent.startScanQRCodePaymentProcess(activity!!, payDetailsParams, productSkuInfo,
                                PayChannelTypeBean(13, "Alipay", "alipay_qr"),
                                XDGPurchaseEventParametersBean(
                                        payDetailsParams?.gameOrderId,
                                        payDetailsParams?.productId,
                                        StringUtils.toDouble(productSkuInfo?.salePrice).toDouble(),
                                        productSkuInfo?.currency,
                                        "1"
                                ), callback)
                    }else{
                        TDSGlobalPaymentComponent
                                .getInstance()
                                .startCNNativePayProcess(activity,
                                        AlipayTaskImpl().also {
                                            it.purchaseEventParametersBean = ADPurchaseEventParamsBean(payDetailsParams?.gameOrderId,
                                                    payDetailsParams?.productId,
                                                    StringUtils.toDouble(productSkuInfo?.salePrice).toDouble(),
                                                    productSkuInfo?.currency,
                                                    "1",productSkuInfo?.productSkuName?:"",
                                                    "Alipay")
                                        }, payDetailsParams, productSkuInfo, callback)
                    }
                }else{
                    // An unknown curSelectedPayType starts nothing and leaves the dialog open.
                    return@setOnClickListener
                }
                // dismissAllowingStateLoss avoids an exception if this runs after the host's state
                // has been saved.
                dismissAllowingStateLoss()
            }
        }

        // This must run before the sizing call below, because that call builds the channel list
        // and marks the item matching curSelectedPayType. A null cache value falls back to
        // WeChatPay.
        LocalCacheManager.getLastUserSelectedPayType().let { payType ->
            curSelectedPayType = payType ?: "WeChatPay"
        }

        val orientation = resources.configuration.orientation
        updateDialogSizeByOrientation(orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // This handler sizes the dialog again and rebuilds the channel list for the new
        // orientation; the list itself reads the orientation from resources.
        updateDialogSizeByOrientation(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    override fun onDialogBackPressed() {
        // The cancel is reported before super runs, so the callback hears it before the dialog
        // closes.
        callback?.onPaymentCallbackReal(XDGPaymentResult(1, "user cancel"), null)
        super.onDialogBackPressed()
    }

    companion object{
        const val TAG = "DialogCNNativeChoosePay"
        private const val EXTRA_PAY_DETAILS_PARAMS = "extra_pay_details_params"
        private const val EXTRA_PRODUCT_SKU_INFO = "extra_product_sku_info"
        @JvmStatic
        fun newInstance(params: PayDetailsParams, productSkuInfo: ProductSkuInfo, callback: XDGPaymentCallback<Any>?): DialogCNNativeChoosePay {
            return DialogCNNativeChoosePay().also {
                it.arguments = Bundle().apply {
                    putSerializable(EXTRA_PRODUCT_SKU_INFO, productSkuInfo)
                    putSerializable(EXTRA_PAY_DETAILS_PARAMS, params)
                }
                it.setPaymentCallback(callback)
            }
        }
    }
}
