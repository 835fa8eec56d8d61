/*
 * An empty final class whose private constructor blocks any instance.
 */
package com.xd.sdk.payment.global;

public final class ResourceConstants {
    private ResourceConstants() {
        //no instance
    }
}
