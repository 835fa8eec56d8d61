/*
 * Declares an empty final class with no members.
 */
package com.xd.sdk.account.v2.ui;

public final class AuthUiMarkerA {
}
