/*
 * Shares text, a link and an image through the Twitter Kit tweet composer and reports the outcome
 * to an InternalCallback. checkValid runs first: it reads the consumer key and secret from
 * XDConfigManager, rejects a share with no content, initializes Twitter and stores the callback.
 * doShare then builds a composer intent and starts it for a result, and onActivityResult maps the
 * returned result code to a ShareResult. sendResult delivers every result and clears the stored
 * callback, so a later result finds no callback to report to.
 */
package com.xd.sdk.sharing.impl.twitter

import android.app.Activity
import android.content.Intent
import android.util.Log

import com.twitter.sdk.android.core.DefaultLogger
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.tweetcomposer.TweetComposer
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.sharing.base.AbsShare
import com.xd.sdk.sharing.base.ISharePlatformParam
import com.xd.sdk.sharing.base.ShareResult
import com.xd.sdk.sharing.callback.InternalCallback
import com.xd.sdk.sharing.impl.ShareManager
import com.xd.sdk.sharing.util.ShareInternalUtility

import java.net.URI

class TwitterShareImpl : AbsShare() {
    /**
     * Set by checkValid and read by onActivityResult, which gets no callback parameter; null
     * before a share starts and after sendResult.
     */
    private var callback: InternalCallback? = null

    companion object {
        /**
         * Request code passed to startActivityForResult; onActivityResult ignores every other
         * code.
         */
        private const val TWITTER_SHARE_QUEST_CODE = 1001
    }

    /**
     * Uses the passed callback rather than the field, so checkValid failures reach the caller
     * before the field is set; the field is cleared either way.
     */
    private fun sendResult(callback: InternalCallback?, result: ShareResult) {
        callback?.onShareResult(result)
        this.callback = null
    }

    override fun checkValid(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback): Boolean {
        val consumerKey = XDConfigManager.getInstance().getXdConfig()?.twitterConfig?.consumerKey
        val consumerSecret = XDConfigManager.getInstance().getXdConfig()?.twitterConfig?.consumerSecret
        // A missing config section and a blank key are treated alike; both fail with code -1
        // before any Twitter setup.
        if (consumerKey.isNullOrEmpty() || consumerSecret.isNullOrEmpty()) {
            sendResult(callback, ShareResult.Failed(-1, "Twitter consumerKey or consumerSecret not found, check XDConfig.json file"))
            return false
        }
        // Content checks apply only to a TwitterShareParam; other param types skip them.
        if (shareParam is TwitterShareParam) {
            // The nested checks fail only when all four sources are empty: image url, cached image
            // file, link and text. For example, text alone passes.
            if (shareParam.imageUrl.isNullOrEmpty()) {
                if (ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty()) {
                    if (shareParam.getLinkUrl().isNullOrEmpty()) {
                        if (shareParam.contentText.isNullOrEmpty()) {
                            sendResult(callback, ShareResult.Failed(-1, "Twitter share param is empty"))
                            return false
                        }
                    }
                }
            }
        }
        // Runs on every successful check with the configured key pair, before doShare builds the
        // composer.
        Twitter.initialize(
            com.twitter.sdk.android.core.TwitterConfig.Builder(activity)
                .logger(DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(TwitterAuthConfig(consumerKey, consumerSecret))
                .debug(true)
                .build()
        )
        // Kept for onActivityResult, which delivers the composer's result later.
        this.callback = callback
        return true
    }

    override fun doShare(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ) {
        val twitterParam = shareParam as TwitterShareParam
        try {
            val tweetComposer = TweetComposer.Builder(activity).also { builder ->
                twitterParam.contentText
                    ?.takeIf { it.isNotEmpty() }
                    ?.run {
                        builder.text(this)
                    }
                twitterParam.getLinkUrl()
                    ?.takeIf { it.isNotEmpty() }
                    ?.run {
                        // URI.create throws on a malformed link and toURL on a relative one; both
                        // land in the catch as a -4 failure.
                        builder.url(URI.create(this).toURL())
                    }
                // imageUrl takes precedence; the cached image file from ShareManager is used only
                // when imageUrl is null or empty, and with neither no image is attached.
                if (twitterParam.imageUrl.isNullOrEmpty()) {
                    if (!ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty()) {
                        builder.image(
                            ShareInternalUtility.getMediaUri(activity, ShareManager.getInstance().internalCacheImageDataFilePath)
                        )
                    }
                } else {
                    builder.image(
                        ShareInternalUtility.getMediaUri(activity, twitterParam.imageUrl)
                    )
                }
            }.createIntent()
            // The outcome comes back later through onActivityResult under this request code.
            activity.startActivityForResult(tweetComposer, TWITTER_SHARE_QUEST_CODE)
        } catch (e: Exception) {
            XDLogger.e("TwitterShareImpl shareImpl failed, error: ${e.message}")
            sendResult(callback, ShareResult.Failed(-4, "Twitter share failed, error: ${e.message}"))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results for other request codes are ignored and the stored callback stays set.
        if (requestCode == TWITTER_SHARE_QUEST_CODE) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    sendResult(callback, ShareResult.Success())
                }
                Activity.RESULT_CANCELED -> {
                    sendResult(callback, ShareResult.Cancel)
                }
                else -> {
                    // Example: resultCode 5 gives Failed(-4) with "resultCode: 5" in the message.
                    sendResult(callback, ShareResult.Failed(-4, "Twitter share failed, resultCode: $resultCode, unknown error"))
                }
            }
        }
    }
}
