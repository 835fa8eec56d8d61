/*
 * Starts an Alipay payment by launching AlipayTaskActivity with the order string, then turns the
 * result that activity broadcasts into a LegacyPaymentResult for the caller's callback. goRealPay
 * sets up the listener on the "alipay_receiver" channel before it starts the activity, so the
 * listener is in place when the result is broadcast. Alipay status "9000" maps to 60000, "6001" to
 * 60010 and "6002" to 60040. Any other status, or a failure action, maps to 60001 and carries the
 * broadcast message. Every callback also receives the purchase event parameters from
 * getPurchaseEventParametersBean.
 */
package com.xd.sdk.payment.impl.alipay

import android.app.Activity
import android.content.Intent
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager
import com.xd.sdk.payment.api.AbsPayTask
import com.xd.sdk.payment.callback.LegacyPaymentCallback
import com.xd.sdk.payment.wallet.LegacyPaymentResult

/**接入支付宝支付功能*/
class AlipayTaskImpl : AbsPayTask() {

    override fun getPayChannelType(): Int {
        // Channel identifier for Alipay; WechatPayTaskImpl returns 3.
        return 4
    }

    override fun getPayChannelName(): String {
        return "Alipay"
    }

    override fun goRealPay(activity: Activity, orderInfoStr: String?, paymentCallback: LegacyPaymentCallback<Any>?) {
        SimpleLocalBroadcastManager.getBroadCastManager(RECEIVER_NAME).run {
            // Unregistering first and then registering leaves only this call's lambda listening on
            // the channel.
            unRegisterReceiver()
            registerReceiver { action, dataMap ->
                val msg: String? = try {
                    // A "msg" value that is not a String makes the cast throw, and msg becomes "";
                    // a missing key gives null.
                    dataMap[RESULT_MSG_KEY] as String?
                } catch (e: Exception) {
                    XDLogger.e(e.message)
                    ""
                }
                when (action) {
                    AlipayTaskActivity.RESULT_ACTION_SUCCESS -> {
                        val resultCode: String? = try {
                            // A failed cast yields "-1", which falls through to the generic 60001
                            // branch below.
                            dataMap[RESULT_CODE_KEY] as String?
                        } catch (e: Exception) {
                            XDLogger.e(e.message)
                            "-1"
                        }
                        // For example, status "4000" matches no case and produces
                        // LegacyPaymentResult(60001, msg), where msg is Alipay's memo or result
                        // text.
                        when (resultCode) {
                            "9000" -> {//订单支付成功
                                paymentCallback?.onPaymentCallbackReal(
                                    LegacyPaymentResult(60000, null),
                                    this@AlipayTaskImpl.getPurchaseEventParametersBean()
                                )
                            }
                            "6001" -> {//用户中途取消
                                paymentCallback?.onPaymentCallbackReal(
                                    LegacyPaymentResult(60010, "用户取消"),
                                    this@AlipayTaskImpl.getPurchaseEventParametersBean()
                                )
                            }
                            "6002" -> {//网络连接异常
                                paymentCallback?.onPaymentCallbackReal(
                                    LegacyPaymentResult(60040, "网络错误"),
                                    this@AlipayTaskImpl.getPurchaseEventParametersBean()
                                )
                            }
                            else -> {//其它支付错误
                                paymentCallback?.onPaymentCallbackReal(
                                    LegacyPaymentResult(60001, msg),
                                    this@AlipayTaskImpl.getPurchaseEventParametersBean()
                                )
                            }
                        }
                    }
                    else -> {
                        // The FAILED action from AlipayTaskActivity lands here, carrying the
                        // message about the missing order string or the exception.
                        paymentCallback?.onPaymentCallbackReal(
                            LegacyPaymentResult(60001, msg),
                            this@AlipayTaskImpl.getPurchaseEventParametersBean()
                        )
                    }
                }
            }
        }

        // A null or empty orderInfoStr is not checked here; AlipayTaskActivity detects it and
        // broadcasts the failure itself.
        activity.startActivity(
            Intent(activity, AlipayTaskActivity::class.java).apply {
                putExtra(AlipayTaskActivity.EXTRA_ORDER_INFO, orderInfoStr)
            }
        )
    }

    companion object {
        //result数据字典中key
        private const val RESULT_CODE_KEY = "resultStatusCode"
        private const val RESULT_MSG_KEY = "msg"

        //广播的接收名
        private const val RECEIVER_NAME = "alipay_receiver"
    }
}
