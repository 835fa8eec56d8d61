/*
 * Checks and refreshes third-party login tokens for the signed-in user. Facebook calls go through
 * the Facebook SDK's AccessToken inside runCatching, and results come back through an optional
 * callback that receives an XDGError or null. TapTap and Twitter checks are handed to
 * TapSDKWrapper and an ISC service. The daily refresh keeps a timestamp in LocalCacheManager and
 * only refreshes Facebook once more than a day has passed since that timestamp.
 */
package com.xd.sdk.account.utils

import com.facebook.AccessToken
import com.facebook.FacebookException
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.entities.LoginEntryType
import com.xd.sdk.common.global.GlobalUserStore
import com.xd.sdk.common.utils.LocalCacheManager
import com.xd.sdk.core.isc.IscServiceManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.taptap.wrapper.TapSDKWrapper

object ThirdPartyTokenManager {

    /**
     * Reports one of three outcomes: null after a successful refresh, 60003 when the current token
     * is inactive (no refresh is attempted), or 60001 when the refresh fails or an exception is
     * thrown synchronously. After a refresh, the callback runs later from the Facebook SDK
     * listener rather than before this method returns.
     */
    private fun updateFacebookToken(callback: ((XDGError?) -> Unit)?) {
        runCatching {
            if (AccessToken.isCurrentAccessTokenActive()) {
                AccessToken.refreshCurrentAccessTokenAsync(object : AccessToken.AccessTokenRefreshCallback {
                    override fun OnTokenRefreshFailed(exception: FacebookException?) {
                        XDLogger.e("refresh FB token OnTokenRefreshFailed: ${exception?.message}")
                        callback?.invoke(
                            XDGError(
                                60001,
                                exception?.message ?: "refresh facebook token failed, unknown error"
                            )
                        )
                    }

                    override fun OnTokenRefreshed(token: AccessToken) {
                        XDLogger.i("refresh FB token OnTokenRefreshed")
                        callback?.invoke(null)
                    }
                })
            } else {
                XDLogger.w("Facebook token is not active")
                callback?.invoke(XDGError(60003, "Facebook token is not active"))
            }
        }.onFailure {
            XDLogger.w("updateFacebookToken error: ${it.message}")
            callback?.invoke(
                XDGError(
                    60001,
                    it.message ?: "update facebook token failed, unknown error"
                )
            )
        }
    }

    /**
     * Returns the current Facebook token and user id under the keys access_token and userID, or
     * null when there is no current token or reading it throws.
     */
    fun getFBTokenValueMap(): Map<String, String>? {
        return runCatching {
            val accessToken = AccessToken.getCurrentAccessToken()
            if (accessToken != null) {
                mapOf(
                    "access_token" to accessToken.token,
                    "userID" to accessToken.userId
                )
            } else
                null
        }.onFailure {
            XDLogger.w("getFBToken error: ${it.message}")
        }.getOrNull()
    }

    /**
     * Answers true for any type other than TapTap, Facebook and Twitter, and also when the
     * Facebook or Twitter check throws, so a failed check never reports a token as inactive.
     */
    fun isTokenActiveWithType(loginEntryType: LoginEntryType): Boolean {
        if (LoginEntryType.TAP_TAP == loginEntryType) {
            return TapSDKWrapper.isTokenActive()
        }
        if (LoginEntryType.FACEBOOK == loginEntryType) {
            return runCatching {
                AccessToken.isCurrentAccessTokenActive()
            }.onFailure {
                XDLogger.e("check Facebook token active error: ${it.message}")
            }.getOrDefault(true)
        }

        if (LoginEntryType.TWITTER == loginEntryType) {
            // If the XDThirdLogin service or its method is absent, the safe calls yield null and
            // the cast to Boolean throws, which getOrDefault turns into true.
            return runCatching {
                IscServiceManager
                    .getService("XDThirdLogin")
                    ?.getMethod("isTwitterTokenActive")
                    ?.call() as Boolean
            }.onFailure {
                XDLogger.e("check Twitter token active error: ${it.message}")
            }.getOrDefault(true)
        }

        XDLogger.w("${loginEntryType.getName()} type is unsupported to check currently on Native SDK, default is true")
        return true
    }

    /**
     * Only Facebook is refreshed; with the default null callback the outcome is discarded.
     */
    fun updateThirdPlatformTokenWithCallback(
        callback: ((XDGError?) -> Unit)? = null
    ) {
        this.updateFacebookToken(callback)
    }

    /**
     * Does nothing when there is no current XD user, so neither the timestamp nor the token
     * changes.
     */
    fun updateThirdPlatformToken() {
        if (GlobalUserStore.INSTANCE.getCurrentXDUser() != null) {
            //存储一个时间戳，每次判断是否大于一天，大于则更新，小于或等于则跳过
            val lastTime = LocalCacheManager.getLastUpdateTokenTime()
            val currentTime = System.currentTimeMillis()
            // A stored value of 0 counts as the first run: the timestamp is written and no refresh
            // happens on this call.
            if (lastTime == 0L) {
                //首次写入缓存
                LocalCacheManager.setUpdateTokenTime(currentTime)
            } else {
                val space = currentTime - lastTime
                // The threshold is 86,400,000 ms. For example, last 1,000 and current 86,401,001
                // give 86,400,001, which triggers a refresh, while a gap of exactly one day does
                // not.
                if (space > (1000 * 60 * 60 * 24)) {
                    //更新三方平台token
                    updateThirdPlatformTokenWithCallback {
                        // The error argument is ignored, so the timestamp also moves forward after
                        // a failed or inactive-token refresh, and the next attempt waits another
                        // day.
                        LocalCacheManager.setUpdateTokenTime(currentTime)
                    }
                }
            }
        }
    }

}
