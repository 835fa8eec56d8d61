/*
 * Stand-in for the Facebook SDK's com.facebook.FacebookException (sign-in SDKs are not fetched):
 * the error the SDK's token calls report.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
