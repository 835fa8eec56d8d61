// Stand-in for the Facebook SDK's com.facebook.FacebookCallback (the SDK is not fetched): the outcome
// of a Facebook log-in or share dialog.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
