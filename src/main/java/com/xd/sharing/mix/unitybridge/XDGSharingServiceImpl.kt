/*
 * Implements the sharing bridge by turning flat bridge arguments into a platform-specific share
 * parameter and passing it to XDGSharing. share first calls generateShareParamByType, which
 * decodes the Base64 image fields and picks a builder by platform type. A null result is reported
 * as code -4, and XDGSharing is never called in that case. XDGSharing's outcomes are wrapped by
 * generateShareCallback and serialized by convert2BridgeResult into a JSON object with code and
 * message keys. The class keeps no state between calls.
 */
package com.xd.sharing.mix.unitybridge

import android.app.Activity
import android.util.Base64

import com.tds.common.bridge.BridgeCallback
import com.tds.common.bridge.utils.BridgeJsonHelper
import com.xd.sdk.sharing.XDGSharing
import com.xd.sdk.sharing.base.AbsShareParam
import com.xd.sdk.sharing.base.ISharePlatformParam
import com.xd.sdk.sharing.base.SharePlatformType
import com.xd.sdk.sharing.callback.XDGShareCallback
import com.xd.sdk.sharing.impl.douyin.DouYinShareParam
import com.xd.sdk.sharing.impl.facebook.FacebookShareParam
import com.xd.sdk.sharing.impl.line.LineShareParam
import com.xd.sdk.sharing.impl.qq.QQShareParam
import com.xd.sdk.sharing.impl.sina.WeiboShareParam
import com.xd.sdk.sharing.impl.taptap.TapTapShareParam
import com.xd.sdk.sharing.impl.twitter.TwitterShareParam
import com.xd.sdk.sharing.impl.wx.WeChatShareParam
import com.xd.sdk.sharing.impl.xhs.XhsShareParam
import com.xd.sdk.sharing.util.ShareInternalUtility

/*
 *  Description 分享服务实现
 */
class XDGSharingServiceImpl : XDGSharingService {

    /**
     * Builds the JSON payload that every bridge result uses. A null message becomes an empty
     * string, so onCancel produces code 60010 with message "", and success produces code 0 with
     * message "".
     */
    fun convert2BridgeResult(code: Int, message: String? = ""): String {
        return BridgeJsonHelper.object2JsonString(
            mapOf("code" to code, "message" to (message ?: ""))
        )
    }

    /**
     * Adapts the bridge callback to an XDGShareCallback. When the caller passed no callback, this
     * returns null, and XDGSharing.share receives null as its callback.
     */
    private fun generateShareCallback(callback: BridgeCallback?): XDGShareCallback? {
        return if (callback != null) object : XDGShareCallback {

            override fun onCancel() {
                // 60010: share canceled by user
                callback.onResult(convert2BridgeResult(60010))
            }

            // The platform's failure code and message are passed through unchanged, so the caller
            // sees the platform's own code rather than a mapped one.
            override fun onFailed(code: Int, message: String) {
                callback.onResult(convert2BridgeResult(code, message))
            }

            override fun onSuccess() {
                callback.onResult(convert2BridgeResult(0))
            }
        } else null
    }

    /**
     * Returns a builder-made parameter for a known platform type, or null for any other value.
     * Each platform reads only its own subset of the arguments and silently ignores the rest. For
     * example, scene and link thumbnails are used only by QQ and WeChat, and title only by XHS and
     * TapTap.
     */
    private fun generateShareParamByType(
        type: Int,
        scene: Int,
        contentText: String?,
        videoUrl: String?,
        imageUrl: String?,
        imageData: String?,
        title: String?,
        linkUrl: String?,
        linkTitle: String?,
        linkSummary: String?,
        linkThumbUri: String?,
        linkThumbData: String?,
        superGroupName: String?,
        superGroupSection: String?,
        superGroupExtras: String?,
        tapAppId: String?,
        tapGroupLabelId: String?,
        tapHashtagIds: String?,
        failUrl: String?
    ): ISharePlatformParam? {
        var shareParam: AbsShareParam<*, *>? = null
        // Both Base64 fields are decoded before the platform switch, even when the chosen platform
        // ignores them. Malformed input is caught and becomes null, so a bad image string drops
        // the image instead of failing the share.
        val imageDataBytes = imageData?.let {
            try {
                Base64.decode(it, Base64.DEFAULT)
            } catch (e: Exception) {
                null
            }
        }
        val imageThumbData = linkThumbData?.let {
            try {
                Base64.decode(it, Base64.DEFAULT)
            } catch (e: Exception) {
                null
            }
        }
        // Matches against each platform's numeric type. A value that matches none leaves
        // shareParam null, which share turns into the -4 unsupported result.
        when (type) {
            SharePlatformType.QQ.type -> shareParam = QQShareParam.newBuilder()
                .setContentText(contentText)
                .setImageUrl(imageUrl)
                .setImageData(imageDataBytes)
                .setSceneType(scene)
                .setVideoUrl(videoUrl)
                .setLinkUrl(linkUrl)
                .setLinkTitle(linkTitle)
                .setLinkSummary(linkSummary)
                .setLinkThumbUri(linkThumbUri)
                .setLinkThumbData(imageThumbData)
                .build()

            // Unlike QQ, WeChat is given no videoUrl.
            SharePlatformType.WeChat.type -> shareParam = WeChatShareParam.newBuilder()
                .setContentText(contentText)
                .setImageUrl(imageUrl)
                .setImageData(imageDataBytes)
                .setSceneType(scene)
                .setLinkUrl(linkUrl)
                .setLinkTitle(linkTitle)
                .setLinkSummary(linkSummary)
                .setLinkThumbUri(linkThumbUri)
                .setLinkThumbData(imageThumbData)
                .build()

            // Weibo ignores scene and every link field, but it is the only platform given the
            // super-group name, section and extras.
            SharePlatformType.Weibo.type -> shareParam = WeiboShareParam.newBuilder()
                .setContentText(contentText)
                .setImageUrl(imageUrl)
                .setImageData(imageDataBytes)
                .setVideoUrl(videoUrl)
                .setSuperGroupName(superGroupName)
                .setSuperGroupSection(superGroupSection)
                .setSuperGroupExtras(superGroupExtras)
                .build()

            SharePlatformType.DouYin.type -> shareParam = DouYinShareParam.newBuilder()
                .setContentText(contentText)
                .setImageUrl(imageUrl)
                .setImageData(imageDataBytes)
                .setVideoUrl(videoUrl)
                .build()

            SharePlatformType.XHS.type -> shareParam = XhsShareParam.newBuilder()
                .setContentText(contentText)
                .setImageUrl(imageUrl)
                .setImageData(imageDataBytes)
                .setVideoUrl(videoUrl)
                .setTitle(title)
                .build()

            SharePlatformType.Facebook.type -> shareParam = FacebookShareParam
                .newBuilder()
                .setContentText(contentText)
                .setImageUrl(imageUrl)
                .setImageData(imageDataBytes)
                .setVideoUrl(videoUrl)
                .setLinkUrl(linkUrl)
                .setLinkSummary(linkSummary)
                .build()

            SharePlatformType.Twitter.type -> shareParam = TwitterShareParam.newBuilder()
                .setContentText(contentText)
                .setImageUrl(imageUrl)
                .setImageData(imageDataBytes)
                .setLinkUrl(linkUrl)
                .build()

            SharePlatformType.Line.type -> shareParam = LineShareParam.newBuilder()
                .setContentText(contentText)
                .setImageUrl(imageUrl)
                .setImageData(imageDataBytes)
                .setLinkUrl(linkUrl)
                .build()

            // Only TapTap receives the app id, group label id, hashtag ids and failUrl; no other
            // branch reads them.
            SharePlatformType.TapTap.type -> shareParam = TapTapShareParam.newBuilder()
                .setTitle(title)
                .setContentText(contentText)
                .setImageUrl(imageUrl)
                .setImageData(imageDataBytes)
                .setAppId(tapAppId)
                .setGroupLabelId(tapGroupLabelId)
                .setHashtagIds(tapHashtagIds)
                .setFailUrl(failUrl)
                .build()
        }
        return shareParam
    }

    /**
     * An unknown type gives a null platform and returns false without calling XDGSharing, so a
     * caller cannot tell an unsupported type from an app that is not installed.
     */
    override fun isAppInstalled(activity: Activity, type: Int): Boolean {
        val sharePlatform = ShareInternalUtility.getSharePlatformByType(type)
        return if (sharePlatform != null) XDGSharing.isAppInstalled(
            activity,
            sharePlatform
        ) else false
    }

    override fun share(
        activity: Activity,
        type: Int,
        scene: Int,
        contentText: String?,
        videoUrl: String?,
        imageUrl: String?,
        imageData: String?,
        title: String?,
        linkUrl: String?,
        linkTitle: String?,
        linkSummary: String?,
        linkThumbUri: String?,
        linkThumbData: String?,
        superGroupName: String?,
        superGroupSection: String?,
        superGroupExtras: String?,
        tapAppId: String?,
        tapGroupLabelId: String?,
        tapHashtagIds: String?,
        failUrl: String?,
        callback: BridgeCallback?
    ) {
        val param = generateShareParamByType(
            type = type,
            scene = scene,
            contentText = contentText,
            videoUrl = videoUrl,
            imageUrl = imageUrl,
            imageData = imageData,
            title = title,
            linkUrl = linkUrl,
            linkTitle = linkTitle,
            linkSummary = linkSummary,
            linkThumbUri = linkThumbUri,
            linkThumbData = linkThumbData,
            superGroupName = superGroupName,
            superGroupSection = superGroupSection,
            superGroupExtras = superGroupExtras,
            tapAppId = tapAppId,
            tapGroupLabelId = tapGroupLabelId,
            tapHashtagIds = tapHashtagIds,
            failUrl = failUrl
        )
        // With a parameter built, the outcome arrives later through the wrapped callback.
        // Otherwise a result is sent at once: a type matching no platform, such as 99, yields code
        // -4 and the message "unsupported share type: 99". With a null callback, that failure is
        // not reported at all.
        if (param != null) {
            XDGSharing.share(activity, param, generateShareCallback(callback))
        } else {
            callback?.onResult(
                convert2BridgeResult(
                    code = -4,
                    message = "unsupported share type: $type"
                )
            )
        }
    }
}
