/*
 * Adapts the Alipay channel to AbsPayTask. goRealPay registers a listener under
 * AlipayTaskActivity.RECEIVER_NAME, then launches that Activity with the order string. The
 * Activity broadcasts a code and a map, and the listener turns them into an XDGPaymentResult for
 * the caller's callback, together with the inherited purchaseEventParametersBean. Registration
 * comes before startActivity so the broadcast has a receiver when it is sent.
 */
package com.xd.intl.payment.impl.alipay

import android.app.Activity
import android.content.Intent
import com.xd.intl.common.utils.SimpleLocalBroadcastManager
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.payment.api.AbsPayTask
import com.xd.intl.payment.callback.XDGPaymentCallback
import com.xd.intl.payment.wallet.XDGPaymentResult

class AlipayTaskImpl : AbsPayTask() {

    override fun getPayChannelName(): String = "Alipay"

    override fun getPayChannelType(): Int = 4

    override fun goRealPay(
        activity: Activity,
        orderInfoStr: String?,
        paymentCallback: XDGPaymentCallback<Any?>?
    ) {
        val broadCastManager =
            SimpleLocalBroadcastManager.getBroadCastManager(AlipayTaskActivity.RECEIVER_NAME)
        // Drops the receiver left under this name by an earlier goRealPay before registering this
        // call's, so results reach the current paymentCallback.
        broadCastManager.unRegisterReceiver()
        broadCastManager.registerReceiver { code, bundle ->
            val msg = try {
                bundle["msg"] as String?
            } catch (e: Exception) {
                XDLogger.e(e.message)
                ""
            }
            // Only RESULT_ACTION_SUCCESS carries an SDK status to inspect; any other code is a
            // failure with the message as sent.
            when (code) {
                AlipayTaskActivity.RESULT_ACTION_SUCCESS -> {
                    val resultStatusCode = try {
                        bundle["resultStatusCode"] as String?
                    } catch (e: Exception) {
                        XDLogger.e(e.message)
                        "-1"
                    }
                    if (resultStatusCode != null) {
                        // Status strings map to result codes: "9000" gives 0, "6001" gives 1,
                        // "6002" gives -2, and anything else, such as "-1" from a missing status,
                        // gives -1 with the Activity's msg.
                        when (resultStatusCode) {
                            "9000" -> {
                                paymentCallback?.onPaymentCallbackReal(
                                    XDGPaymentResult(0, null),
                                    purchaseEventParametersBean
                                )
                            }
                            "6001" -> {
                                // 用户取消
                                paymentCallback?.onPaymentCallbackReal(
                                    XDGPaymentResult(1, "用户取消"),
                                    purchaseEventParametersBean
                                )
                            }
                            "6002" -> {
                                // 网络错误
                                paymentCallback?.onPaymentCallbackReal(
                                    XDGPaymentResult(-2, "网络错误"),
                                    purchaseEventParametersBean
                                )
                            }
                            else -> {
                                paymentCallback?.onPaymentCallbackReal(
                                    XDGPaymentResult(-1, msg),
                                    purchaseEventParametersBean
                                )
                            }
                        }
                    } else {
                        // Reached when the map holds no String resultStatusCode value.
                        paymentCallback?.onPaymentCallbackReal(
                            XDGPaymentResult(-1, msg),
                            purchaseEventParametersBean
                        )
                    }
                }
                else -> {
                    paymentCallback?.onPaymentCallbackReal(
                        XDGPaymentResult(-1, msg),
                        purchaseEventParametersBean
                    )
                }
            }
        }
        // The extra key literal equals AlipayTaskActivity.EXTRA_ORDER_INFO; a null orderInfoStr is
        // passed through and rejected by the Activity.
        val intent = Intent(activity, AlipayTaskActivity::class.java)
        intent.putExtra("extra_orderInfo", orderInfoStr)
        activity.startActivity(intent)
    }
}
