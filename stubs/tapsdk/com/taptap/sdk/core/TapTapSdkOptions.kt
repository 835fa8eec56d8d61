// Stand-in for the maker's client SDK (v4) core options: what the init call is given.
package com.taptap.sdk.core

/** Marker of the module options passed to [TapTapSdk.init] after the core options. */
interface TapTapSdkBaseOptions

/** region: 0 for CN, 1 for everywhere else. */
class TapTapSdkOptions(
    val clientId: String,
    val clientToken: String,
    val region: Int,
    val gameVersion: String,
    val enableLog: Boolean,
    val preferredLanguage: TapTapLanguage,
)

enum class TapTapLanguage {
    AUTO, DE, EN, ES, FR, ID, JA, KO, PT, RU, TH, TR, VI, ZH_HANS, ZH_HANT
}
