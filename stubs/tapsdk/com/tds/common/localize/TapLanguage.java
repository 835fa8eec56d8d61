// Stand-in for the maker's client SDK (v3) languages.
package com.tds.common.localize;

public enum TapLanguage {
    AUTO, ZH_HANS, EN, ZH_HANT, JA, KO, TH, ID, DE, ES, FR, PT, RU, TR, VI
}
