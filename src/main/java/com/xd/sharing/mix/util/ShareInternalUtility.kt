/*
 * Provides helpers for the sharing module: turning a local media path into a Uri that other apps
 * can open, mapping a numeric type to a SharePlatformType, and checking whether a platform's app
 * is installed. Install checks use a platform SDK where one is called and a package lookup
 * otherwise. Any error, including a missing package, is logged and resolves to false. DouYin's
 * factory is initialized here on the first check if nothing configured it earlier.
 */
package com.xd.sharing.mix.util

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Build

import androidx.core.content.FileProvider

import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.bytedance.sdk.open.douyin.DouYinOpenConfig
import com.sina.weibo.sdk.openapi.WBAPIFactory
import com.taptapshare.TapTapShareUtil
import com.tencent.tauth.Tencent
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.FileUtils
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.sharing.mix.base.SharePlatformType
import com.xingin.xhssharesdk.XhsShareSdkTools

import java.io.File

import kotlin.jvm.JvmStatic

object ShareInternalUtility {

    /**
     * 获取当前Uri地址
     * <p>
     * 只有外部应用获取的当前本地文件的Uri地址才能被分享出去
     *
     * @param context             上下文
     * @param mediaAbsolutePath   媒体绝对路径
     * @param grantUriPermissionBlock 针对Android N以上对该抛出Uri进行文件授权
     * @return 该文件的Uri地址
     */
    @JvmStatic
    fun getMediaUri(context: Context, mediaAbsolutePath: String?, grantUriPermissionBlock: ((Uri) -> Unit)? = null) :Uri? {
        if (mediaAbsolutePath.isNullOrEmpty()) return null
        try {
            // The input may be a Uri string that FileUtils resolves to a file path; when it
            // cannot, the raw string is used as the path. A file that does not exist gives null.
            val filePath = FileUtils.getMatchedPath(context, Uri.parse(mediaAbsolutePath)) ?: mediaAbsolutePath
            val imageFile = File(filePath)
            if (!imageFile.exists()) return null
            // From API 24 this returns a FileProvider content Uri under the authority
            // packageName.fileprovider, which needs a matching provider declared in the app
            // manifest. A file outside the provider's configured paths throws, and the exception
            // is caught, logged and turned into null. The grant block runs only on this branch.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val contentUri = FileProvider.getUriForFile(
                    context,
                    context.packageName + ".fileprovider",
                    imageFile
                )
                grantUriPermissionBlock?.invoke(contentUri)
                contentUri
            } else {
                Uri.fromFile(imageFile)
            }
        } catch (e: Exception) {
            XDLogger.w("ShareInternalUtility getMediaUri error : ${e.message}")
        }
        return null
    }

    @JvmStatic
    fun getSharePlatformByType(type: Int): SharePlatformType? {
        // Linear search over the enum. An unmatched type returns null, and if two entries share a
        // type, the first one wins.
        return SharePlatformType.values().find { it.type == type }
    }

    fun isAppInstalled(activity: Activity?, sharePlatformType: SharePlatformType): Boolean {
        if (activity == null) {
            XDLogger.w("isAppInstalled error : activity is null")
            return false
        }
        try {
            when (sharePlatformType) {
                SharePlatformType.QQ -> {
                    val appId = XDConfigManager.getInstance().xdConfig?.qqConfig?.appId
                    if (appId.isNullOrEmpty()) {
                        XDLogger.w("QQ app_id not found, check XDConfig.json file")
                        return false
                    }
                    // From API 29 the Tencent instance is created with the app's fileprovider
                    // authority. Both branches require a non-empty QQ app id from XDConfig.
                    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        Tencent.createInstance(
                            appId,
                            activity.applicationContext,
                            "${activity.packageName}.fileprovider"
                        )
                    } else {
                        Tencent.createInstance(appId, activity.applicationContext)
                    }.isQQInstalled(activity)
                }
                SharePlatformType.WeChat -> {
                    // getPackageInfo throws NameNotFoundException when the package is absent, so a
                    // missing app reaches the Throwable handler and returns false. The same holds
                    // for the Facebook, Twitter and Line checks.
                    return activity.packageManager.getPackageInfo("com.tencent.mm", 64) != null
                }
                SharePlatformType.Weibo -> {
                    val wbApi = WBAPIFactory.createWBAPI(activity)
                    return wbApi.isWBAppInstalled
                }
                SharePlatformType.DouYin -> {
                    // The factory is initialized only while it has no config, so the first check
                    // in a process sets it up with the XDConfig app id and later checks reuse it.
                    // create may return null, which counts as not installed.
                    if (DouYinOpenApiFactory.getConfig() == null) {
                        val appId = XDConfigManager.getInstance().xdConfig?.douYinConfig?.appId
                        if (appId.isNullOrEmpty()) {
                            XDLogger.w("DouYin app_id not found, check XDConfig.json file")
                            return false
                        }
                        DouYinOpenApiFactory.init(DouYinOpenConfig(appId))
                        if (EnvHelper.isLogDebuggable()) {
                            DouYinOpenApiFactory.setDebuggable(true)
                        }
                    }
                    return DouYinOpenApiFactory.create(activity)?.isAppInstalled == true
                }
                SharePlatformType.XHS -> {
                    return XhsShareSdkTools.isXhsInstalled(activity)
                }
                SharePlatformType.Facebook -> {
                    return activity.packageManager.getPackageInfo("com.facebook.katana", 0) != null
                }
                SharePlatformType.Twitter -> {
                    return activity.packageManager.getPackageInfo("com.twitter.android", 0) != null
                }
                SharePlatformType.Line -> {
                    return activity.packageManager.getPackageInfo("jp.naver.line.android", 0) != null
                }
                SharePlatformType.TapTap -> {
                    return TapTapShareUtil.checkTapTapInstall(activity)
                }
                else -> return false
            }
        } catch (t: Throwable) {
            XDLogger.e("check isAppInstalled error : ${t.message}")
            return false
        }
    }
}
