/*
 * Lists the supported login entries, pairing each numeric type code with a display name, and finds
 * an entry by name without regard to case.
 */
package com.xd.intl.common.entities;

public enum LoginEntryType {
    /**
     * DEFAULT uses -1, and the codes have gaps: 1, 8 and 9 are not used.
     */
    DEFAULT(-1, "Default"),
    GUEST(0, "Guest"),
    APPLE(2, "Apple"),
    GOOGLE(3, "Google"),
    FACEBOOK(4, "Facebook"),
    TAP_TAP(5, "TapTap"),
    LINE(6, "LINE"),
    TWITTER(7, "Twitter"),
    STEAM(10, "Steam"),
    PHONE(11, "Phone"),
    EMAIL(12, "Email");

    private LoginEntryType(int type, String name) {
        this.type = type;
        this.name = name;
    }

    /**
     * Compares the lowercased input with equalsIgnoreCase, so "google" and "GOOGLE" both return
     * GOOGLE. An unmatched name throws IllegalArgumentException, and a null name fails with
     * NullPointerException at toLowerCase.
     */
    public static LoginEntryType getLoginEntryTypeByName(String name) {
        String typeName = name.toLowerCase();
        LoginEntryType[] entries = LoginEntryType.values();

        for (LoginEntryType type : entries) {
            if (type.getName().equalsIgnoreCase(typeName)) {
                return type;
            }
        }

        throw new IllegalArgumentException("当前LoginEntry类型不支持:" + name);
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    private final int type;
    private final String name;
}
