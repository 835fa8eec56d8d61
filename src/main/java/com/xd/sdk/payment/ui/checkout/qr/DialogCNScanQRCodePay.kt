/*
 * Shows a scan-to-pay QR code for an order and waits for the payment result. After the view is
 * built, it starts two RxJava jobs held in one CompositeDisposable. One is a timer that marks the
 * order expired. The other is a repeating order-status query that reports success through the
 * callback and closes the dialog. Expiry, a failed status or a cancelled status clears that
 * disposable, so both jobs stop together, and onDestroy clears it as well. The close button and
 * back press report cancellation instead, and the dialog size and close-button position are
 * recomputed whenever orientation changes.
 */
package com.xd.sdk.payment.ui.checkout.qr

import android.content.res.Configuration
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.xd.sdk.core.ui.BaseDialogFragment
import com.xd.sdk.core.utils.UIUtils
import com.xd.sdk.payment.R
import com.xd.sdk.payment.analytics.PaymentLogTrace
import com.xd.sdk.payment.analytics.PaymentLogger
import com.xd.sdk.payment.callback.LegacyPaymentCallback
import com.xd.sdk.payment.entities.OrderStatusData
import com.xd.sdk.payment.entities.ScanQRCodePayInfo
import com.xd.sdk.payment.entities.XDGPurchaseEventParametersBean
import com.xd.sdk.payment.utils.PaymentApiManager
import com.xd.sdk.payment.utils.QRCodeUtils
import com.xd.sdk.payment.wallet.LegacyPaymentResult
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import java.util.concurrent.TimeUnit

class DialogCNScanQRCodePay : BaseDialogFragment() {
    companion object {

        const val TAG = "DialogCNScanQRCodePay"
        /**
         * Used when the order info gives no positive polling interval.
         */
        private const val DEFAULT_POLLING_TIME_SECONDS = 5

        /**
         * The expiry timer reads this value as milliseconds, so 3 * 60 * 1000 = 180000 gives a
         * three-minute countdown.
         */
        private const val DEFAULT_ORDER_EXPIRED_TIME_NANOSECONDS = 3 * 60 * 1000L

        @JvmStatic
        fun newInstance(
            info: ScanQRCodePayInfo,
            purchaseEventParametersBean: XDGPurchaseEventParametersBean,
            trace: PaymentLogTrace?,
            callback: LegacyPaymentCallback<Any>?
        ): DialogCNScanQRCodePay {
            // The info, event parameters and trace travel in the arguments Bundle, while the
            // callback is only assigned to the field.
            return DialogCNScanQRCodePay().apply {
                // 设置参数
                arguments = Bundle().apply {
                    putSerializable("info", info)
                    putParcelable("purchaseEventParametersBean", purchaseEventParametersBean)
                    putParcelable("trace", trace)
                }
                this.callback = callback
            }
        }
    }

    private var ivClose: ImageView? = null
    private var llContentContainer: LinearLayout? = null
    private var llTitleContainer: LinearLayout? = null
    private var llOrderExpiredTips: LinearLayout? = null
    private var ivPayQrCode: ImageView? = null
    private var trace: PaymentLogTrace? = null
    private var purchaseEventParametersBean: XDGPurchaseEventParametersBean? = null
    private var callback: LegacyPaymentCallback<Any>? = null
    /**
     * Shared by the expiry timer and the polling job, so one clear() stops both.
     */
    private val compositeDisposable by lazy { CompositeDisposable() }

    /**
     * These pixel sizes are converted from dp once, on first use.
     */
    private val qrCodeBitmapSize by lazy { UIUtils.dp2px(180f) }
    private val landscapeWid by lazy { UIUtils.dp2px(530f) }
    private val landscapeHei by lazy { UIUtils.dp2px(343f) }
    private val portraitWid by lazy { UIUtils.dp2px(343f) }
    private val portraitHei by lazy { UIUtils.dp2px(448f) }
    private val spaceSize4Screen by lazy { UIUtils.dp2px(16f) }
    private val portraitTitlePaddingTop by lazy { UIUtils.dp2px(24f) }


    override fun getLayoutResId(): Int {
        return R.layout.dialog_cn_scan_qr_code_pay
    }

    override fun initView(view: View) {
        ivClose = view.findViewById(R.id.iv_close)
        llContentContainer = view.findViewById(R.id.ll_content_container)
        llTitleContainer = view.findViewById(R.id.ll_title_container)
        ivPayQrCode = view.findViewById(R.id.iv_pay_qr_code)
        llOrderExpiredTips = view.findViewById(R.id.ll_order_expired_tips)

        val ivPayChannelLogo: ImageView = view.findViewById(R.id.iv_pay_channel_logo)
        val tvOpenScanPayTitle: TextView = view.findViewById(R.id.tv_open_scan_pay_title)
        ivClose?.setOnClickListener {
            // Reports cancellation with code 60010 before dismissing; polling stops when onDestroy
            // clears the disposable.
            callback?.onPaymentCallbackReal(
                LegacyPaymentResult(
                    60010,
                    "user cancel"
                ), null
            )
            this@DialogCNScanQRCodePay.dismissAllowingStateLoss()
        }

        // With no info, no QR code is drawn and neither polling nor the expiry countdown starts.
        val info = arguments?.getSerializable("info") as? ScanQRCodePayInfo
        if (info != null) {
            //指定支付类型图标
            if ("Alipay" == info.payType) {
                ivPayChannelLogo.setImageResource(R.drawable.icon_alipay)
            } else if ("CloudQuickPay" == info.payType) {
                ivPayChannelLogo.setImageResource(R.drawable.icon_union_pay)
            } else {
                ivPayChannelLogo.setImageResource(R.drawable.icon_wxpay)
            }
            //指定文案
            tvOpenScanPayTitle.text = getOpenScanPayTitleText(info)
            //生成二维码
            val qrCodeImg = QRCodeUtils.generateQRCode4CNPay(
                info.payUrl,
                qrCodeBitmapSize,
                qrCodeBitmapSize
            )
            // If QR generation returns null, the image view keeps whatever the layout gave it.
            qrCodeImg?.let {
                ivPayQrCode?.setImageBitmap(qrCodeImg)
            }
            //启动状态轮询
            val pollingTimeSeconds = (info.pollingTime.takeIf { it > 0 }
                ?: DEFAULT_POLLING_TIME_SECONDS)
            startQueryScanQRCodePayOrderStatusPolling(pollingTimeSeconds, info.tradeNo)
            //启动订单过期倒计时
            val orderExpiredMilliseconds = (info.timeExpire.takeIf { it > 0 } ?: 0L) -
                    (info.nowTime.takeIf { it > 0 } ?: 0L)
            startOrderExpiredCountDown(
                orderExpiredMilliseconds.takeIf { it > 0 }
                    ?: DEFAULT_ORDER_EXPIRED_TIME_NANOSECONDS
            )
        }

        // This is read after polling has started. That works because the first poll result arrives
        // on the main thread only after a full interval, by which time this field is set.
        purchaseEventParametersBean = arguments?.getParcelable("purchaseEventParametersBean")

        this.trace = arguments?.getParcelable("trace")
        // Applies the starting layout; later changes come through onConfigurationChanged.
        val orientation = resources.configuration.orientation
        updateDialogSizeByOrientation(orientation == Configuration.ORIENTATION_LANDSCAPE)
        PaymentLogger.callPaymentPage(trace)
    }

    private fun getOpenScanPayTitleText(info: ScanQRCodePayInfo): CharSequence {
        // A positive amount gives the formatted sentence with the amount highlighted; otherwise a
        // fixed sentence names the channel.
        return if (info.amount > 0) {
            val wxBoldAmountText = info.amount.toString()
            val payName = when (info.payType) {
                "Alipay" -> "支付宝"
                "CloudQuickPay" -> "银联云闪付"
                else -> "微信"
            }
            val openWxPayText = String.format(
                Locale.CHINA,
                "支付金额%s元，打开%s扫一扫完成支付",
                wxBoldAmountText,
                payName
            )
            //突出显示金额
            val spannableString = SpannableString(openWxPayText)
            // The amount directly follows a four-character prefix that has no digits, so the first
            // match is the amount itself; for amount text "6", start is 4 and end is 5.
            val start = openWxPayText.indexOf(wxBoldAmountText)
            val end = start + wxBoldAmountText.length
            // This holds only when the amount text was found and is non-empty; otherwise the
            // string is returned without spans.
            if (start in 0..<end) {
                spannableString.setSpan(
                    ForegroundColorSpan(resources.getColor(com.xd.sdk.common.R.color.color_222222)),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannableString.setSpan(
                    AbsoluteSizeSpan(
                        UIUtils.dp2px(16f)
                    ),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            spannableString
        } else {
            if ("Alipay" == info.payType) {
                "打开支付宝扫一扫完成支付"
            } else if ("CloudQuickPay" == info.payType) {
                "打开银联云闪付扫一扫完成支付"
            } else {
                "打开微信扫一扫完成支付"
            }
        }
    }

    /**
     * 订单过期
     */
    private fun orderInvalid() {
        // Both the expiry timer and a failed or cancelled status end up here. Clearing the
        // disposable also stops the other job, so expiry ends polling and a failed status cancels
        // the timer.
        llOrderExpiredTips?.visibility = View.VISIBLE
        //停止轮询
        stopPolling()
    }

    /**
     * 启动订单过期倒计时
     */
    private fun startOrderExpiredCountDown(orderExpiredMilliseconds: Long) {
        // Waits off the main thread and delivers the expiry on the main thread, where views can be
        // changed.
        val disposable = Observable.timer(orderExpiredMilliseconds, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                orderInvalid()
            }

        compositeDisposable.add(disposable)
    }

    /**
     * 启动订单状态轮询
     */
    private fun startQueryScanQRCodePayOrderStatusPolling(pollingTimeSeconds: Int, tradeNo: String) {
        // The first query comes after one full interval, then one per interval; flatMap lets a
        // slow request overlap the next one.
        val disposable = Observable.interval(
            pollingTimeSeconds.toLong(),
            pollingTimeSeconds.toLong(),
            TimeUnit.SECONDS
        )
            .flatMap(
                Function<Long, ObservableSource<OrderStatusData>> {
                    // An error from any query reaches retry(), which resubscribes from the
                    // interval, so the next query waits another full interval.
                    PaymentApiManager.queryOrderStatus(
                        tradeNo
                    )
                }
            )
            .retry()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { s: OrderStatusData ->
                    if (s.isSuccess) {
                        // Success passes purchaseEventParametersBean to the callback and closes
                        // the dialog. Statuses that are neither failure nor cancel leave polling
                        // running.
                        callback?.onPaymentCallbackReal(
                            LegacyPaymentResult(
                                60000,
                                "pay success"
                            ), purchaseEventParametersBean
                        )
                        this@DialogCNScanQRCodePay.dismissAllowingStateLoss()
                    } else if (s.isFailure || s.isCancel) {
                        orderInvalid()
                    }
                }) {
            }

        compositeDisposable.add(disposable)
    }

    private fun stopPolling() {
        // clear() disposes the current jobs but, unlike dispose(), leaves the container usable for
        // later additions.
        compositeDisposable.clear()
    }

    private fun updateDialogSizeByOrientation(isLandscape: Boolean) {
        // Width always fills the screen; height comes from adapterDialogHeight, which also resizes
        // the content container.
        dialog?.window?.apply {
            setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                adapterDialogHeight(isLandscape)
            )
        }

        (ivClose?.layoutParams as? RelativeLayout.LayoutParams)?.apply {
            // The opposite pair of rules is removed first because rules stay on the LayoutParams
            // across orientation changes. In landscape the close button sits beside the content's
            // top end; in portrait it sits above the content's end.
            if (isLandscape) {
                removeRule(RelativeLayout.ALIGN_END)
                removeRule(RelativeLayout.ABOVE)
                llContentContainer?.id?.let {
                    addRule(RelativeLayout.ALIGN_TOP, it)
                    addRule(RelativeLayout.END_OF, it)
                }
            } else {
                removeRule(RelativeLayout.ALIGN_TOP)
                removeRule(RelativeLayout.END_OF)
                llContentContainer?.id?.let {
                    addRule(RelativeLayout.ALIGN_END, it)
                    addRule(RelativeLayout.ABOVE, it)
                }
            }
        }

        // Only portrait gets the 24dp top padding above the title.
        llTitleContainer?.setPadding(
            0,
            if (isLandscape) {
                0
            } else {
                portraitTitlePaddingTop
            },
            0,
            0
        )
    }

    /**
     * Returns the window height and, as a side effect, sets the content container's width and
     * height; reassigning layoutParams makes the view lay out again.
     */
    private fun adapterDialogHeight(isLandscape: Boolean): Int {
        return if (isLandscape) {
            val wid = landscapeWid
            val hei = landscapeHei
            // Landscape keeps the width at 530dp but caps the height at screen height minus 16dp;
            // on a 300dp-tall screen, the content and window are both 284dp.
            val adapterHei = hei.coerceAtMost(UIUtils.getScreenHeight() - spaceSize4Screen)
            llContentContainer?.apply {
                layoutParams = layoutParams?.apply {
                    width = wid
                    height = adapterHei
                }
            }
            adapterHei
        } else {
            // Portrait caps the width instead; a 320dp-wide screen gives 304dp.
            val adapterWid = portraitWid.coerceAtMost(
                UIUtils.getScreenWidth() - spaceSize4Screen
            )
            val hei = portraitHei
            llContentContainer?.apply {
                layoutParams = layoutParams?.apply {
                    width = adapterWid
                    height = hei
                }
            }
            // The window is 80dp taller than the 448dp content, which leaves room for the close
            // button placed above it.
            hei + UIUtils.dp2px(80f)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Re-applies the size and close-button rules for the new orientation.
        updateDialogSizeByOrientation(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    override fun onDestroy() {
        super.onDestroy()
        stopPolling()
    }

    override fun onDialogBackPressed() {
        // Back press reports the same cancellation as the close button before the base class
        // handles it.
        callback?.onPaymentCallbackReal(
            LegacyPaymentResult(
                60010,
                "user cancel"
            ), null
        )
        super.onDialogBackPressed()
    }

    override fun setupDialogSize(width: Int, height: Int) {
        val isLandscape =
            resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        // The width and height passed in are ignored; size follows the current orientation, as in
        // updateDialogSizeByOrientation.
        super.setupDialogSize(ViewGroup.LayoutParams.MATCH_PARENT, adapterDialogHeight(isLandscape))
    }
}
