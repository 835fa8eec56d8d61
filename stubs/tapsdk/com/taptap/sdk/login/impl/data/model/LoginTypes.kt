// Stand-in for the maker's login SDK (v4) login kinds: through the installed app, or on the web.
package com.taptap.sdk.login.impl.data.model

enum class LoginTypes {
    CLIENT, WEB
}
