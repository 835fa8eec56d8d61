// Stand-in for the maker's share SDK (v4) helper: whether a TapTap app is installed.
package com.taptap.sdk.share.utils

import android.content.Context
import com.taptap.sdk.kit.internal.TapAppClient

object TapTapShareUtil {
    @JvmStatic
    fun checkTapTapInstall(context: Context): Boolean = TapAppClient.installedPackage(context) != null
}
