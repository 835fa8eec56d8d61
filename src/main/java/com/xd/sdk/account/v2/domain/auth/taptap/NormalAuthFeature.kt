/*
 * Fallback feature: canHandle accepts every context, and execute starts a login with the context's
 * activity, permissions and callback and default LoginOptions.
 */
package com.xd.sdk.account.v2.domain.auth.taptap

import com.xd.sdk.taptap.wrapper.TapSDKWrapper
import com.xd.sdk.taptap.wrapper.model.LoginOptions

class NormalAuthFeature : IAuthFeature {
    override fun execute(authContext: AuthContext) {
        TapSDKWrapper.login(
            authContext.activity,
            authContext.permissions,
            LoginOptions(),
            authContext.callback
        )
    }

    override fun canHandle(authContext: AuthContext): Boolean {
        return true
    }


}
