/*
 * Non-instantiable holder with no members; the private constructor blocks instances.
 */
package com.xd.sdk.push.global;

public final class GlobalPushResources {

    private GlobalPushResources() {
    }
}
