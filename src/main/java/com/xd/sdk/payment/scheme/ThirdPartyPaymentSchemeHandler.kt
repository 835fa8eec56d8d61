/*
 * Routes deep links with host xd.web.dispatcher and path /thirdPartyPayment into a Custom Tab
 * redirect. Each such URI is logged against the active web trace. The full URI is then passed
 * unchanged to WebFuncCustomTabActivity. buildSchemeUri builds a URI from the dispatcher's common
 * scheme that canHandle accepts.
 */
package com.xd.sdk.payment.scheme

import android.app.Activity
import android.content.Intent
import android.net.Uri

import com.xd.sdk.common.ui.WebFuncCustomTabActivity
import com.xd.sdk.core.scheme.SchemeDispatcher
import com.xd.sdk.core.scheme.SchemeHandler
import com.xd.sdk.core.scheme.SchemeResult
import com.xd.sdk.payment.analytics.PaymentLogger

/**
 * 第三方支付跳转 Scheme 处理器。
 *
 * 匹配：<commonScheme>://xd.web.dispatcher/thirdPartyPayment
 *
 * 将完整 URI 交给 WebFuncCustomTabActivity 以 CCT 重定向方式打开。
 */
class ThirdPartyPaymentSchemeHandler : SchemeHandler {

    companion object {
        private const val HOST = "xd.web.dispatcher"
        private const val SCHEME_PATH = "/thirdPartyPayment"

        fun buildSchemeUri(): String = Uri.Builder()
            .scheme(SchemeDispatcher.getCommonScheme())
            .authority(HOST)
            .path(SCHEME_PATH)
            .toString()
    }

    override fun canHandle(uri: Uri): Boolean {
        // The scheme is not compared, so any scheme with this host and exact path matches.
        return uri.host == HOST && uri.path == SCHEME_PATH
    }

    override fun handle(activity: Activity, uri: Uri): SchemeResult {
        val url = uri.toString()
        PaymentLogger.receivedWebSchemeData(PaymentLogger.activeWebTrace, url)

        val cctActivityIntent = Intent(activity, WebFuncCustomTabActivity::class.java)
        cctActivityIntent.setAction("WebFuncCustomTabActivity.action_cctRedirect")
        cctActivityIntent.putExtra("extra_launch_url", url)
        // With CLEAR_TOP and SINGLE_TOP, an instance already in the task is brought to the top and
        // gets the intent through onNewIntent; no second copy is stacked.
        cctActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        activity.startActivity(cctActivityIntent)

        // Success means only that the activity was started, not that the payment completed.
        return SchemeResult.Success()
    }
}
