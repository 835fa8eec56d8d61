// Stand-in for the Alibaba Cloud number-authentication SDK (com.mobile.auth.gatewayauth, carrier one-key log-in; sign-in SDKs are not fetched): the answer to prefetching the masked number.
package com.mobile.auth.gatewayauth;

public interface PreLoginResultListener {
    void onTokenSuccess(String vendor);

    void onTokenFailed(String vendor, String ret);
}
