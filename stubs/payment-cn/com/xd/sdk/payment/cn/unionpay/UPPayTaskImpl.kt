// Stand-in for the maker's CN payment module: the UnionPay (CloudQuickPay, channel 21) pay task,
// shaped like its siblings AlipayTaskImpl and WechatPayTaskImpl. The order's payUrl is UnionPay's
// transaction number; UPPayTaskActivity hands it to the UnionPay app and reports the app's answer.
package com.xd.sdk.payment.cn.unionpay

import android.app.Activity
import android.content.Intent
import com.xd.sdk.payment.api.AbsPayTask
import com.xd.sdk.payment.callback.LegacyPaymentCallback
import com.xd.sdk.payment.wallet.LegacyPaymentResult

class UPPayTaskImpl : AbsPayTask() {

    override fun getPayChannelType(): Int {
        return 21
    }

    override fun getPayChannelName(): String {
        return "CloudQuickPay"
    }

    override fun goRealPay(activity: Activity, data: String?, callback: LegacyPaymentCallback<Any>?) {
        if (data.isNullOrEmpty()) {
            callback?.onPaymentCallbackReal(LegacyPaymentResult(60001, "the UnionPay tn is empty"), getPurchaseEventParametersBean())
            return
        }
        UPPayTaskActivity.pending = { code, msg ->
            callback?.onPaymentCallbackReal(LegacyPaymentResult(code, msg), getPurchaseEventParametersBean())
        }
        activity.startActivity(Intent(activity, UPPayTaskActivity::class.java).putExtra(UPPayTaskActivity.EXTRA_TN, data))
    }
}
