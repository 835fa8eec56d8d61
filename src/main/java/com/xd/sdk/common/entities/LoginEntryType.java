/*
 * Lists the login methods, each with a numeric type code and a display name, and finds one by its
 * name regardless of case.
 */
package com.xd.sdk.common.entities;

import java.util.Locale;

public enum LoginEntryType {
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

    /**
     * Codes are not contiguous (1, 8 and 9 are unused), and DEFAULT carries -1.
     */
    private final int type;
    private final String name;

    LoginEntryType(int type, String name) {
        this.type = type;
        this.name = name;
    }

    /**
     * 根据名称获取对应的LoginEntryType
     */
    public static LoginEntryType getLoginEntryTypeByName(String name) {
        // A null name throws NullPointerException here, before the loop runs.
        String newName = name.toLowerCase(Locale.getDefault());
        for (LoginEntryType entryType : LoginEntryType.values()) {
            if (entryType.getName().equalsIgnoreCase(newName)) {
                return entryType;
            }
        }
        // Reached for any name that matches no display name, while "TAPTAP" or "taptap" both match
        // TAP_TAP.
        throw new IllegalArgumentException("当前LoginEntry类型不支持:" + name);
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
