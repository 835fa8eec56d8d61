/*
 * Runs the China-region anti-addiction check during login and reports its outcome to the waiting
 * login flow. startup caches the login callback and starts the TapSDK check. The callback set in
 * registerCallback passes each result code to handleComplianceResult, which turns it into success
 * or a named failure and hands it to sendLoginProcessComplianceResult. Codes that arrive while no
 * login is waiting, such as exit or account switch, log the user out instead. Outside the China
 * region startup succeeds at once and payment checks pass.
 */
package com.xd.sdk.account.utils

import android.app.Activity
import com.xd.sdk.account.analytics.LoginLogger
import com.xd.sdk.account.v2.domain.model.LoginException
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.common.widget.XDCommonDialog
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.core.utils.LifeUtil
import com.xd.sdk.taptap.wrapper.AntiAddictionCode
import com.xd.sdk.taptap.wrapper.TapSDKWrapper
import io.reactivex.Single

internal object TapComplianceHelper {

    // 临时缓存登录流程中合规处理结果回调
    private var loginProcessComplianceResult: ((Result<Boolean>) -> Unit)? = null

    /**
     * Delivers to the pending callback at most once, then clears it. With nothing pending the call
     * does nothing except logging. Failures log the message, or "Unknown error" when it is null,
     * with extra as JSON.
     */
    private fun sendLoginProcessComplianceResult(result: Result<Boolean>, code: Int, extra: Map<String, Any>?) {
        val loginResultCallback = loginProcessComplianceResult
        loginResultCallback?.invoke(result)
        // 通知合规处理结果后，临时缓存自动释放
        loginProcessComplianceResult = null
        result.onSuccess {
            LoginLogger.getInstance().loginAntiAddictionResult(code, "", "")
        }.onFailure {
            LoginLogger.getInstance()
                .loginAntiAddictionResult(code, it.message ?: "Unknown error", extra?.run { GsonUtils.obj2Json(this) })
        }
    }

    private fun handleComplianceResult(code: AntiAddictionCode, extra: Map<String, Any>?) {
        XDLogger.i("onComplianceResult code: $code, extra: $extra")
        when (code) {
            is AntiAddictionCode.AgeLimit -> {
                // 未成年不允许登录使用，展示阻断弹窗
                LifeUtil.getTopActivity()?.fragmentManager?.run {
                    XDCommonDialog.newInstance(
                        title = XDConfigManager.getInstance().getAntiConfig().ageLimitTitle.takeIf { it.isNotEmpty() }
                            ?: "游戏健康提醒", content = XDConfigManager.getInstance().getAntiConfig().ageLimitContent.takeIf { it.isNotEmpty() } ?: "您当前年龄<font color=\"#FF8156\"><b>未达到游戏适龄标准</b></font>。根据中国《未成年人网络保护条例》及相关法律法规，未达到游戏适龄标准的未成年人无法访问或体验对应游戏。",
                        contentHtmlFormat = true,
                        rightButtonText = XDConfigManager.getInstance().getAntiConfig().ageLimitConfirm.takeIf { it.isNotEmpty() }
                            ?: "返回登录界面",
                        closeButtonClickFunc = {
                            sendLoginProcessComplianceResult(
                                Result.failure(LoginException.ThirdPartyAuthException("age_limit")),
                                code.code,
                                extra
                            )
                        },
                        rightButtonClickFunc = {
                            sendLoginProcessComplianceResult(
                                Result.failure(LoginException.ThirdPartyAuthException("age_limit")),
                                code.code,
                                extra
                            )
                            false
                        }
                    ).show(this, "XDCommonDialog")
                }
            }

            is AntiAddictionCode.LoginSuccess -> {
                // Still logs the result when no login callback is pending.
                sendLoginProcessComplianceResult(Result.success(true), code.code, extra)
            }

            is AntiAddictionCode.RealNameStop -> {
                sendLoginProcessComplianceResult(
                    Result.failure(LoginException.ThirdPartyAuthException("real_name_stop")),
                    code.code,
                    extra
                )
            }

            is AntiAddictionCode.Exited -> {
                // A pending callback means the exit came during login, so the login fails;
                // otherwise the signed-in user is logged out from the top activity, if there is
                // one.
                if (loginProcessComplianceResult != null) {
                    sendLoginProcessComplianceResult(
                        Result.failure(LoginException.ThirdPartyAuthException("exited")),
                        code.code,
                        extra
                    )
                } else {
                    LifeUtil.getTopActivity()?.let {
                        UserManager.logout(it, "COMPLIANCE_EXIT", true)
                    }
                }
            }

            is AntiAddictionCode.SwitchAccount -> {
                // 不在登录流程中时直接登出
                if (loginProcessComplianceResult == null) {
                    LifeUtil.getTopActivity()?.let { UserManager.logout(it, "SWITCH_ACCOUNT", true) }
                } else {
                    sendLoginProcessComplianceResult(
                        Result.failure(LoginException.ThirdPartyAuthException("switch_account")),
                        code.code,
                        extra
                    )
                }
            }
            // 客户端失效或网络异常回调
            is AntiAddictionCode.InvalidClientOrNetworkError -> {
                sendLoginProcessComplianceResult(
                    Result.failure(LoginException.ThirdPartyAuthException("invalid_client_or_network_error")),
                    code.code,
                    extra
                )
            }
            else -> {}
        }
    }

    /**
     * Registers only in the China region; cached login callbacks are delivered and cleared only
     * through this route.
     */
    fun registerCallback() {
        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            TapSDKWrapper.registerAntiAddictionCallback { code, extra ->
                handleComplianceResult(code, extra)
            }
        }
    }

    /**
     * Resolves true without asking TapSDK unless the region is China and both the enable and
     * purchaseCheck anti-addiction flags are set.
     */
    fun checkPaymentEnable(activity: Activity, priceFen: Int): Single<Boolean> {
        return if (XDConfigManager.getInstance().isRegionTypeCN() && XDConfigManager.getInstance().antiConfig.enable && XDConfigManager.getInstance().antiConfig.purchaseCheck) {
            XDLogger.i("check payment enable, amount: $priceFen")
            TapSDKWrapper.checkPaymentLimit(activity, priceFen)
        } else {
            Single.just(true)
        }
    }

    /**
     * The callback is cached before the check starts so that handleComplianceResult can reach it;
     * a second call before a result arrives replaces it.
     */
    fun startup(activity: Activity, userId: String, complianceResult: (Result<Boolean>) -> Unit) {
        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            LoginLogger.getInstance().loginAntiAddictionStartup()
            // 拉起防沉迷弹窗
            loginProcessComplianceResult = complianceResult
            TapSDKWrapper.startAntiAddiction(activity, userId, complianceResult)
        } else {
            // 无需合规处理
            complianceResult.invoke(Result.success(true))
        }
    }
    fun exit() {
        if (!XDConfigManager.getInstance().isRegionTypeCN()) {
            return
        }
        TapSDKWrapper.exitAntiAddiction()
    }

}
