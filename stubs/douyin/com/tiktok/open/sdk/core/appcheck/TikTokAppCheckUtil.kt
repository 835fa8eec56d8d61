// Stand-in for TikTok's open SDK core (com.tiktok.open.sdk.core.appcheck): which TikTok app is installed.
package com.tiktok.open.sdk.core.appcheck

import android.content.Context
import android.content.pm.PackageManager

object TikTokAppCheckUtil {
    private val PACKAGES = listOf("com.zhiliaoapp.musically", "com.ss.android.ugc.trill")

    fun installedPackage(context: Context): String? = PACKAGES.firstOrNull {
        try {
            context.packageManager.getPackageInfo(it, 0) != null
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    @JvmStatic
    fun isTikTokAppInstalled(context: Context): Boolean = installedPackage(context) != null
}
