/*
 * Opens the review tab of a given app in the TapTap client, and falls back to a web page when
 * starting the client intent throws. The region flag from XDConfigManager picks one of two fixed
 * routes. Each route pairs a client deep-link base with a web fallback base. Failures are logged,
 * never thrown to the caller.
 */
package com.xd.sdk.taptap

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger

object XDTapReview {

    private data class ReviewRoute(
        val clientUri: String,
        val webFallbackUrl: String
    )

    private val CN_REVIEW_ROUTE = ReviewRoute(
        clientUri = "taptap://taptap.com",
        webFallbackUrl = "https://tap.cn/5d1NGyET"
    )

    private val GLOBAL_REVIEW_ROUTE = ReviewRoute(
        clientUri = "tapglobal://taptap.tw",
        webFallbackUrl = "https://tap.io/GNYwFaZr"
    )

    private fun buildReviewUri(appId: String, route: ReviewRoute): Uri {
        return Uri.parse(route.clientUri).buildUpon()
            .appendPath("app")
            .appendQueryParameter("tab_name", "review")
            .appendQueryParameter("app_id", appId)
            .build()
    }

    /**
     * The app id goes into a subc1 query parameter, added after any query the fallback link
     * already has.
     */
    private fun buildReviewWebUri(appId: String, route: ReviewRoute): Uri {
        return Uri.parse(route.webFallbackUrl).buildUpon()
            .appendQueryParameter("subc1", appId)
            .build()
    }

    private fun buildViewIntent(uri: Uri): Intent {
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a non-Activity context such as an
        // application context.
        return Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    private fun getReviewRoute(isCn: Boolean): ReviewRoute {
        return if (isCn) CN_REVIEW_ROUTE else GLOBAL_REVIEW_ROUTE
    }

    @JvmStatic
    fun openReview(context: Context, appId: String?) {
        // A null or empty id is logged and nothing is opened.
        if (appId.isNullOrEmpty()) {
            XDLogger.e("[TapTapReview] openReview failed, appId is null or empty")
            return
        }

        val isCn = XDConfigManager.getInstance().isRegionTypeCN()
        val route = getReviewRoute(isCn)

        // The web page is tried only when launching the client threw; a normal return from
        // startActivity counts as success.
        val clientOpened = tryOpenReviewClient(context, appId, route)
        if (clientOpened) {
            return
        }

        tryOpenReviewWebPage(context, appId, route)
    }

    private fun tryOpenReviewClient(context: Context, appId: String, route: ReviewRoute): Boolean {
        val uri = buildReviewUri(appId, route)
        return tryOpenUri(context, uri) {
            XDLogger.i("[TapTapReview] open client failed: ${it.message}")
        }
    }

    private fun tryOpenReviewWebPage(context: Context, appId: String, route: ReviewRoute): Boolean {
        val uri = buildReviewWebUri(appId, route)
        return tryOpenUri(context, uri) {
            XDLogger.e("[TapTapReview] open web fallback failed: ${it.message}")
        }
    }

    /**
     * runCatching catches any Throwable from startActivity, such as ActivityNotFoundException when
     * no installed app handles the URI, and hands it to onFailure. Returns true only if
     * startActivity returned normally.
     */
    private fun tryOpenUri(context: Context, uri: Uri, onFailure: (Throwable) -> Unit): Boolean {
        return runCatching {
            context.startActivity(buildViewIntent(uri))
            true
        }.getOrElse { throwable ->
            onFailure(throwable)
            false
        }
    }
}
