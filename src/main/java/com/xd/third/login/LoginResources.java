/*
 * Holds no members, and its private constructor stops any instance from being made.
 */
package com.xd.third.login;

public final class LoginResources {
    private LoginResources() {
    }
}
