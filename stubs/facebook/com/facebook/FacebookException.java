/*
 * Stand-in for the Facebook SDK's com.facebook.FacebookException (sign-in and share SDKs are not
 * fetched): the error the SDK's token calls and its share dialog report.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
