/*
 * Holder class that cannot be instantiated, because its only constructor is private; it declares
 * no members.
 */
package com.xd.sdk.common.bridge;

public final class BridgeResources {
    private BridgeResources() {
    }
}
