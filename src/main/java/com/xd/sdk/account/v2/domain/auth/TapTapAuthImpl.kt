/*
 * Runs a login as an RxJava Single that yields a UnionToken. authorize stores the Single's emitter
 * in resultEmitter and builds an AuthContext whose callback is handleLoginResult. It then hands
 * that context to the first entry of authFeatureList whose canHandle accepts it. The chosen
 * feature later reports a LoginResult through the callback, and handleLoginResult turns it into a
 * success or an error on the stored emitter. handleActivityResult does nothing, so results arrive
 * only through that callback.
 */
package com.xd.sdk.account.v2.domain.auth

import android.app.Fragment
import android.content.Intent
import com.xd.sdk.account.utils.TapOneKeySignInHelper
import com.xd.sdk.account.v2.base.AuthTask
import com.xd.sdk.account.v2.domain.auth.taptap.AliPhoneAuthFeature
import com.xd.sdk.account.v2.domain.auth.taptap.AuthContext
import com.xd.sdk.account.v2.domain.auth.taptap.IAuthFeature
import com.xd.sdk.account.v2.domain.auth.taptap.NormalAuthFeature
import com.xd.sdk.account.v2.domain.auth.taptap.PreApproveDialogAuthFeature
import com.xd.sdk.account.v2.domain.model.LoginException
import com.xd.sdk.account.v2.domain.model.TapUnionToken
import com.xd.sdk.account.v2.domain.model.UnionToken
import com.xd.sdk.common.entities.LoginEntryType
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.common.utils.safeOnError
import com.xd.sdk.common.utils.safeOnSuccess
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.taptap.wrapper.LoginResult
import com.xd.sdk.taptap.wrapper.TapSDKWrapper
import io.reactivex.Single
import io.reactivex.SingleEmitter

/**
 * 玩家的TapTap登录操作
 */
class TapTapAuthImpl : AuthTask {

    /**
     * Shared between authorize and handleLoginResult. Each authorize subscription replaces it, so
     * a result goes to the emitter of the most recent subscription.
     */
    private var resultEmitter: SingleEmitter<UnionToken>? = null


    /**
     * Order sets priority: the loop in authorize takes the first match. NormalAuthFeature, whose
     * canHandle always returns true, sits last as the fallback. Because the list is lazy, the
     * isRegionTypeCN check runs once per instance, on first use.
     */
    private val authFeatureList by lazy {
        val list = mutableListOf<IAuthFeature>().apply {
            //阿里一键登录
            if (XDConfigManager.getInstance().isRegionTypeCN) {
                add(AliPhoneAuthFeature())
                add(PreApproveDialogAuthFeature())
            }
            // 普通登录
            add(NormalAuthFeature())
        }
        list
    }

    override fun authorize(fragment: Fragment): Single<UnionToken> {
        return Single.create { emitter ->
            resultEmitter = emitter
            fragment.activity?.let { activity ->
                AuthContext(
                    activity,
                    TapOneKeySignInHelper.getXDConfigTapPermissionList(),
                    callback = this::handleLoginResult
                ).apply {
                    // 国内区，进行授权前，清理一下cookie
                    if (XDConfigManager.getInstance().isRegionTypeCN) {
                        TapSDKWrapper.clearWebAuthCookie(activity)
                    }
                    authFeatureList.forEach { AuthFeature ->
                        if (AuthFeature.canHandle(this)) {
                            AuthFeature.execute(this)
                            // Leaves the create block after the first matching feature runs, so at
                            // most one feature starts per subscription.
                            return@create
                        }
                    }
                }

            }
        }
    }


    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // NO OP
    }


    /**
     * Receives results from the AuthContext callback. Cancel becomes a CancelException. Error
     * becomes a ThirdPartyAuthException carrying the throwable's message, or "unknown error" when
     * the throwable or its message is null.
     */
    private fun handleLoginResult(result: LoginResult) {
        when (result) {
            LoginResult.Cancel -> {
                resultEmitter?.safeOnError(LoginException.CancelException())
            }

            is LoginResult.Error -> {
                resultEmitter?.safeOnError(
                    LoginException.ThirdPartyAuthException(
                        result.throwable?.message ?: "unknown error"
                    )
                )
            }

            is LoginResult.Success -> {
                // Any exception while reading the kid, macKey and scope fields or while emitting
                // is caught and only logged as a warning.
                runCatching {
                    val tokenJson = result.tokenJson
                    resultEmitter?.safeOnSuccess(
                        TapUnionToken(
                            LoginEntryType.TAP_TAP.type,
                            tokenJson.optString("kid"),
                            tokenJson.optString("macKey"),
                            tokenJson.optString("scope")
                        )
                    )
                }.exceptionOrNull()?.let {
                    XDLogger.w("Failed to convert TapTap access token: ${it.message}")
                }
            }
        }
    }
}
