/*
 * Provides touch(), a static method that does nothing, called by AliasSwitch.
 */
package com.xd.dynentry;

public final class PlaceholderHelper {
    // no-op
    public static void touch() {
    }
}
