/*
 * Sealed set of four share outcomes, so a when over them needs no else branch.
 */
package com.xd.sdk.taptap.wrapper.model

sealed interface ShareResultCode {
    object Success : ShareResultCode

    object Unknown : ShareResultCode

    object NotInstalled : ShareResultCode

    object Unsupported : ShareResultCode
}
