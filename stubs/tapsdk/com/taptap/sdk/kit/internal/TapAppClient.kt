// Stand-in support shared by the stand-ins of the maker's client SDKs in this folder (not a class
// of those SDKs): what those SDKs do with the TapTap app on the device — find out whether it is
// installed, and hand it a share (the share builders of both SDK versions use this).
package com.taptap.sdk.kit.internal

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log

/** What a share builder collected; build() checks nothing, [TapAppClient.share] does. */
class ShareRequest(
    val title: String,
    val contents: String,
    val hashtagIds: String,
    val groupLabelId: String,
    val footerImageUrls: List<Uri>,
    val failUrl: String?,
)

object TapAppClient {

    const val PACKAGE_CN = "com.taptap"
    const val PACKAGE_GLOBAL = "com.taptap.global"

    const val SHARE_SUCCESS = 0
    const val SHARE_NOT_INSTALLED = -1
    const val SHARE_UNSUPPORTED = -2
    const val SHARE_INVALID_REQUEST = -3
    const val SHARE_START_FAILED = -4

    const val EXTRA_HASHTAG_IDS = "hashtag_ids"
    const val EXTRA_GROUP_LABEL_ID = "group_label_id"

    private const val TAG = "TapStandIn"

    @JvmStatic
    fun isInstalled(context: Context, packageName: String): Boolean = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    /** The installed app, the [preferCn] region's one first; null when none is installed. */
    @JvmStatic
    @JvmOverloads
    fun installedPackage(context: Context, preferCn: Boolean = true): String? {
        val order = if (preferCn) listOf(PACKAGE_CN, PACKAGE_GLOBAL) else listOf(PACKAGE_GLOBAL, PACKAGE_CN)
        return order.firstOrNull { isInstalled(context, it) }
    }

    /**
     * Sends the share to the installed app: 0 when its share screen was started, -1 when no app is
     * installed (the fail URL, if any, is opened instead), -2 when the app takes no such share, -3
     * when there is nothing to share, -4 when starting it failed.
     */
    @JvmStatic
    fun share(activity: Activity, request: ShareRequest): Int {
        if (request.title.isBlank() && request.contents.isBlank() && request.footerImageUrls.isEmpty()) {
            Log.w(TAG, "share refused: no title, contents or image")
            return SHARE_INVALID_REQUEST
        }
        val packageName = installedPackage(activity)
        if (packageName == null) {
            request.failUrl?.takeIf { it.isNotBlank() }?.let { openUrl(activity, it) }
            return SHARE_NOT_INSTALLED
        }
        val intent = if (request.footerImageUrls.isEmpty()) {
            Intent(Intent.ACTION_SEND).setType("text/plain")
        } else {
            Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(request.footerImageUrls))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        intent.setPackage(packageName)
            .putExtra(Intent.EXTRA_SUBJECT, request.title)
            .putExtra(Intent.EXTRA_TEXT, request.contents)
            .putExtra(EXTRA_HASHTAG_IDS, request.hashtagIds)
            .putExtra(EXTRA_GROUP_LABEL_ID, request.groupLabelId)
        if (intent.resolveActivity(activity.packageManager) == null) {
            return SHARE_UNSUPPORTED
        }
        return try {
            activity.startActivity(intent)
            SHARE_SUCCESS
        } catch (e: ActivityNotFoundException) {
            Log.w(TAG, "share failed: ${e.message}")
            SHARE_START_FAILED
        }
    }

    private fun openUrl(activity: Activity, url: String) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            Log.w(TAG, "open fail url failed: ${e.message}")
        }
    }
}
