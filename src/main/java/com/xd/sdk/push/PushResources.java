/*
 * Non-instantiable holder with no members; the private constructor blocks instances.
 */
package com.xd.sdk.push;

public final class PushResources {
    private PushResources() {
    }
}
