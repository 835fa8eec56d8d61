/*
 * Exposes, as the annotated service method, a fresh list holding one ShareWebFunction and one
 * IsAppInstalledWebFunction, built anew on every call.
 */
package com.xd.sdk.sharing.isc

import androidx.annotation.Keep
import com.xd.sdk.core.isc.IscMethod
import com.xd.sdk.core.isc.IscService
import com.xd.sdk.sharing.webkit.IsAppInstalledWebFunction
import com.xd.sdk.sharing.webkit.ShareWebFunction
import com.xd.sdk.web.bridge.IWebFunction

@IscService("XDSharing")
@Keep
object IscSharingService {
    @IscMethod("providerWebFunctions")
    @Suppress("UNUSED")
    @JvmStatic
    fun providerWebFunctions(): List<IWebFunction> {
        return listOf(ShareWebFunction(), IsAppInstalledWebFunction())
    }
}
