/*
 * Result of a TapTap login: the token JSON, an optional error, or cancellation.
 */
package com.xd.sdk.taptap.wrapper

import org.json.JSONObject

sealed interface LoginResult {
    data class Success(val tokenJson: JSONObject) : LoginResult
    data class Error(val throwable: Throwable?) : LoginResult
    object Cancel : LoginResult
}
