/*
 * Starts Apple sign-in in a web activity and turns that activity's broadcast result into an
 * AppleUnionToken. authorize registers the broadcast receiver at once. When the Single is
 * subscribed, it stores the emitter, builds the authorize URL from config and the region host, and
 * launches AppleAuthActivity with that URL. The receiver later completes the stored emitter with a
 * token, a cancellation or an error. handleActivityResult does nothing because the result arrives
 * by broadcast.
 */
package com.xd.intl.account.v2.domain.auth

import android.app.Fragment
import android.content.Intent

import com.xd.intl.account.v2.base.AuthTask
import com.xd.intl.account.v2.domain.model.AppleUnionToken
import com.xd.intl.account.v2.domain.model.LoginException
import com.xd.intl.account.v2.domain.model.UnionToken
import com.xd.intl.account.v2.ui.AppleAuthActivity
import com.xd.intl.common.base.RegionType
import com.xd.intl.common.net.HostManager
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.SimpleLocalBroadcastManager
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.common.utils.safeOnError
import com.xd.intl.common.utils.safeOnSuccess

import io.reactivex.Single
import io.reactivex.SingleEmitter

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class AppleAuthImpl : AuthTask {

    /**
     * Holds the emitter of the most recent subscription, which is written inside Single.create and
     * read by the broadcast receiver. It stays null until the Single is subscribed, so the
     * null-safe calls drop any result broadcast before then.
     */
    private var resultEmitter: SingleEmitter<UnionToken>? = null

    companion object {
        private const val CN_REDIRECT_URI_HOST = "https://sdk-cn.example"

        private const val GLOBAL_REDIRECT_URI_HOST = "https://sdk-global.example"
    }

    override fun authorize(fragment: Fragment): Single<UnionToken> {
        // The receiver is registered when authorize is called, not when the Single is subscribed,
        // so it is already listening before the activity starts.
        listenAuthResult()
        return Single.create { emitter ->
            resultEmitter = emitter
            val appleAuthUrl = getAppleAuthUrl()
            if (EnvHelper.isLogDebuggable()) {
                XDLogger.d("Apple authorization url: $appleAuthUrl")
            }

            // getAppleAuthUrl returns null when the service id is missing or encoding fails. In
            // that case the Single fails with ThirdPartyAuthException and no activity is launched.
            if (appleAuthUrl.isNullOrEmpty()) {
                resultEmitter?.safeOnError(LoginException.ThirdPartyAuthException("parse apple authorization url error, please check."))
                return@create
            }

            fragment.activity?.let {
                val intent = Intent(it, AppleAuthActivity::class.java)
                intent.putExtra("extra_bundle_url", appleAuthUrl)
                it.startActivity(intent)
            }
        }
    }

    /**
     * Builds the Apple authorize URL with every parameter URL-encoded as UTF-8. For example, the
     * response type "code id_token" becomes "code+id_token", and the "://" in the redirect URI
     * becomes "%3A%2F%2F". Returns null after logging the reason when the service id is empty or
     * encoding throws.
     */
    private fun getAppleAuthUrl(): String? {
        val xdConfig = XDConfigManager.getInstance().xdConfig
        // With no config, both the host and the service id fall back to empty strings, which leads
        // to the empty-service-id error below.
        val redirectHost = if (xdConfig != null) getHost(xdConfig.regionType) else ""
        val appleServiceId = xdConfig?.appleConfig?.serviceId ?: ""

        var errorMsg: String? = null
        if (appleServiceId.isNotEmpty()) {
            try {
                val redirectUri =
                    URLEncoder.encode("$redirectHost/api/login/v1/apple/web/callback", "utf-8")
                val responseType = URLEncoder.encode("code id_token", "utf-8")
                val scope = URLEncoder.encode("name email", "utf-8")
                return "https://appleid.apple.com/auth/authorize?" +
                        "client_id=" + URLEncoder.encode(appleServiceId, "utf-8") +
                        "&redirect_uri=$redirectUri" +
                        "&response_type=$responseType" +
                        "&response_mode=form_post" +
                        "&scope=$scope"
            } catch (e: UnsupportedEncodingException) {
                errorMsg = "getAppleAuthUrl error, $e"
            }
        } else {
            errorMsg = "getAppleAuthUrl error, appleServiceId is empty"
        }
        XDLogger.e(errorMsg)
        return null
    }

    /**
     * Picks the CN redirect host for RegionType.CN and the global host for every other region, and
     * passes either one through HostManager.getReplacedHost.
     */
    private fun getHost(regionType: RegionType): String {
        return if (regionType == RegionType.CN) {
            HostManager.getReplacedHost(
                CN_REDIRECT_URI_HOST
            )
        } else {
            HostManager.getReplacedHost(
                GLOBAL_REDIRECT_URI_HOST
            )
        }
    }

    /**
     * 通过广播监听 AppleAuthActivity 的登录结果来触发 UnionToken 生成逻辑.
     */
    private fun listenAuthResult() {
        val broadcastManager = SimpleLocalBroadcastManager.getBroadCastManager(
            "broadcast_apple_auth"
        )
        broadcastManager.unRegisterReceiver()
        // Code 0 emits an AppleUnionToken whose code and idToken may each be null if the key is
        // missing or not a string. Code 1 emits CancelException. Any other code fails with the
        // "reason" entry, or with "invalid result" when there is none.
        broadcastManager.registerReceiver { resultCode: Int, data: Map<String?, Any?>? ->
            when (resultCode) {
                0 -> {
                    val authCode = data?.get("xdg_apple_code") as? String
                    val idToken = data?.get("xdg_apple_token") as? String
                    resultEmitter?.safeOnSuccess(
                        AppleUnionToken(
                            code = authCode,
                            idToken = idToken
                        )
                    )
                }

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
            // The receiver unregisters only after emitting, so each registration handles one
            // result and a new authorize call must register again.
            broadcastManager.unRegisterReceiver()
        }
    }

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // empty
    }
}
