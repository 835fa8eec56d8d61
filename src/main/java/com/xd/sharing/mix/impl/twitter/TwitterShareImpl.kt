/*
 * Shares to Twitter with the TweetComposer. checkValid needs a consumer key and secret from
 * XDConfigManager, plus at least one of image URL, cached image, link or text. If these are
 * present, it initializes Twitter and stores the callback. doShare then builds the composer intent
 * and starts it for result, and onActivityResult turns the returned result code into a
 * ShareResult. The stored callback is the state shared between these calls. sendResult clears it
 * after each report, so a later result finds null and reports nothing.
 */
package com.xd.sharing.mix.impl.twitter

import android.app.Activity
import android.content.Intent
import android.util.Log

import com.twitter.sdk.android.core.DefaultLogger
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterConfig
import com.twitter.sdk.android.tweetcomposer.TweetComposer
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.sharing.mix.base.AbsShare
import com.xd.sharing.mix.base.ISharePlatformParam
import com.xd.sharing.mix.base.ShareResult
import com.xd.sharing.mix.callback.InternalCallback
import com.xd.sharing.mix.impl.ShareManager
import com.xd.sharing.mix.util.ShareInternalUtility

import java.net.URI

internal class TwitterShareImpl : AbsShare() {
    companion object {
        /**
         * This request code matches the composer activity's result in onActivityResult.
         */
        private const val TWITTER_SHARE_QUEST_CODE = 0x03E9
    }

    /**
     * Set in checkValid and read in onActivityResult; it is null when no share is pending.
     */
    private var callback: InternalCallback? = null

    private fun sendResult(callback: InternalCallback?, result: ShareResult) {
        callback?.onShareResult(result)
        // After clearing, any later result goes nowhere until checkValid stores a new callback.
        this.callback = null
    }

    override fun doShare(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback) {
        // Throws ClassCastException if shareParam is not a TwitterShareParam.
        val realShareParam = shareParam as TwitterShareParam
        try {
            val builder = TweetComposer.Builder(activity)
            // Empty text and an empty link are skipped rather than passed to the builder.
            realShareParam.contentText?.takeIf { it.isNotEmpty() }?.let {
                builder.text(it)
            }
            realShareParam.linkUrl?.takeIf { it.isNotEmpty() }?.let {
                // Both URI.create and toURL throw on a malformed or relative link; the catch below
                // reports that as Failed(-4).
                builder.url(URI.create(it).toURL())
            }

            when {
                // The == false test holds only for a non-null, non-empty string. As in the TapTap
                // share, imageUrl takes precedence over the cached file path, and neither branch
                // runs when both are empty.
                realShareParam.imageUrl?.isEmpty() == false -> {
                    builder.image(ShareInternalUtility.getMediaUri(activity, realShareParam.imageUrl))
                }
                ShareManager.instance.internalCacheImageDataFilePath?.isEmpty() == false -> {
                    builder.image(ShareInternalUtility.getMediaUri(activity, ShareManager.instance.internalCacheImageDataFilePath))
                }
            }

            val intent = builder.createIntent()
            // The outcome arrives later in onActivityResult with this request code; doShare itself
            // reports only failures.
            activity.startActivityForResult(intent, TWITTER_SHARE_QUEST_CODE)

        } catch (e: Exception) {
            // Any exception from building the intent or starting the activity ends up here.
            XDLogger.e("TwitterShareImpl shareImpl failed, error: ${e.message}")
            sendResult(callback, ShareResult.Failed(-4, "Twitter share failed, error: ${e.message}"))
        }
    }

    override fun checkValid(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback): Boolean {
        // A missing config or a missing twitterConfig section yields a null key or secret, which
        // fails the check below.
        val twitterConfig = XDConfigManager.getInstance().getXdConfig()?.twitterConfig
        val consumerKey = twitterConfig?.consumerKey
        val consumerSecret = XDConfigManager.getInstance().getXdConfig()?.twitterConfig?.consumerSecret
        if (consumerKey.isNullOrEmpty() || consumerSecret.isNullOrEmpty()) {
            sendResult(callback, ShareResult.Failed(-1, "Twitter consumerKey or consumerSecret not found, check XDConfig.json file"))
            return false
        }

        // Parameters of other types skip this content check but still reach the initialization
        // below.
        if (shareParam is TwitterShareParam) {
            if (shareParam.imageUrl.isNullOrEmpty()
                    && ShareManager.instance.internalCacheImageDataFilePath.isNullOrEmpty()
                    && shareParam.linkUrl.isNullOrEmpty()
                    && shareParam.contentText.isNullOrEmpty()) {
                sendResult(callback, ShareResult.Failed(-1, "Twitter share param is empty"))
                return false
            }
        }

        // Twitter is initialized on every successful check; consumerKey and consumerSecret are
        // known to be non-empty at this point.
        val config = TwitterConfig.Builder(activity)
                .logger(DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(TwitterAuthConfig(consumerKey, consumerSecret))
                .debug(true)
                .build()
        Twitter.initialize(config)

        // A rejected check leaves the callback null, because sendResult clears it.
        this.callback = callback
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results for other request codes are ignored. RESULT_OK maps to Success, RESULT_CANCELED
        // maps to Cancel, and any other code maps to Failed(-4) carrying that code.
        if (requestCode == TWITTER_SHARE_QUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                sendResult(callback, ShareResult.Success())
            } else if (resultCode == Activity.RESULT_CANCELED) {
                sendResult(callback, ShareResult.Cancel)
            } else {
                sendResult(callback, ShareResult.Failed(-4, "Twitter share failed, resultCode: $resultCode, unknown error"))
            }
        }
    }
}
