/*
 * Single-method login result callback; as a fun interface it accepts a Kotlin lambda.
 */
package com.xd.sdk.taptap.wrapper

fun interface LoginCallbackWrapper {
    fun onLoginResult(result: LoginResult)
}
