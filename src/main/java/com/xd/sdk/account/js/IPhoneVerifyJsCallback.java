/*
 * Declares one method that WebView JavaScript can call through @JavascriptInterface, passing a
 * code string.
 */
package com.xd.sdk.account.js;

import android.webkit.JavascriptInterface;

public interface IPhoneVerifyJsCallback {

    @JavascriptInterface
    void onVerifySuccess(String code);

}
