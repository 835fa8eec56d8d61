// Stand-in for the maker's login SDK (v4) login options and their builder.
package com.taptap.sdk.login

class TapFirstPartyLoginOptions internal constructor(
    val isPreApproved: Boolean,
    val phoneVerifyToken: String?,
    val preferLoginType: String?,
) {
    class Builder {
        private var preApproved = false
        private var verifyToken: String? = null
        private var loginType: String? = null

        fun isPreApproved(preApproved: Boolean): Builder = apply { this.preApproved = preApproved }
        fun setPhoneVerifyToken(token: String): Builder = apply { verifyToken = token }
        fun setPreferLoginType(type: String): Builder = apply { loginType = type }
        fun build(): TapFirstPartyLoginOptions = TapFirstPartyLoginOptions(preApproved, verifyToken, loginType)
    }
}
