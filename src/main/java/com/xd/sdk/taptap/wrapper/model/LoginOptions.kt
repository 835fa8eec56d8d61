/*
 * Carries optional login settings, each defaulting to false or null.
 */
package com.xd.sdk.taptap.wrapper.model

data class LoginOptions(
    val isPreApproved: Boolean = false,
    val phoneVerifyToken: String? = null,
    val preferLoginType: String? = null,
)
