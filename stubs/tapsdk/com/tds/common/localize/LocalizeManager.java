// Stand-in for the maker's client SDK (v3) language setting: keeps the game's chosen language.
package com.tds.common.localize;

public final class LocalizeManager {

    private static volatile TapLanguage gameSelectedLanguage = TapLanguage.AUTO;

    private LocalizeManager() {
    }

    public static void changeGameSelectedLanguage(TapLanguage language) {
        gameSelectedLanguage = language == null ? TapLanguage.AUTO : language;
    }
}
