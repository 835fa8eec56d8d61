/*
 * Holds setup values as one immutable data class in which every field has a default, so callers
 * pass only the named arguments they change.
 */
package com.xd.sdk.taptap.wrapper.model

import org.json.JSONObject

/**
 * Defaults are empty strings, a zero tdidTimeout, a null deviceLoginProperties and
 * LanguageWrapper.AUTO, and copy() derives variants.
 */
data class Config(
    val xdClientId: String = "",
    val clientId: String = "",
    val clientToken: String = "",
    val serverUrl: String = "",
    val isCn: Boolean = true,

    val dbEnable: Boolean = true,
    val dbGameVersion: String = "",
    val dbGameChannel: String = "",
    val deviceLoginProperties: JSONObject? = null,

    val enableLog: Boolean = false,

    val antiEnable: Boolean = true,
    val antiUseAgeRange: Boolean = false,
    val antiShowSwitchAccount: Boolean = true,

    val languageWrapper: LanguageWrapper = LanguageWrapper.AUTO,
    val themisOAIDKey: String = "",
    val tdidTimeout: Long = 0L,
    val oaidCert: String = "",
)
