/*
 * Opens a third-party payment web page and turns the page's closing result into one
 * ThirdPartyResult emitted through a Single. The page is opened inside Single.create, so nothing
 * happens until the Single is subscribed. When the user chooses to continue, the given
 * ProductDetails are handed back so the caller can start Google Play billing.
 */
package com.xd.sdk.payment.global.domain.processor

import android.app.Activity
import com.android.billingclient.api.ProductDetails
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.web.WebRequest
import com.xd.sdk.web.bean.WebParams
import io.reactivex.Single

class ThirdPartyPaymentProcessor {

    /**
     * 处理第三方支付
     *
     * @param activity Activity 实例
     * @param url 第三方支付 URL
     * @param productDetails Google Play 商品信息（用户选择继续支付时随结果返回）
     * @return Single 结果流
     */
    fun process(
        activity: Activity,
        url: String,
        productDetails: ProductDetails
    ): Single<ThirdPartyResult> {
        return Single.create { emitter ->
            XDLogger.i("ThirdPartyPayment: open web url=$url")

            val params = WebParams.newBuilder()
                .activity(activity)
                .url(url)
                .build()

            // A result that arrives after the subscriber has disposed is dropped without emitting.
            WebRequest.openWebPage(params) { _, result ->
                if (emitter.isDisposed) return@openWebPage

                // The checks run in order, so continuePay set to true wins even when state is also
                // success. A null result map, a non-Boolean continuePay or any other state value
                // all end as UserCanceled, so none of these paths signals an error.
                when {
                    (result?.get("continuePay") as? Boolean) == true -> {
                        XDLogger.i("ThirdPartyPayment: user continue with Google Pay")
                        emitter.onSuccess(ThirdPartyResult.ContinueWithBilling(productDetails))
                    }
                    result?.get("state") == "success" -> {
                        XDLogger.i("ThirdPartyPayment: pay success in web")
                        emitter.onSuccess(ThirdPartyResult.PaymentSuccess)
                    }
                    else -> {
                        XDLogger.i("ThirdPartyPayment: user cancel or close")
                        emitter.onSuccess(ThirdPartyResult.UserCanceled)
                    }
                }
            }
        }
    }
}
