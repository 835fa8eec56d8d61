/*
 * Runs an Alipay payment inside a short-lived activity and reports the outcome on the
 * "alipay_receiver" local broadcast channel. onCreate reads the order string from the launching
 * intent and calls PayTask.payV2 on an IO thread. It then turns the returned map into a result map
 * with "resultStatusCode" and "msg" entries. A non-null response is broadcast as
 * RESULT_ACTION_SUCCESS even when its status code means failure, so the listener has to interpret
 * the code. A missing order string, a payment error or a setup exception is broadcast as
 * RESULT_ACTION_FAILED, and the activity finishes itself after every broadcast, so the listener
 * must be registered before the activity starts.
 */
package com.xd.sdk.payment.impl.alipay

import io.reactivex.Observable
import android.app.Activity
import android.os.Bundle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.alipay.sdk.app.PayTask
import com.xd.sdk.common.base.AbstractSubscriber
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.callback.CallbackStub
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.core.widget.showLoading

class AlipayTaskActivity : Activity() {

    /**
     * Read once in onCreate and captured by the payment lambda that runs on the IO thread.
     */
    private var orderInfoStr: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        orderInfoStr = intent?.getStringExtra(EXTRA_ORDER_INFO)

        // One map is filled in and broadcast by whichever exit path runs; "msg" is set on every
        // path, "resultStatusCode" only when Alipay returned a map.
        val sLResultMap = HashMap<String, Any?>()
        // An empty string is treated like null: Alipay is never called, no loading is shown, and a
        // failure broadcast goes out at once.
        if (orderInfoStr.isNullOrEmpty()) {
            sLResultMap["msg"] = "made a exception while start Alipay, the orderInfoStr is null"
            SimpleLocalBroadcastManager.getBroadCastManager(RECEIVER_NAME).sendBroadcast(RESULT_ACTION_FAILED, sLResultMap)
            finish()
            return
        }

        try {
            val alipay = PayTask(this)
            // Pay on a worker scheduler, deliver the result on the main scheduler
            Observable.create<Map<String, String>> { emitter ->
                try {
                    // payV2 blocks until the Alipay flow ends, which is why
                    // subscribeOn(Schedulers.io()) keeps it off the main thread while observeOn
                    // brings the callback back to it.
                    emitter.onNext(alipay.payV2(orderInfoStr, true))
                    emitter.onComplete()
                } catch (e: Throwable) {
                    // Any throw from payV2 becomes XDGError 60001, which reaches onCallback with a
                    // null response and takes the failure branch.
                    emitter.onError(XDGError(60001, e.message))
                }
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                AbstractSubscriber(object : CallbackStub<Map<String, String>>() {

                    override fun onStart() {
                        super.onStart()
                        // The loading indicator stays up until onCallback dismisses it, on both
                        // the success and the error path.
                        this@AlipayTaskActivity.showLoading()
                    }

                    override fun onCallback(response: Map<String, String>?, error: XDGError?) {
                        LoadingManager.dismissLoading()
                        if (response != null) {
                            if (EnvHelper.isLogDebuggable()) {
                                for (key in response.keys) {
                                    XDLogger.d("Alipay result log: key->$key, value->${response[key]}")
                                }
                            }
                            try {
                                // 解析Alipay返回的result信息
                                sLResultMap["resultStatusCode"] = response["resultStatus"] ?: "-1"
                                var message: String? = response["memo"]
                                // "memo" is preferred; if it is null or empty, "result" is used,
                                // and if both are absent msg is "".
                                if (message.isNullOrEmpty()) {
                                    message = response["result"] ?: ""
                                }
                                sLResultMap["msg"] = message
                            } catch (exception: Exception) {
                                val message = "parse alipay result map error: ${exception.message}"
                                XDLogger.e(message)
                            }
                            // Sent with the SUCCESS action whenever a map came back, even if the
                            // parsing above threw; the action only means Alipay answered.
                            SimpleLocalBroadcastManager.getBroadCastManager(RECEIVER_NAME)
                                .sendBroadcast(RESULT_ACTION_SUCCESS, sLResultMap)
                        }
                        // A null response only comes from the error path, for example the XDGError
                        // built above.
                        if (response == null) {
                            sLResultMap["msg"] =
                                "alipay V2 catch an error: ${error?.message ?: "unknown error"}"
                            SimpleLocalBroadcastManager.getBroadCastManager(RECEIVER_NAME)
                                .sendBroadcast(RESULT_ACTION_FAILED, sLResultMap)
                        }
                        finish()
                    }
                })
            )
        } catch (e: Throwable) {
            // Reached only when building PayTask or subscribing throws; errors raised inside payV2
            // arrive through onCallback instead.
            val msg = "start Alipay catch an error: ${e.message}"
            XDLogger.e(msg)
            // Sent with the FAILED action, so the receiver reads only "msg" from this map.
            sLResultMap["resultStatus"] = "-1"
            sLResultMap["msg"] = msg
            SimpleLocalBroadcastManager.getBroadCastManager(RECEIVER_NAME)
                .sendBroadcast(RESULT_ACTION_FAILED, sLResultMap)
            finish()
        }
    }

    companion object {
        /**
         * AlipayTaskImpl compares broadcast actions against these values, and RECEIVER_NAME must
         * equal the channel name it registers on.
         */
        const val RESULT_ACTION_SUCCESS = 1
        const val RESULT_ACTION_FAILED = -1

        const val RECEIVER_NAME = "alipay_receiver"

        const val EXTRA_ORDER_INFO = "extra_orderInfo"
    }
}
