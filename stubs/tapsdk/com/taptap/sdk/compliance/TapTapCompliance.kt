// Stand-in for the maker's compliance (anti-addiction) SDK (v4). It answers from its own state: the
// options given at init, the registered callback and the user started. startup reports 500 (the user
// may play) or, when the module was not configured at init or the user id is empty, 1200; exit ends
// the session without a callback; the payment check passes only for a started user and an amount
// that is not negative. It holds no real-name or play-time data, so it never sends the other codes.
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
            else -> callback.onSuccess(CheckPaymentResult(true, ""))
        }
    }

    @JvmStatic
    fun exit() {
        currentUserId = null
    }
}
