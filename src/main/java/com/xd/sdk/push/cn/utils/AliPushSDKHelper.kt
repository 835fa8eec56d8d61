/*
 * Wraps the Ali cloud push SDK. init sets the SDK up, and registerPush turns its register callback
 * into a Single that emits the device id. NotificationReceiver parses an opened notification's
 * extras JSON and passes the result to the callback stored by setNotificationCallback. That
 * callback lives in a process-wide field, so notifications opened before it is set are not
 * forwarded.
 */
package com.xd.sdk.push.cn.utils

import android.content.Context
import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.MessageReceiver
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.google.gson.reflect.TypeToken
import com.xd.sdk.common.utils.safeOnError
import com.xd.sdk.common.utils.safeOnSuccess
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.push.cn.callback.IAliPushCallback
import io.reactivex.Single

/**
 * CN push: registers the device with the Ali push channel and hands opened notifications on.
 */
object AliPushSDKHelper {

    /**
     * Only one callback is kept, and a later setNotificationCallback replaces the earlier one.
     */
    private var notificationCallback: IAliPushCallback? = null

    fun init(context: Context) {
        PushServiceFactory.init(context)
    }

    /**
     * Emits the device id the push channel registered, which is the id the backend pushes to.
     */
    fun registerPush(context: Context): Single<String> {
        return Single.create { emitter ->
            val pushService = PushServiceFactory.getCloudPushService()
            pushService.register(context, object : CommonCallback {
                override fun onSuccess(response: String?) {
                    // The response string is ignored; the id is read from the push service after a
                    // successful register.
                    emitter.safeOnSuccess(pushService.deviceId)
                }

                override fun onFailed(errorCode: String?, errorMessage: String?) {
                    emitter.safeOnError(IllegalStateException("ali push register failed: $errorCode $errorMessage"))
                }
            })
        }
    }

    fun setNotificationCallback(callback: IAliPushCallback) {
        notificationCallback = callback
    }

    /**
     * Receives the push channel's "notification opened" messages (declared in the manifest).
     */
    class NotificationReceiver : MessageReceiver() {
        override fun onNotificationOpened(context: Context, title: String?, summary: String?, extraMap: String?) {
            // A null or empty extras string gives null without parsing. Malformed JSON is logged
            // and also gives null, so the callback still runs.
            val parsedMap = extraMap?.takeIf { it.isNotEmpty() }?.runCatching {
                GsonUtils.gson.fromJson<MutableMap<String, String>>(this, object : TypeToken<MutableMap<String, String>>() {}.type)
            }?.onFailure { XDLogger.w("onNotificationOpened failed to parse extraMap: ${it.message}") }?.getOrNull()
            notificationCallback?.onOpened(title, summary, parsedMap)
        }
    }
}
