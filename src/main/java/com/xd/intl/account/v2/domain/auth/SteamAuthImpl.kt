/*
 * Starts a Steam web login in SteamAuthActivity and converts that activity's broadcast result into
 * a SteamUnionToken. When the Single is subscribed, authorize stores the emitter and builds the
 * login URL from the region host plus client, app, auth type, state and callback parameters. It
 * then registers a receiver bound to a fresh random state and launches the activity. The receiver
 * checks that the returned state matches and completes the stored emitter with a token, a
 * cancellation or an error.
 */
package com.xd.intl.account.v2.domain.auth

import android.app.Fragment
import android.content.Intent
import android.net.Uri

import com.xd.intl.account.v2.base.AuthTask
import com.xd.intl.account.v2.domain.model.LoginException
import com.xd.intl.account.v2.domain.model.SteamUnionToken
import com.xd.intl.account.v2.domain.model.UnionToken
import com.xd.intl.account.v2.ui.SteamAuthActivity
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.net.HostManager
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.SimpleLocalBroadcastManager
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.common.utils.safeOnError
import com.xd.intl.common.utils.safeOnSuccess

import io.reactivex.Single
import io.reactivex.SingleEmitter

import java.util.Locale
import java.util.UUID

class SteamAuthImpl : AuthTask {

    /**
     * Holds the emitter of the latest subscription. It is set in Single.create and completed later
     * from the broadcast receiver, not from the Single's own callback.
     */
    private var resultEmitter: SingleEmitter<UnionToken>? = null

    companion object {
        private const val CN_STEAM_AUTH_HOST = "https://login-cn.example"

        private const val GLOBAL_STEAM_AUTH_HOST = "https://login-global.example"
    }

    override fun authorize(fragment: Fragment): Single<UnionToken> {
        return Single.create { emitter ->
            resultEmitter = emitter

            val steamAuthUrl = getSteamAuthUrl()
            val steamAuthUrlUri: Uri
            try {
                // An exception from parsing the base URL fails the Single before any receiver is
                // registered or the activity is launched.
                steamAuthUrlUri = Uri.parse(steamAuthUrl)
            } catch (e: Exception) {
                emitter.onError(LoginException.ThirdPartyAuthException("parse steam authorization url error, please check."))
                return@create
            }

            // A new UUID for each subscription serves as the expected state value. It is sent in
            // the URL and also handed to the receiver, so only a result carrying the same string
            // is accepted.
            val randomState = UUID.randomUUID().toString()
            listenAuthResult(randomState)
            val uriBuilder = steamAuthUrlUri.buildUpon()
            val xdConfig = XDConfigManager.getInstance().xdConfig
            // Without config, the client_id and app_id parameters are left out, while auth_type,
            // state and callback_url are still appended.
            if (xdConfig != null) {
                uriBuilder.appendQueryParameter("client_id", xdConfig.clientId)
                uriBuilder.appendQueryParameter("app_id", xdConfig.appId)
            }
            // Locale.US keeps the lowercased auth type independent of the device locale.
            uriBuilder.appendQueryParameter(
                "auth_type",
                LoginEntryType.STEAM.getName().lowercase(Locale.US)
            )
            uriBuilder.appendQueryParameter("state", randomState)
            uriBuilder.appendQueryParameter("callback_url", "https://api.example/v1/auth/steam/callback")
            val authLoginUrl = uriBuilder.build().toString()
            if (EnvHelper.isLogDebuggable()) {
                XDLogger.d("Steam authorization url: $authLoginUrl")
            }
            // 打开Web授权页面
            fragment.activity?.let {
                val intent = Intent(it, SteamAuthActivity::class.java)
                intent.putExtra("extra_bundle_url", authLoginUrl)
                it.startActivity(intent)
            }
        }
    }

    /**
     * Returns only the host, chosen by region as CN or global and passed through
     * HostManager.getReplacedHost; authorize appends all query parameters to it.
     */
    private fun getSteamAuthUrl(): String {
        val host =
            if (XDConfigManager.getInstance().isRegionTypeCN) {
                HostManager.getReplacedHost(
                    CN_STEAM_AUTH_HOST
                )
            } else {
                HostManager.getReplacedHost(
                    GLOBAL_STEAM_AUTH_HOST
                )
            }
        return host
    }

    /**
     * 通过广播监听 SteamAuthActivity 的登录结果来触发 UnionToken 生成逻辑.
     */
    private fun listenAuthResult(randomStateSignature: String) {
        val broadcastManager = SimpleLocalBroadcastManager.getBroadCastManager(
            "broadcast_steam_auth"
        )
        broadcastManager.unRegisterReceiver()
        // The receiver unregisters itself before examining the result, so the early returns below
        // need no unregister call of their own.
        broadcastManager.registerReceiver { resultCode: Int, data: Map<String?, Any?>? ->
            //接收跳转返回
            broadcastManager.unRegisterReceiver()
            when (resultCode) {
                0 -> {
                    // A success code with no data fails instead of producing a token.
                    if (data == null) {
                        resultEmitter?.safeOnError(
                            LoginException.ThirdPartyAuthException(
                                "Steam login params is empty."
                            )
                        )
                        return@registerReceiver
                    }
                    try {
                        val state = data["state"] as? String
                        // A missing or non-string state is cast to null and fails this check the
                        // same way a different value does.
                        if (randomStateSignature != state) {
                            resultEmitter?.safeOnError(
                                LoginException.ThirdPartyAuthException(
                                    "Steam login state is not match."
                                )
                            )
                            return@registerReceiver
                        }

                        val token = data["token"] as? String
                        // The token is required and must be non-empty. grantType is optional and
                        // passes through as null when it is absent or not a string.
                        if (token.isNullOrEmpty()) {
                            resultEmitter?.safeOnError(
                                LoginException.ThirdPartyAuthException(
                                    "Steam login token is empty."
                                )
                            )
                            return@registerReceiver
                        }
                        resultEmitter?.safeOnSuccess(
                            SteamUnionToken(
                                token = token,
                                grantType = data["grantType"] as? String
                            )
                        )
                    } catch (e: Exception) {
                        // Any exception thrown while reading the data becomes a
                        // ThirdPartyAuthException that carries its message.
                        resultEmitter?.safeOnError(
                            LoginException.ThirdPartyAuthException(
                                "Steam login on receive error: ${e.message}"
                            )
                        )
                    }
                }
                // Code 1 means the login was cancelled. Every other non-zero code fails with the
                // "reason" entry, or with "invalid result" when there is none.
                1 -> {
                    resultEmitter?.safeOnError(LoginException.CancelException())
                }
                else -> {
                    val errorMsg = data?.get("reason") as? String
                    resultEmitter?.safeOnError(
                        LoginException.ThirdPartyAuthException(
                            errorMsg ?: "invalid result"
                        )
                    )
                }
            }
        }
    }

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // empty
    }

}
