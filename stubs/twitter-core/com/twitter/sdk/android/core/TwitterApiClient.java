// Stand-in for Twitter Kit core (com.twitter.sdk.android:twitter-core; sign-in SDKs are not fetched): the API services for the active session.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.services.AccountService;

public class TwitterApiClient {
    private final AccountService accountService;

    TwitterApiClient(SessionManager<TwitterSession> sessionManager) {
        accountService = new AccountService(sessionManager);
    }

    public AccountService getAccountService() {
        return accountService;
    }
}
