/*
 * Sealed marker for one-time-code requests, holding the phone and email type strings.
 */
package com.xd.sdk.account.v2.domain.model

sealed interface OtpReqParam {
    companion object {
        const val TYPE_PHONE = "SMS"
        const val TYPE_EMAIL = "EMAIL"
    }
}
