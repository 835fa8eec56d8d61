// Stand-in for the maker's CN payment module (ISC service "XDPaymentCN"), which the first commit
// lacks: IscXDPaymentService registers it by class name in the CN region and CheckoutDialog asks
// it for the UnionPay (CloudQuickPay) pay task.
package com.xd.sdk.payment.cn.isc

import androidx.annotation.Keep
import com.xd.sdk.core.isc.IscMethod
import com.xd.sdk.core.isc.IscService
import com.xd.sdk.payment.api.AbsPayTask
import com.xd.sdk.payment.cn.unionpay.UPPayTaskImpl

@Keep
@IscService("XDPaymentCN")
object IscPaymentCN {

    @JvmStatic
    @IscMethod("getUPPayTaskImpl")
    fun getUPPayTaskImpl(): AbsPayTask {
        return UPPayTaskImpl()
    }
}
