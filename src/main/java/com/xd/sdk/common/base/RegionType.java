/*
 * Two regions, each carrying the exact name string that XDConfig stores and matches
 * case-insensitively.
 */
package com.xd.sdk.common.base;

public enum RegionType {
    Global("Global"), CN("CN");

    private final String typeName;

    RegionType(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeName() {
        return typeName;
    }
}
