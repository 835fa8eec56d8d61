/*
 * Wraps the Firebase Messaging token request in an RxJava Single and forwards opened-notification
 * events to a single registered callback. getFcmToken builds a Single whose subscription calls
 * emitFcmToken, which asks FirebaseMessaging for the token and hands the finished task to
 * onTokenComplete to emit success or error. The callback lives in one mutable field.
 * onNotificationOpened does nothing until setNotificationCallback has been called, and a later
 * call replaces the earlier callback.
 */
package com.xd.sdk.push.global.utils

import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.reflect.TypeToken
import com.xd.sdk.common.utils.safeOnError
import com.xd.sdk.common.utils.safeOnSuccess
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.push.global.callback.IFcmPushCallback
import io.reactivex.Single
import io.reactivex.SingleEmitter

object FcmHelper {

    private fun emitFcmToken(emitter: SingleEmitter<String>) {
        // A synchronous throw from getInstance or from adding the listener becomes an error on the
        // Single instead of escaping the create block.
        runCatching {
            FirebaseMessaging.getInstance().token.addOnCompleteListener {
                onTokenComplete(emitter, it)
            }
        }.onFailure {
            emitter.safeOnError(it)
        }
    }

    private fun onTokenComplete(emitter: SingleEmitter<String>, task: Task<String>) {
        if (!task.isSuccessful) {
            XDLogger.w("Fetching FCM registration token failed: " + task.exception)
            task.exception?.let {
                emitter.safeOnError(it)
            }
            return
        }

        // Get new FCM registration token
        val token = task.result
        // A failed task with no exception, or a successful task with a null result, emits neither
        // success nor error, so the Single does not finish.
        if (token != null) {
            emitter.safeOnSuccess(token)
        }
    }

    fun getFcmToken(): Single<String> {
        return Single.create {
            emitFcmToken(it)
        }
    }


    private var notificationCallback: IFcmPushCallback? = null

    fun onNotificationOpened(title: String?, summary: String?, extraMap: String?) {
        notificationCallback?.let { callback ->
            val parsedMap = extraMap?.runCatching {
                // A malformed extraMap is logged and passed on as null, so the callback still
                // fires with the title and summary.
                GsonUtils.gson.fromJson<Map<String, String>>(extraMap, object : TypeToken<Map<String, String>>() {}.type)
            }?.onFailure { e -> XDLogger.w("onNotificationOpened failed to parse extraMap: ${e.message}") }?.getOrNull()
            callback.onOpened(title, summary, parsedMap)
        }
    }

    fun setNotificationCallback(callback: IFcmPushCallback) {
        notificationCallback = callback
    }

}
