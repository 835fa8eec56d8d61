/*
 * Shows a scan-to-pay dialog with a QR code for Alipay or WeChat, polls the order's status and
 * reports the outcome through an XDGPaymentCallback. newInstance puts the pay info and the
 * purchase bean into the fragment arguments and sets the callback directly. initView reads them
 * back, draws the QR code and title, and starts two Rx chains in one CompositeDisposable: a status
 * poll and an expiry timer. Expiry, or a failed or cancelled status, shows the expired tips and
 * clears both chains. Success reports code 0 and dismisses; the close button and back press report
 * code 1. The dialog is resized whenever the orientation changes.
 */
package com.xd.intl.payment.ui

import android.content.res.Configuration
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.xd.intl.common.R as CommonR
import com.xd.intl.common.base.BaseDialogFragment
import com.xd.intl.common.tracker.aliyun.PaymentLogger
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.UIUtils
import com.xd.intl.payment.R
import com.xd.intl.payment.callback.XDGPaymentCallback
import com.xd.intl.payment.entities.ScanQRCodePayInfo
import com.xd.intl.payment.entities.XDGPurchaseEventParametersBean
import com.xd.intl.payment.utils.PaymentApiManager
import com.xd.intl.payment.utils.QRCodeUtils
import com.xd.intl.payment.wallet.XDGPaymentResult

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlin.jvm.JvmStatic

class DialogCNScanQRCodePay : BaseDialogFragment() {
    private var ivClose: ImageView? = null
    private var llContentContainer: LinearLayout? = null
    private var llTitleContainer: LinearLayout? = null
    private var ivPayQrCode: ImageView? = null
    private var llOrderExpiredTips: LinearLayout? = null
    /**
     * Set only by newInstance and never written to the arguments. While it is null, every result
     * below is silently dropped.
     */
    private var callback: XDGPaymentCallback<Any>? = null
    /**
     * Sent only with the success result; both cancel paths pass null instead.
     */
    private var purchaseEventParametersBean: XDGPurchaseEventParametersBean? = null
    private val qrCodeBitmapSize by lazy { UIUtils.dp2px(180f) }
    /**
     * Size limits in px read by updateDialogSizeByOrientation; the screen-based caps there may
     * shrink them further.
     */
    private val landscapeWid by lazy { UIUtils.dp2px(530f) }
    private val landscapeHei by lazy { UIUtils.dp2px(343f) }
    private val portraitWid by lazy { UIUtils.dp2px(343f) }
    private val portraitHei by lazy { UIUtils.dp2px(448f) }
    private val spaceSize4Screen by lazy { UIUtils.dp2px(16f) }
    private val portraitTitlePaddingTop by lazy { UIUtils.dp2px(24f) }
    /**
     * Holds both the polling and expiry subscriptions, so one clear() in stopPolling ends both at
     * once.
     */
    private val compositeDisposable: CompositeDisposable by lazy { CompositeDisposable() }

    override fun getLayoutResId(): Int {
        return R.layout.dialog_cn_scan_qr_code_pay
    }

    private fun getOpenScanPayTitleText(scanQRCodePayInfo: ScanQRCodePayInfo): CharSequence {
        // Any payType other than "Alipay" falls through to the WeChat wording here, just as the
        // logo in initView falls back to the WeChat icon.
        return if (scanQRCodePayInfo.amount > 0) {
            // 支付金额%s元，打开支付宝/微信扫一扫完成支付
            val amount = scanQRCodePayInfo.amount.toString()
            val openScanPayTitle = String.format(
                Locale.CHINA,
                "支付金额%s元，打开%s扫一扫完成支付",
                amount,
                if ("Alipay" == scanQRCodePayInfo.payType) "支付宝" else "微信"
            )
            SpannableString(openScanPayTitle).apply {
                // The amount span starts at the first match. For an amount string "6", the text
                // begins with the four characters 支付金额, so startIndex is 4 and endIndex is 5.
                val startIndex = openScanPayTitle.indexOf(amount)
                val endIndex = startIndex + amount.length
                // Skips styling when indexOf returns -1 or the amount string is empty, so setSpan
                // never gets an invalid range.
                if (startIndex in 0..<endIndex) {
                    setSpan(
                        ForegroundColorSpan(resources.getColor(CommonR.color.color_222222)),
                        startIndex,
                        endIndex,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    setSpan(
                        AbsoluteSizeSpan(UIUtils.dp2px(16f)),
                        startIndex,
                        endIndex,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
        } else {
            if ("Alipay" == scanQRCodePayInfo.payType) {
                "打开支付宝扫一扫完成支付"
            } else {
                "打开微信扫一扫完成支付"
            }
        }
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
            triggerUserCancelEvent()
        }
        // With no info, no QR code, polling or timer is set up, but the dialog is still sized and
        // the page tracker still fires.
        val info = arguments?.getSerializable("info") as? ScanQRCodePayInfo
        if (info != null) {
            ivPayChannelLogo.setImageResource(if ("Alipay" == info.payType) R.drawable.icon_alipay else R.drawable.icon_wxpay)
            tvOpenScanPayTitle.text = getOpenScanPayTitleText(info)
            // If the bitmap comes back null, the image stays empty while polling still runs.
            val qrCodeBitmap = QRCodeUtils.generateQRCode4CNPay(info.payUrl, qrCodeBitmapSize, qrCodeBitmapSize)
            qrCodeBitmap?.let {
                ivPayQrCode?.setImageBitmap(it)
            }
            // A non-positive pollingTime from the server falls back to 5 seconds.
            val pollingTime = info.pollingTime.takeIf { it > 0 } ?: DEFAULT_POLLING_TIME_SECONDS
            startQueryScanQRCodePayOrderStatusPolling(pollingTime, info.tradeNo)
            // A non-positive field counts as 0. For example, timeExpire 1000 and nowTime 400 give
            // 600 ms. A missing timeExpire makes the result negative, which selects the default
            // below.
            val orderExpiredTime = (info.timeExpire.takeIf { it > 0 } ?: 0L) -
                    (info.nowTime.takeIf { it > 0 } ?: 0L)

            startOrderExpiredCountDown(orderExpiredTime.takeIf { it > 0 } ?: DEFAULT_ORDER_EXPIRED_TIME_NANOSECONDS)
        }
        purchaseEventParametersBean = arguments?.getParcelable("purchaseEventParametersBean")
        val isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        updateDialogSizeByOrientation(isLandscape = isLandscape)

        // Tracker监控
        PaymentLogger.getInstance().callPaymentPage()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateDialogSizeByOrientation(isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    private fun orderInvalid() {
        llOrderExpiredTips?.visibility = View.VISIBLE
        stopPolling()
    }

    private fun startOrderExpiredCountDown(orderExpiredTime: Long) {
        val disposable = Observable.timer(orderExpiredTime, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                orderInvalid()
            }
        compositeDisposable.add(disposable)
    }

    private fun startQueryScanQRCodePayOrderStatusPolling(
        pollingTime: Int,
        tradeNo: String
    ) {
        // The first query fires only after one full period, not right away.
        val disposable = Observable.interval(
            pollingTime.toLong(),
            pollingTime.toLong(),
            TimeUnit.SECONDS
        )
            .flatMap {
                // A failed query becomes an empty stream, so the interval keeps ticking instead of
                // ending the subscription with an error.
                PaymentApiManager.queryOrderStatus(tradeNo).onErrorResumeNext(Observable.empty())
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { orderStatusData ->
                    if (orderStatusData.isSuccess) {
                        // Reports success before dismissing. dismissAllowingStateLoss lets this
                        // run even after the host activity has saved its state.
                        callback?.onPaymentCallbackReal(
                            XDGPaymentResult(0, "pay success"),
                            purchaseEventParametersBean
                        )
                        dismissAllowingStateLoss()
                    } else if (orderStatusData.isFailure || orderStatusData.isCancel) {
                        // Any other non-success status is ignored and polling carries on.
                        orderInvalid()
                    }
                },
                {
                    // query errors are ignored; polling continues on the next tick
                }
            )
        compositeDisposable.add(disposable)
    }

    private fun stopPolling() {
        compositeDisposable.clear()
    }

    private fun updateDialogSizeByOrientation(isLandscape: Boolean) {
        llContentContainer?.layoutParams?.let {
            if (isLandscape) {
                it.width = landscapeWid

                // Leaves a 16dp margin. On a 320dp-tall landscape screen the cap is 304dp, which
                // is below 343dp and so wins.
                val maxHeight = Res.getScreenHeight(activity) - spaceSize4Screen
                it.height = maxHeight.coerceAtMost(landscapeHei)
            } else {
                val maxWidth = Res.getScreenWidth(activity) - spaceSize4Screen
                it.width = maxWidth.coerceAtMost(portraitWid)

                it.height = portraitHei
            }
            llContentContainer?.layoutParams = it
        }
        (ivClose?.layoutParams as? RelativeLayout.LayoutParams)?.let {
            if (isLandscape) {
                // RelativeLayout keeps rules from the previous orientation, so the opposite pair
                // is removed before adding the new one. Landscape puts the close button beside the
                // content's top end; portrait puts it above the content's end edge.
                it.removeRule(RelativeLayout.ALIGN_END)
                it.removeRule(RelativeLayout.ABOVE)
                llContentContainer?.let { llContent ->
                    llContent.id.let { llContentId ->
                        it.addRule(RelativeLayout.ALIGN_TOP, llContentId)
                        it.addRule(RelativeLayout.END_OF, llContentId)
                    }
                }
            } else {
                it.removeRule(RelativeLayout.ALIGN_TOP)
                it.removeRule(RelativeLayout.END_OF)
                llContentContainer?.let { llContent ->
                    llContent.id.let { llContentId ->
                        it.addRule(RelativeLayout.ALIGN_END, llContentId)
                        it.addRule(RelativeLayout.ABOVE, llContentId)
                    }
                }
            }
        }
        // The title gets top padding only in portrait, where the close button sits above the
        // content rather than beside it.
        llTitleContainer?.setPadding(
            0,
            if (isLandscape) 0 else portraitTitlePaddingTop,
            0,
            0
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears any pending poll or timer so that neither can touch views or the callback after
        // destruction.
        stopPolling()
    }

    override fun onDialogBackPressed() {
        // Reports the cancel before the base class handles the back press.
        callback?.onPaymentCallbackReal(
            XDGPaymentResult(1, "user cancel"),
            null
        )
        super.onDialogBackPressed()
    }

    private fun triggerUserCancelEvent() {
        callback?.onPaymentCallbackReal(
            XDGPaymentResult(1, "user cancel"),
            null
        )
        dismissAllowingStateLoss()
    }

    companion object {
        const val TAG = "DialogCNScanQRCodePay"
        private const val DEFAULT_POLLING_TIME_SECONDS = 5
        /**
         * Passed to a timer in TimeUnit.MILLISECONDS, so 180000 means three minutes.
         */
        private const val DEFAULT_ORDER_EXPIRED_TIME_NANOSECONDS = 180000L

        @JvmStatic
        fun newInstance(
            info: ScanQRCodePayInfo,
            purchaseEventParametersBean: XDGPurchaseEventParametersBean,
            callback: XDGPaymentCallback<Any>?
        ): DialogCNScanQRCodePay {
            // The info must be Serializable and the bean Parcelable, because both travel in the
            // fragment arguments.
            return DialogCNScanQRCodePay().apply {
                arguments = Bundle().apply {
                    putSerializable("info", info)
                    putParcelable(
                        "purchaseEventParametersBean",
                        purchaseEventParametersBean
                    )
                }
                this.callback = callback
            }
        }
    }
}
