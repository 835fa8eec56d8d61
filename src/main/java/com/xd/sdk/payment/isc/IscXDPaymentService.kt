/*
 * Exposes payment setup and Custom Tab page logging through the ISC service registry under the
 * service name "XDPayment". init first configures PaymentFeatureFactory from the package type,
 * then branches on region. In the CN region it loads and registers a CN payment service class by
 * name. Elsewhere it registers the third-party payment scheme handler, then registers the global
 * payment service and calls that service's init through the registry. A failure in either
 * registration branch is logged and not rethrown, so init itself returns normally.
 */
package com.xd.sdk.payment.isc

import android.app.Activity
import android.content.pm.ResolveInfo

import androidx.annotation.Keep

import com.xd.sdk.common.data.model.InitParams
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.isc.IscMethod
import com.xd.sdk.core.isc.IscService
import com.xd.sdk.core.isc.IscServiceManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.scheme.SchemeDispatcher
import com.xd.sdk.payment.PaymentFeatureFactory
import com.xd.sdk.payment.analytics.PaymentLogger
import com.xd.sdk.payment.global.isc.IscPaymentGlobal
import com.xd.sdk.payment.scheme.ThirdPartyPaymentSchemeHandler

@Keep
@IscService("XDPayment")
object IscXDPaymentService {

    /**
     * 初始化XDPayment
     */
    @JvmStatic
    @IscMethod("init")
    fun init(activity: Activity, initParams: InitParams) {
        // This runs before the region check, so the factory is configured in both branches.
        PaymentFeatureFactory.init(initParams.packageType)
        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            // 注册IscPaymentCN到IscServiceManager
            runCatching {
                // Loading by name means a build without this class throws ClassNotFoundException
                // here; runCatching catches it and only the log line records it.
                val iscPaymentCNClass = Class.forName("com.xd.sdk.payment.cn.isc.IscPaymentCN")
                IscServiceManager.register(iscPaymentCNClass)
            }.onFailure { e ->
                XDLogger.e("register IscPaymentCN failed: ${e.message}")
            }
        } else {
            // 注册第三方支付 Scheme 处理器
            SchemeDispatcher.registerHandler(
                ThirdPartyPaymentSchemeHandler()
            )

            runCatching {
                val iscPaymentGlobal = IscPaymentGlobal

                IscServiceManager.register(IscPaymentGlobal::class.java)

                // register runs first in this block, so the lookup by "XDPaymentGlobal" comes
                // after the global service class has been registered; any exception from lookup or
                // call is caught below.
                val service = IscServiceManager.getService("XDPaymentGlobal")
                service.getMethod("init").call()
            }.onFailure { e ->
                XDLogger.e("init IscPaymentGlobal failed: ${e.message}")
            }
        }
    }

    /**
     * 记录 CCT 打开的页面信息。
     */
    @JvmStatic
    @IscMethod("logCallCCTPageInfo")
    fun logCallCCTPageInfo(resolveInfo: ResolveInfo) {
        XDLogger.i("logCallCCTPageInfo called: $resolveInfo")
        // The CCT page info is attached to whichever web trace is active when this is called.
        val trace = PaymentLogger.activeWebTrace
        PaymentLogger.callCCTPageInfo(trace, resolveInfo)
    }
}
