package com.xd.sdk.account.base;

/**
 * Sign In Lifecycle.
 *
 */
public interface ISignInLifecycle {
    /**
     * start sign in
     */
    void start();

    /**
     * release relate
     */
    void destroy();
}
