/*
 * Runs an Alipay payment inside a short-lived Activity and reports the outcome as a local
 * broadcast under RECEIVER_NAME rather than as an Activity result. It reads the order string from
 * the launching Intent and calls the SDK's blocking payV2 on an IO thread. Back on the main
 * thread, it hides the loading toast, copies status and message into a map, broadcasts it and
 * finishes. A missing order string or a startup exception also broadcasts a failure code and
 * finishes.
 */
package com.xd.intl.payment.impl.alipay

import android.app.Activity
import android.os.Bundle
import com.alipay.sdk.app.PayTask
import com.xd.intl.common.base.AbstractSubscriber
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.callback.CallbackStub
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.SimpleLocalBroadcastManager
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.common.widget.TDSToastManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AlipayTaskActivity : Activity() {

    companion object {
        /**
         * Intent extra key for the order string; AlipayTaskImpl puts the same literal value when
         * it starts this Activity.
         */
        const val EXTRA_ORDER_INFO = "extra_orderInfo"

        const val RECEIVER_NAME = "alipay_receiver"
        /**
         * Broadcast codes; SUCCESS only means the SDK returned a map, while the actual payment
         * status travels in resultStatusCode and is judged by the receiver.
         */
        const val RESULT_ACTION_SUCCESS = 1
        const val RESULT_ACTION_FAILED = -1
    }

    private var orderInfoStr: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent
        orderInfoStr = intent?.getStringExtra(EXTRA_ORDER_INFO)
        val resultMap = HashMap<String, Any?>()
        // Null and empty strings both take this path, so the SDK is never called without an order.
        if (orderInfoStr.isNullOrEmpty()) {
            resultMap["msg"] = "made a exception while start Alipay, the orderInfoStr is null"
            SimpleLocalBroadcastManager.getBroadCastManager(RECEIVER_NAME)
                .sendBroadcast(RESULT_ACTION_FAILED, resultMap)
            finish()
        } else {
            try {
                val payTask = PayTask(this)
                // payV2 blocks until the Alipay flow finishes, so it runs on the IO scheduler;
                // results are observed on the main thread because the toast and finish() need it.
                Observable.create<Map<String, String>> { emitter ->
                    try {
                        val result = payTask.payV2(orderInfoStr, true)
                        emitter.onNext(result)
                        emitter.onComplete()
                    } catch (e: Throwable) {
                        // Wraps any SDK throwable in an XDGError carrying RESULT_ACTION_FAILED,
                        // whose message the failed branch below puts into msg.
                        emitter.onError(XDGError(RESULT_ACTION_FAILED, e.message))
                    }
                }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(AbstractSubscriber(object : CallbackStub<Map<String, String?>?>() {

                        override fun onStart() {
                            super.onStart()
                            // Shown before payV2 starts; each onCallback branch dismisses it
                            // first.
                            TDSToastManager.instance().showLoading(this@AlipayTaskActivity)
                        }

                        override fun onCallback(
                            payResultMap: Map<String, String?>?,
                            xdgError: XDGError?
                        ) {
                            TDSToastManager.instance().dismiss()
                            if (payResultMap != null) {
                                if (EnvHelper.isLogDebuggable()) {
                                    payResultMap.keys.forEach {
                                        // 这里是仅用于研发或者测试环境的打印
                                        XDLogger.d("Alipay result log: key->${it}, value->${payResultMap[it]}")
                                    }
                                }
                                try {
                                    // A missing resultStatus becomes "-1"; for example
                                    // {resultStatus=6001, memo=""} yields resultStatusCode "6001",
                                    // and since an empty memo counts as absent, msg falls through
                                    // to the later fallbacks, ending at an empty string.
                                    resultMap["resultStatusCode"] =
                                        payResultMap["resultStatus"] ?: "-1"
                                    resultMap["msg"] =
                                        payResultMap["memo"]?.let { if (it.isNotEmpty()) it else null }
                                            ?: resultMap["result"]?.toString() ?: ""
                                } catch (e: Exception) {
                                    XDLogger.e("parse alipay result map error: ${e.message}")
                                }
                                // Sent with the success code whatever the status; AlipayTaskImpl
                                // decides the outcome from resultStatusCode.
                                SimpleLocalBroadcastManager.getBroadCastManager(RECEIVER_NAME)
                                    .sendBroadcast(RESULT_ACTION_SUCCESS, resultMap)
                            } else {
                                resultMap["msg"] =
                                    "alipay V2 catch an error: ${xdgError?.message ?: "unknown error"}"
                                SimpleLocalBroadcastManager.getBroadCastManager(RECEIVER_NAME)
                                    .sendBroadcast(RESULT_ACTION_FAILED, resultMap)
                            }
                            finish()
                        }
                    }))
            } catch (e: Throwable) {
                // Covers synchronous failures while building PayTask or subscribing, not errors
                // inside payV2, which go through onError.
                val msg = "start Alipay catch an error: ${e.message}"
                XDLogger.e(msg)
                resultMap["resultStatus"] = "-1"
                resultMap["msg"] = msg
                SimpleLocalBroadcastManager.getBroadCastManager(RECEIVER_NAME)
                    .sendBroadcast(RESULT_ACTION_FAILED, resultMap)
                finish()
            }
        }

    }
}
