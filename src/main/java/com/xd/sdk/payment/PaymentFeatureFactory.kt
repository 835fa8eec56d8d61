/*
 * Picks the payment implementation for the current region on every request. A CN-region build gets
 * a fresh CNPaymentFeatures. Other builds fetch a global implementation by name through
 * IscServiceManager, choosing the accessor from the package type that init stores once. Outside
 * CN, init must therefore run before create.
 */
package com.xd.sdk.payment

import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.data.model.PackageType
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.base.XDResult
import com.xd.sdk.core.isc.IscServiceManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.payment.impl.CNPaymentFeatures
import java.util.concurrent.atomic.AtomicBoolean

object PaymentFeatureFactory {
    private val initialized = AtomicBoolean(false)
    private lateinit var packageType: PackageType

    fun create(): XDResult<IPaymentFeatures> {
        if(XDConfigManager.getInstance().isRegionTypeCN()){
            return XDResult.Success(CNPaymentFeatures())
        }
        // Guards the lateinit packageType, since reading it before init would throw.
        if(!initialized.get()){
            return XDResult.Failure(XDGError.notInitError("Payment has not setup PackageType."))
        }
        return try {
            val binderMethodName = when (packageType) {
                PackageType.GooglePlay ->"getPaymentFeatures"
                PackageType.Normal ->"getCCTPaymentFeatures"
            }
            // A failed lookup, a failed call or a failed cast all fall into the catch below and
            // become a Failure instead of propagating.
            val service = IscServiceManager.getService("XDPaymentGlobal")
                .getMethod(binderMethodName).call() as IPaymentFeatures
            XDResult.Success(data = service)
        } catch (e: Exception) {
            XDLogger.e("PaymentFeatureFactory create failed: ${e.message}")
             XDResult.Failure(XDGError(60030, "Payment global module not available: ${e.message}"))
        }
    }

    @Synchronized
    fun init(packageType: PackageType) {
        // Only the first init call takes effect; a later package type is ignored.
        if (initialized.get()) return
        this.packageType = packageType
        initialized.set(true)
    }

}
