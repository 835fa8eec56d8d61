// Stand-in for the maker's login SDK (v4) account state: the account of the last login, in memory.
package com.taptap.sdk.login

object TapTapLogin {

    @Volatile
    private var currentAccount: TapTapAccount? = null

    internal fun onLoggedIn(account: TapTapAccount) {
        currentAccount = account
    }

    @JvmStatic
    fun getCurrentTapAccount(): TapTapAccount? = currentAccount

    @JvmStatic
    fun logout() {
        currentAccount = null
    }
}
