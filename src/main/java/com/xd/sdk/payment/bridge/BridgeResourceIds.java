package com.xd.sdk.payment.bridge;

/**
 * Holds no ids. The private constructor keeps it from being instantiated.
 */
public final class BridgeResourceIds {

    private BridgeResourceIds() {
    }

}
