/*
 * Holds no members, and its private constructor stops any instance from being made.
 */
package com.xd.sdk.taptap.wrapper;

public final class WrapperResources {
    private WrapperResources() {
    }
}
