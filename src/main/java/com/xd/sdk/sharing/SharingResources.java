/*
 * Non-instantiable holder with no members; the private constructor blocks instances.
 */
package com.xd.sdk.sharing;

public final class SharingResources {

    private SharingResources() {}

}
