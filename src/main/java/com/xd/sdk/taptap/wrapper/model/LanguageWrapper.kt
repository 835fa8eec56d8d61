/*
 * Lists the language choices as a closed set of singleton objects, so a when over LanguageWrapper
 * can cover every case without an else branch.
 */
package com.xd.sdk.taptap.wrapper.model

sealed interface LanguageWrapper {
    /**
     * Default value used by Config.
     */
    object AUTO : LanguageWrapper

    object EN : LanguageWrapper

    object ZH_CN : LanguageWrapper

    object ZH_TW : LanguageWrapper

    object KR : LanguageWrapper

    object JP : LanguageWrapper

    object FR : LanguageWrapper

    object DE : LanguageWrapper

    object ES : LanguageWrapper

    object PT : LanguageWrapper

    object RU : LanguageWrapper

    object TR : LanguageWrapper

    object ID : LanguageWrapper

    object VI : LanguageWrapper

    object TH : LanguageWrapper
}
