// Stand-in for the Facebook SDK's com.facebook.FacebookCallback (sign-in SDKs are not fetched): the
// outcome of a Facebook log-in.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
