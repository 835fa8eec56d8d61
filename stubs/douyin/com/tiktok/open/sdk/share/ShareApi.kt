// Stand-in for TikTok's Share Kit (com.tiktok.open.sdk.share): share() checks the request and
// starts the installed TikTok app with it in extras "tt_*"; TikTok answers by starting the
// request's result activity with extras tt_error_code (0 done, -2 cancelled) and tt_error_msg,
// which getShareResponseFromIntent reads.
package com.tiktok.open.sdk.share

import android.app.Activity
import android.content.Intent
import com.tiktok.open.sdk.core.appcheck.TikTokAppCheckUtil

class ShareApi(private val activity: Activity) {

    fun share(request: ShareRequest): Boolean {
        val tiktok = TikTokAppCheckUtil.installedPackage(activity) ?: return false
        if (request.clientKey.isEmpty() || request.mediaContent.mediaPaths.isEmpty()) {
            return false
        }
        activity.startActivity(
            Intent("com.tiktok.open.sdk.action.SHARE").setPackage(tiktok)
                .putExtra("tt_client_key", request.clientKey)
                .putExtra("tt_caller_package", request.packageName)
                .putExtra("tt_result_activity", request.resultActivityFullPath)
                .putExtra("tt_media_type", request.mediaContent.mediaType.name)
                .putStringArrayListExtra("tt_media_paths", request.mediaContent.mediaPaths)
                .putExtra("tt_format", request.shareFormat.name)
        )
        return true
    }

    fun getShareResponseFromIntent(intent: Intent?): ShareResponse? {
        if (intent == null || !intent.hasExtra("tt_error_code")) {
            return null
        }
        val code = intent.getIntExtra("tt_error_code", 0)
        return ShareResponse(code == 0, code, intent.getStringExtra("tt_error_msg"), intent.extras)
    }
}
