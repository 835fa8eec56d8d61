// Stand-in for the maker's login SDK (v4) account and token: what a login returns.
package com.taptap.sdk.login

class AccessToken(
    val kid: String,
    val accessToken: String,
    val macKey: String,
    val tokenType: String,
    val scopes: Set<String>,
)

class TapTapAccount(val accessToken: AccessToken)
