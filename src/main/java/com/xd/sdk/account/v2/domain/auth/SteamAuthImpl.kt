/*
 * Runs Steam sign-in through a web page. On subscription it takes the login endpoint and adds the
 * client and app ids, the auth type, a random UUID state and the callback URL as query parameters.
 * It then opens SteamAuthActivity with that URL. A one-shot receiver on "broadcast_steam_auth"
 * checks that the returned state matches the one sent, then emits a SteamUnionToken or a
 * LoginException.
 */
package com.xd.sdk.account.v2.domain.auth

import io.reactivex.SingleEmitter

import android.app.Fragment
import android.content.Intent
import android.net.Uri

import com.xd.sdk.account.v2.base.AuthTask
import com.xd.sdk.account.v2.domain.model.LoginException
import com.xd.sdk.account.v2.domain.model.SteamUnionToken
import com.xd.sdk.account.v2.domain.model.UnionToken
import com.xd.sdk.account.v2.ui.SteamAuthActivity
import com.xd.sdk.common.entities.LoginEntryType
import com.xd.sdk.common.net.HostManager
import com.xd.sdk.common.net.config.ApiEndpoint
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.common.utils.safeOnError
import com.xd.sdk.common.utils.safeOnSuccess
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager

import io.reactivex.Single

import java.util.Locale
import java.util.UUID

class SteamAuthImpl : AuthTask {

    /**
     * Assigned on subscription; the receiver reaches the caller only through this field.
     */
    private var resultEmitter: SingleEmitter<UnionToken>? = null

    override fun authorize(fragment: Fragment): Single<UnionToken> {
        return Single.create<UnionToken> { emitter ->
            resultEmitter = emitter
            val url = getSteamAuthUrl()
            val uri: Uri
            try {
                // Any exception while parsing fails the Single and returns before a receiver is
                // registered or a page is opened.
                uri = Uri.parse(url)
            } catch (e: Exception) {
                emitter.onError(
                    LoginException.ThirdPartyAuthException(
                        "parse steam authorization url error, please check."
                    )
                )
                return@create
            }

            // stateSignature
            val randomStateSignature = UUID.randomUUID().toString()
            // listen auth result
            listenAuthResult(randomStateSignature)

            val builder = uri.buildUpon()

            // init config data
            val config = XDConfigManager.getInstance().xdConfig
            // With no config, client_id and app_id are left out of the URL entirely.
            config?.let {
                builder.appendQueryParameter("client_id", it.clientId)
                builder.appendQueryParameter("app_id", it.appId)
            }

            // init login entry type
            builder.appendQueryParameter(
                "auth_type",
                LoginEntryType.STEAM.getName().lowercase(Locale.US)
            )

            // init stateSignature
            builder.appendQueryParameter(
                "state",
                randomStateSignature
            )

            // init callback_url
            builder.appendQueryParameter(
                "callback_url",
                SteamAuthActivity.STEAM_AUTH_CALLBACK_URL
            )

            // auth_type was lowercased with Locale.US, so it does not change with the device
            // locale; Uri.Builder encodes every appended value.
            val authUrl = builder.build().toString()
            if (EnvHelper.isLogDebuggable()) {
                XDLogger.d("Steam authorization url: $authUrl")
            }


            // With no attached activity nothing opens; the Single stays pending and the receiver
            // stays registered.
            fragment.activity?.run {
                Intent(this, SteamAuthActivity::class.java).apply {
                    putExtra("extra_bundle_url", authUrl)
                    startActivity(this)
                }
            }
        }
    }

    /**
     * Base URL for the Steam page: the LOGIN endpoint after HostManager's host replacement.
     */
    private fun getSteamAuthUrl() = HostManager.getReplacedHost(ApiEndpoint.LOGIN.getByRegionType())

    /**
     * Left empty because Steam results come back through the local broadcast.
     */
    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    /**
     * randomStateSignature is the state sent in the URL; the callback must echo it back as
     * "state".
     */
    private fun listenAuthResult(randomStateSignature: String) {
        // Removing an earlier receiver first means only the newest attempt, with its own state,
        // can answer.
        val manager = SimpleLocalBroadcastManager.getBroadCastManager("broadcast_steam_auth")
            .apply {
                unRegisterReceiver()
            }
        // The receiver unregisters itself before handling the result, so the early returns below
        // cannot leave it registered.
        manager.registerReceiver { result, extras ->
            manager.unRegisterReceiver()

            when (result) {
                // success
                0 -> {
                    // A success without extras carries neither state nor token, so it is reported
                    // as an error.
                    if (extras == null) {
                        resultEmitter?.safeOnError(
                            LoginException.ThirdPartyAuthException(
                                "Steam login params is empty."
                            )
                        )
                        return@registerReceiver
                    }

                    try {
                        // compare sign
                        val signature = extras.get("state") as? String
                        // A missing state, or one from an older attempt, fails the login instead
                        // of accepting the token.
                        if (randomStateSignature != signature) {
                            resultEmitter?.safeOnError(
                                LoginException.ThirdPartyAuthException(
                                    "Steam login state is not match."
                                )
                            )
                            return@registerReceiver
                        }

                        // get token info
                        val token = extras.get("token") as? String
                        // Both a null token and an empty token are rejected.
                        if (token.isNullOrEmpty()) {
                            resultEmitter?.safeOnError(
                                LoginException.ThirdPartyAuthException(
                                    "Steam login token is empty."
                                )
                            )
                            return@registerReceiver
                        }

                        // grantType is optional; a missing or non-String value is passed on as
                        // null.
                        resultEmitter?.safeOnSuccess(
                            SteamUnionToken(
                                token = token,
                                grantType = extras.get("grantType") as? String
                            )
                        )
                    } catch (e: Exception) {
                        // An exception while reading the extras is reported with its message
                        // instead of escaping the receiver.
                        resultEmitter?.safeOnError(
                            LoginException.ThirdPartyAuthException(
                                "Steam login on receive error: ${e.message}"
                            )
                        )
                        return@registerReceiver
                    }
                }

                // cancel
                1 -> {
                    // A cancel maps to CancelException rather than ThirdPartyAuthException.
                    resultEmitter?.safeOnError(
                        LoginException.CancelException()
                    )
                    return@registerReceiver
                }

                else -> {
                    // Other codes fail with the broadcast's reason, or "invalid result" when none
                    // is given.
                    val reason = extras?.get("reason") as? String
                    resultEmitter?.safeOnError(
                        LoginException.ThirdPartyAuthException(
                            reason ?: "invalid result"
                        )
                    )
                    return@registerReceiver
                }
            }
        }
    }
}
