/*
 * Final class with only a private constructor, so it cannot be instantiated.
 */
package com.xd.thrid.track;

public final class ResourceHolder {
    private ResourceHolder() {
    }

}
