/*
 * Runs Apple sign-in through a web page. authorize registers a one-shot local broadcast receiver,
 * builds Apple's authorization URL from the SDK config, and opens AppleAuthActivity with that URL.
 * The page's outcome comes back on the "broadcast_apple_auth" channel. The receiver turns it into
 * an AppleUnionToken, a CancelException or a ThirdPartyAuthException. The resultEmitter field
 * links the receiver to the Single.
 */
package com.xd.sdk.account.v2.domain.auth

import io.reactivex.SingleEmitter

import android.app.Fragment
import android.content.Intent

import com.xd.sdk.account.v2.base.AuthTask
import com.xd.sdk.account.v2.domain.model.AppleUnionToken
import com.xd.sdk.account.v2.domain.model.LoginException
import com.xd.sdk.account.v2.domain.model.UnionToken
import com.xd.sdk.account.v2.ui.AppleAuthActivity
import com.xd.sdk.common.base.RegionType
import com.xd.sdk.common.net.HostManager
import com.xd.sdk.common.net.config.ApiEndpoint
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.common.utils.safeOnError
import com.xd.sdk.common.utils.safeOnSuccess
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager

import io.reactivex.Single

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class AppleAuthImpl : AuthTask {

    /**
     * Set when the Single is subscribed and read by the receiver; while it is null, a result is
     * dropped because every emit goes through ?.
     */
    private var resultEmitter: SingleEmitter<UnionToken>? = null

    override fun authorize(fragment: Fragment): Single<UnionToken> {
        // Registered at call time rather than inside create, so a broadcast that arrives before
        // subscription finds resultEmitter null.
        listenAuthResult()
        return Single.create<UnionToken> { emitter ->
            resultEmitter = emitter
            val url = getAppleAuthUrl()
            if (EnvHelper.isLogDebuggable()) {
                XDLogger.d("Apple authorization url: $url")
            }

            // A null or empty URL, as when the config or the Apple serviceId is missing, fails the
            // Single and no page is opened.
            if (url.isNullOrEmpty()) {
                resultEmitter?.safeOnError(
                    LoginException.ThirdPartyAuthException(
                        "parse apple authorization url error, please check."
                    )
                )
            } else {
                // If the fragment is not attached, activity is null, nothing starts and the Single
                // stays pending.
                fragment.activity?.run {
                    Intent(this, AppleAuthActivity::class.java).apply {
                        putExtra("extra_bundle_url", url)
                        startActivity(this)
                    }
                }
            }
        }
    }


    /**
     * Returns null when the config is absent or has no Apple serviceId, since both cases leave
     * appleServiceId empty.
     */
    private fun getAppleAuthUrl(): String? {
        val xdConfig = XDConfigManager.getInstance().xdConfig
        var baseUrl = ""
        var appleServiceId = ""
        xdConfig?.let { config ->
            val type = config.regionType
            baseUrl = getHost(type)
            appleServiceId = config.appleConfig?.serviceId ?: ""
        }
        if (appleServiceId.isEmpty()) {
            XDLogger.e("getAppleAuthUrl error, appleServiceId is empty")
            return null
        }
        try {
            // callback used after a successful Apple login
            val redirectUrl = "$baseUrl/api/login/v1/apple/web/callback"
            val redirectUri = URLEncoder.encode(redirectUrl, "utf-8")
            val responseType = URLEncoder.encode("code id_token", "utf-8")
            val scope = URLEncoder.encode("name email", "utf-8")
            // form_post makes Apple send the result as a POST to redirectUrl on the SDK host.
            val responseMode = "form_post"
            // Apple login authorization page
            return "https://appleid.apple.com/auth/authorize?client_id=${
                URLEncoder.encode(
                    appleServiceId,
                    "utf-8"
                )
            }" +
                    "&redirect_uri=$redirectUri" +
                    "&response_type=$responseType" +
                    "&response_mode=$responseMode" +
                    "&scope=$scope"
        } catch (e: UnsupportedEncodingException) {
            XDLogger.e("getAppleAuthUrl error, $e")
            return null
        }
    }

    private fun getHost(type: RegionType) = HostManager.getReplacedHost(
        ApiEndpoint.REDIRECT_URI.getByRegionType(type)
    )


    private fun listenAuthResult() {
        // Any receiver left from an earlier authorize on this channel is removed first, so only
        // one listener answers.
        val manager = SimpleLocalBroadcastManager.getBroadCastManager("broadcast_apple_auth")
            .apply {
                unRegisterReceiver()
            }
        manager.registerReceiver { result, extras ->
            when (result) {
                // success
                0 -> {
                    // A missing or non-String extra becomes null here, and success is still
                    // emitted with those nulls.
                    var authCode = extras?.get("xdg_apple_code") as? String
                    var token = extras?.get("xdg_apple_token") as? String
                    resultEmitter?.safeOnSuccess(AppleUnionToken(code = authCode, token = token))
                }

                // cancel
                1 -> {
                    resultEmitter?.safeOnError(LoginException.CancelException())
                }

                else -> {
                    // Any code other than 0 or 1 fails with the broadcast's reason, or "invalid
                    // result" when none is given.
                    val reason = extras?.get("reason") as? String
                    resultEmitter?.safeOnError(
                        LoginException.ThirdPartyAuthException(
                            reason ?: "invalid result"
                        )
                    )
                }
            }
            // Unregistering after the first result makes the receiver one-shot until authorize
            // registers it again.
            manager.unRegisterReceiver()
        }
    }

    /**
     * Left empty because Apple results arrive through the local broadcast.
     */
    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }
}
