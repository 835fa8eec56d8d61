/*
 * Declares no members; its only constructor is private, so the class can never be instantiated.
 */
package com.xd.sdk.enginebridge;

public final class ResourceIds {

    private ResourceIds() {
    }

}
