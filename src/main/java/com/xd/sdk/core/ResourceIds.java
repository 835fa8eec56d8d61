/*
 * Holds a fixed drawable resource id in non-instantiable classes.
 */
package com.xd.sdk.core;

public final class ResourceIds {

    private ResourceIds() {}

    public static final class drawable {
        public static final int tds_toast = 2131165545;

        private drawable() {}
    }
}
