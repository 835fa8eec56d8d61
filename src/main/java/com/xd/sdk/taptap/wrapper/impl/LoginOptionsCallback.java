/*
 * Bridges a phone client-login callback to the web login flow by passing the stored login options
 * and the incoming parameters to the phone login callback registered on the shared manager.
 */
package com.xd.sdk.taptap.wrapper.impl;

import com.taptap.sdk.TapPhoneLoginManager;
import com.xd.sdk.taptap.wrapper.model.LoginOptions;

public final class LoginOptionsCallback implements TapPhoneLoginManager.ClientLoginCallback2 {

    public final LoginOptions loginOptions;

    public LoginOptionsCallback(LoginOptions loginOptions) {
        this.loginOptions = loginOptions;
    }

    @Override
    public void onClientLogin(String... params) {
        // The next step is looked up at call time rather than stored, so whichever callback is
        // registered when the client login fires is the one that gets it.
        TapPhoneLoginManager.PhoneLoginCallback2 next = TapPhoneLoginManager.getInstance().getPhoneLoginCallback2();
        // With no callback registered, the event is dropped without any error.
        if (next != null) {
            next.continueWebLogin(loginOptions.getPhoneVerifyToken(), loginOptions.getPreferLoginType(), params);
        }
    }
}
