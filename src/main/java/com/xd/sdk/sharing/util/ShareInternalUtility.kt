/*
 * Turns a media reference, given as a Uri or a string, into a Uri that can be shared, and checks
 * whether the app for a share platform is installed. getMediaUri dispatches on the scheme.
 * Existing local files become FileProvider Uris on API 24 and above. Content Uris are probed by
 * opening a stream, and http(s) Uris pass through unchanged. The optional callback receives a
 * content Uri or provider Uri when one is produced or confirmed; it is not called for plain file
 * Uris below API 24 or for http(s) Uris. Failures are logged and reported as null (media) or false
 * (install check) rather than thrown.
 */
package com.xd.sdk.sharing.util

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.bytedance.sdk.open.douyin.DouYinOpenConfig
import com.kwai.opensdk.sdk.utils.KwaiPlatformUtil
import com.sina.weibo.sdk.openapi.WBAPIFactory
import com.tencent.tauth.Tencent
import com.tiktok.open.sdk.core.appcheck.TikTokAppCheckUtil
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.FileUtils
import com.xd.sdk.sharing.base.SharePlatformType
import com.xd.sdk.taptap.wrapper.TapSDKWrapper
import com.xingin.xhssharesdk.XhsShareSdkTools
import java.io.File

internal object ShareInternalUtility {
    /**
     * From API 24 (N) on, wraps the file under the authority "<packageName>.fileprovider" and
     * reports it to onCreated. Below N it returns a plain file Uri and skips the callback.
     * FileProvider.getUriForFile throws if the file is outside the provider's configured paths;
     * each caller is covered by a catch.
     */
    private fun createFileProviderUri(context: Context, file: File, onCreated: ((uri: Uri) -> Unit)? = null): Uri {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val uri = FileProvider.getUriForFile(
                context, context.packageName + ".fileprovider", file
            )
            onCreated?.invoke(uri)
            uri
        } else {
            Uri.fromFile(file)
        }
    }

    @JvmStatic
    fun getMediaUri(context: Context, uri: Uri?, onFileProviderCreated:((Uri) -> Unit)? = null): Uri? {
        if (uri == null) {
            return null
        }
        try {
            return when (uri.scheme) {
                "file" -> handleFileUri(context, uri, onFileProviderCreated)
                "content" -> handleContentUri(context, uri, onFileProviderCreated)
                "https", "http" -> {
                    // Remote Uris are returned unchanged and the callback is not invoked.
                    uri
                }
                else -> {
                    handleAbsolutePath(context, uri.toString(), onFileProviderCreated)
                }
            }
        } catch (e: Exception) {
            XDLogger.w("ShareInternalUtility getMediaUri(Uri) error: ${e.message}")
        }
        return null
    }

    @JvmStatic
    fun getMediaUri(context: Context, str: String?, onFileProviderCreated:((Uri) -> Unit)? = null): Uri? {
        if (str.isNullOrEmpty()) {
            return null
        }
        return if (str.startsWith("content://") || str.startsWith("file://") || str.startsWith("http://") || str.startsWith("https://")) {
            try {
                val uri = Uri.parse(str)
                getMediaUri(context, uri, onFileProviderCreated)
            } catch (e: Exception) {
                XDLogger.w("ShareInternalUtility parse Uri error: ${e.message}")
                null
            }
        } else {
            // by file path
            handleAbsolutePath(context, str, onFileProviderCreated)
        }
    }

    private fun handleFileUri(context: Context, uri: Uri, onFileProviderCreated: ((Uri) -> Unit)? = null): Uri? {
        val path = uri.path
        if (!path.isNullOrEmpty()) {
            val file = File(path)
            if (file.exists()) {
                return createFileProviderUri(context, file, onFileProviderCreated)
            }
        }
        return uri
    }

    @Suppress("RestrictedApi")
    private fun handleAbsolutePath(context: Context, filePath: String, onFileProviderCreated: ((Uri) -> Unit)? = null): Uri? {
        try {
            val path = FileUtils.getMatchedPath(context, Uri.parse(filePath)) ?: filePath
            val file = File(path)
            if (file.exists()) {
                return createFileProviderUri(context, file, onFileProviderCreated)
            }
            // This lookup uses the original string, not the matched path.
            val uri = FileUtils.getImageContentUriByFilePath(context, filePath)
            if (uri != null) {
                // A looked-up Uri is reported through the callback just like a provider Uri.
                onFileProviderCreated?.invoke(uri)
                return uri
            }
        } catch (e: Exception) {
            XDLogger.w("handleAbsolutePath error: ${e.message}")
        }
        return null
    }

    /**
     * If a stream opens, the Uri is readable as it is: the stream is closed at once by use and the
     * same Uri goes to the callback. Only when openInputStream returns null is the resolved file
     * path tried. If it throws, the fallback is skipped and the exception is logged.
     */
    private fun handleContentUri(context: Context, uri: Uri, onFileProviderCreated: ((Uri) -> Unit)? = null): Uri? {
        val cr = context.contentResolver
        try {
            cr.openInputStream(uri)?.use {
                onFileProviderCreated?.invoke(uri)
                // Makes the use block yield a non-null value, so the ?: run fallback runs only
                // when openInputStream itself returned null.
                Unit
            } ?: run {
                // stream could not be opened, fall back to the resolved file path
                val path = FileUtils.getMatchedPath(context, uri)
                if (!path.isNullOrEmpty()) {
                    val file = File(path)
                    if (file.exists()) {
                        return createFileProviderUri(context, file, onFileProviderCreated)
                    }
                }
            }
        } catch (e: Exception) {
            XDLogger.w("handleContentUri error: ${e.message}")
        }
        // The original Uri is the result in every other case, including after an exception or when
        // the fallback file does not exist.
        return uri
    }

    /**
     * 检查目标app是否存在。
     * @param activity Activity
     * @return 存在或不存在
     */
    fun isAppInstalled(activity: Activity?, sharePlatformType: SharePlatformType): Boolean {
        if (activity == null) {
            XDLogger.w("isAppInstalled error : activity is null")
            return false
        }
        try {
            return when (sharePlatformType) {
                SharePlatformType.WeChat -> {
                    // getPackageInfo throws when the package is absent; the catch below turns that
                    // into false.
                    activity.packageManager.getPackageInfo("com.tencent.mm", PackageManager.GET_SIGNATURES) != null
                }
                SharePlatformType.QQ -> {
                    // QQ needs the appId from the config. Without one, false is returned before
                    // any Tencent instance is created.
                    val config = XDConfigManager.getInstance().xdConfig?.qqConfig
                    val appId = config?.appId
                    if (appId.isNullOrEmpty()) {
                        XDLogger.w("QQ app_id not found, check XDConfig.json file")
                        return false
                    }
                    // From Android Q on, the app's fileprovider authority is passed to
                    // createInstance; earlier versions use the overload without it.
                    val tencent = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                        val authority = activity.packageName + ".fileprovider"
                        Tencent.createInstance(appId, activity.applicationContext, authority)
                    } else {
                        Tencent.createInstance(appId, activity.applicationContext)
                    }
                    tencent.isQQInstalled(activity)
                }
                SharePlatformType.Weibo -> {
                    val wbAPI = WBAPIFactory.createWBAPI(activity)
                    wbAPI.isWBAppInstalled
                }
                SharePlatformType.Facebook -> {
                    activity.packageManager.getPackageInfo("com.facebook.katana", 0) != null
                }
                SharePlatformType.TikTok -> {
                    TikTokAppCheckUtil.isTikTokAppInstalled(activity)
                }
                SharePlatformType.Instagram -> {
                    activity.packageManager.getPackageInfo("com.instagram.android", 0) != null
                }
                SharePlatformType.Twitter -> {
                    activity.packageManager.getPackageInfo("com.twitter.android", 0) != null
                }
                SharePlatformType.TapTap -> {
                    TapSDKWrapper.isAppInstalled(activity)
                }
                SharePlatformType.Line -> {
                    activity.packageManager.getPackageInfo("jp.naver.line.android", 0) != null
                }
                SharePlatformType.KuaiShou -> {
                    // Both app identifiers are checked. Any non-empty result counts as installed.
                    val list =
                        KwaiPlatformUtil.validateAppInstalled(activity, arrayOf("kwai_app", "nebula_app"))
                    !list.isNullOrEmpty()
                }
                SharePlatformType.XHS -> {
                    XhsShareSdkTools.isXhsInstalled(activity)
                }
                SharePlatformType.DouYin -> {
                    // The DouYin factory is initialised only when it has no config yet, using the
                    // configured appId. Later calls reuse that config.
                    if (DouYinOpenApiFactory.getConfig() == null) {
                        val douYinId = XDConfigManager.getInstance().xdConfig?.douYinConfig?.appId
                        if (douYinId.isNullOrEmpty()) {
                            XDLogger.w("DouYin app_id not found, check XDConfig.json file")
                            return false
                        }
                        DouYinOpenApiFactory.init(DouYinOpenConfig(douYinId))
                        if (EnvHelper.isLogDebuggable()) {
                            DouYinOpenApiFactory.setDebuggable(true)
                        }
                    }
                    val douYinOpenApi = DouYinOpenApiFactory.create(activity)
                    // create may return null; the comparison with true maps null to false.
                    douYinOpenApi?.isAppInstalled == true
                }
                else -> {
                    // Platform types without a check here are reported as not installed.
                    false
                }
            }
        } catch (t: Throwable) {
            XDLogger.e("check isAppInstalled error : ${t.message}")
        }
        return false
    }

    @JvmStatic
    fun getSharePlatformByType(type: Int): SharePlatformType? {
        val entries = SharePlatformType.values()
        entries.forEach {
            if (it.type == type) {
                return it
            }
        }
        return null
    }
}
