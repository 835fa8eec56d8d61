/*
 * Declares an empty final class with no members.
 */
package com.xd.sdk.common.ui;

public final class UiConstants {
}
