// Stand-in for the maker's compliance (anti-addiction) SDK (v4). It answers from its own state: the
// options given at init, the registered callback and the user started. startup reports 500 (the user
// may play) or, when the module was not configured at init or the user id is empty, 1200; exit ends
// the session without a callback; the payment check passes only for a started user and an amount
// that is not negative and within the single-payment limit of the user's age (ages: what real-name
// checks gave; unknown is an adult; under 8 no payment, under 16 50 yuan, under 18 100 yuan). It
// holds no play-time data, so it never sends the other codes.
package com.taptap.sdk.compliance

import android.app.Activity
import com.taptap.sdk.compliance.bean.CheckPaymentResult
import com.taptap.sdk.compliance.option.TapTapComplianceOptions
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException

object TapTapCompliance {

    const val CODE_LOGIN_SUCCESS = 500
    const val CODE_INVALID_CLIENT_OR_NETWORK_ERROR = 1200

    @Volatile
    internal var options: TapTapComplianceOptions? = null
        private set

    @Volatile
    internal var currentUserId: String? = null
        private set

    @Volatile
    private var callback: TapTapComplianceCallback? = null

    /** User id → age, as the real-name check gave it. */
    @JvmField
    val ages = java.util.concurrent.ConcurrentHashMap<String, Int>()

    /** Called by the SDK init; null when the module was not configured. */
    internal fun configure(complianceOptions: TapTapComplianceOptions?) {
        options = complianceOptions
        currentUserId = null
    }

    @JvmStatic
    fun registerComplianceCallback(callback: TapTapComplianceCallback) {
        this.callback = callback
    }

    @JvmStatic
    fun startup(activity: Activity, userId: String) {
        val code = when {
            options == null -> CODE_INVALID_CLIENT_OR_NETWORK_ERROR to "compliance is not configured"
            userId.isBlank() -> CODE_INVALID_CLIENT_OR_NETWORK_ERROR to "user id is empty"
            else -> {
                currentUserId = userId
                CODE_LOGIN_SUCCESS to null
            }
        }
        callback?.onComplianceResult(code.first, code.second?.let { mapOf("description" to it) })
    }

    @JvmStatic
    fun checkPaymentLimit(activity: Activity, amount: Int, callback: TapTapCallback<CheckPaymentResult>) {
        when {
            options == null -> callback.onFail(TapTapException("compliance is not configured"))
            currentUserId == null -> callback.onFail(TapTapException("compliance has not been started"))
            amount < 0 -> callback.onFail(TapTapException("invalid amount: $amount"))
            else -> {
                val age = ages[currentUserId] ?: 18
                val limit = if (age < 8) 0 else if (age < 16) 5000 else if (age < 18) 10000 else Int.MAX_VALUE
                callback.onSuccess(CheckPaymentResult(amount <= limit, if (amount <= limit) "" else "over the single-payment limit of age $age"))
            }
        }
    }

    @JvmStatic
    fun exit() {
        currentUserId = null
    }
}
