/*
 * Holds no members, and its private constructor stops any instance from being made.
 */
package com.xd.sdk.taptap.plus.event;

public final class EventResources {
    private EventResources() {
    }
}
