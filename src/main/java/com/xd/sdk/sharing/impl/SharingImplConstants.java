/*
 * Empty final class with no members; it can't be subclassed, but it can still be instantiated.
 */
package com.xd.sdk.sharing.impl;

public final class SharingImplConstants {
}
