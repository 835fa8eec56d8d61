/*
 * Turns a JSON object into the share parameters for the platform this function is called on. Every
 * common field is read once through optStringOrNull, and the base64 image fields are decoded up
 * front. The when expression then picks the platform's builder and copies across only the fields
 * that builder accepts, so other keys are ignored. Some branches read their own extra keys
 * directly from data.
 */
package com.xd.sdk.sharing.base

import android.util.Base64
import com.xd.sdk.sharing.impl.douyin.DouYinShareParam
import com.xd.sdk.sharing.impl.facebook.FacebookShareParam
import com.xd.sdk.sharing.impl.ins.InstagramShareParam
import com.xd.sdk.sharing.impl.kwai.KuaiShouShareParam
import com.xd.sdk.sharing.impl.line.LineShareParam
import com.xd.sdk.sharing.impl.qq.QQShareParam
import com.xd.sdk.sharing.impl.sina.WeiboShareParam
import com.xd.sdk.sharing.impl.taptap.TapTapShareParam
import com.xd.sdk.sharing.impl.tiktok.TikTokShareParam
import com.xd.sdk.sharing.impl.twitter.TwitterShareParam
import com.xd.sdk.sharing.impl.wx.WeChatShareParam
import com.xd.sdk.sharing.impl.xhs.XhsShareParam
import org.json.JSONObject

fun SharePlatformType.buildShareParam(data: JSONObject): ISharePlatformParam {
    val contentText = data.optStringOrNull("contentText")
    val videoUrl = data.optStringOrNull("videoUrl")
    val imageUrl = data.optStringOrNull("imageUrl")
    // 图片为 base64 编码的字符串
    val imageData: ByteArray? = data.optStringOrNull("imageData")?.let {
        // Invalid base64 gives null instead of throwing, so a bad imageData only leaves the share
        // without raw image bytes.
        runCatching { Base64.decode(it, Base64.DEFAULT) }.getOrNull()
    }
    val title = data.optStringOrNull("title")
    val linkUrl = data.optStringOrNull("linkUrl")
    val linkTitle = data.optStringOrNull("linkTitle")
    val linkSummary = data.optStringOrNull("linkSummary")
    val linkThumbUri = data.optStringOrNull("linkThumbUri")
    // The link thumbnail follows the same decode-or-null rule as imageData.
    val linkThumbData = data.optStringOrNull("linkThumbData")
        ?.let { runCatching { Base64.decode(it, Base64.DEFAULT) }.getOrNull() }
    // scene 缺省为 0
    val scene = data.optInt("scene", 0)

    // The when is exhaustive over SharePlatformType, so a new enum constant needs a branch here
    // before the code compiles.
    return when (this) {
        // QQ takes the widest set of fields: scene, video and every link field including thumbnail
        // data.
        SharePlatformType.QQ -> QQShareParam.newBuilder()
            .setContentText(contentText)
            .setImageUrl(imageUrl)
            .setImageData(imageData)
            .setSceneType(scene)
            .setVideoUrl(videoUrl)
            .setLinkUrl(linkUrl)
            .setLinkTitle(linkTitle)
            .setLinkSummary(linkSummary)
            .setLinkThumbUri(linkThumbUri)
            .setLinkThumbData(linkThumbData)
            .build()
        // WeChat takes the same fields as QQ except the video URL.
        SharePlatformType.WeChat -> WeChatShareParam.newBuilder()
            .setContentText(contentText)
            .setImageUrl(imageUrl)
            .setImageData(imageData)
            .setSceneType(scene)
            .setLinkUrl(linkUrl)
            .setLinkTitle(linkTitle)
            .setLinkSummary(linkSummary)
            .setLinkThumbUri(linkThumbUri)
            .setLinkThumbData(linkThumbData)
            .build()
        // Weibo reads its super-group keys straight from data, and an empty string counts as
        // absent.
        SharePlatformType.Weibo -> WeiboShareParam.newBuilder()
            .setContentText(contentText)
            .setImageUrl(imageUrl)
            .setImageData(imageData)
            .setVideoUrl(videoUrl)
            .setSuperGroupName(data.optStringOrNull("superGroupName"))
            .setSuperGroupSection(data.optStringOrNull("superGroupSection"))
            .setSuperGroupExtras(data.optStringOrNull("superGroupExtras"))
            .build()
        SharePlatformType.DouYin -> DouYinShareParam.newBuilder()
            .setContentText(contentText)
            .setImageUrl(imageUrl)
            .setImageData(imageData)
            .setVideoUrl(videoUrl)
            .build()
        // XHS and TapTap are the only branches that use title.
        SharePlatformType.XHS -> XhsShareParam.newBuilder()
            .setContentText(contentText)
            .setImageUrl(imageUrl)
            .setImageData(imageData)
            .setVideoUrl(videoUrl)
            .setTitle(title)
            .build()
        // Facebook uses linkUrl and linkSummary but not linkTitle or the thumbnails.
        SharePlatformType.Facebook -> FacebookShareParam.newBuilder()
            .setContentText(contentText)
            .setImageUrl(imageUrl)
            .setImageData(imageData)
            .setVideoUrl(videoUrl)
            .setLinkUrl(linkUrl)
            .setLinkSummary(linkSummary)
            .build()
        // Twitter and Line take only text, image and link URL.
        SharePlatformType.Twitter -> TwitterShareParam.newBuilder()
            .setContentText(contentText)
            .setImageUrl(imageUrl)
            .setImageData(imageData)
            .setLinkUrl(linkUrl)
            .build()
        SharePlatformType.Line -> LineShareParam.newBuilder()
            .setContentText(contentText)
            .setImageUrl(imageUrl)
            .setImageData(imageData)
            .setLinkUrl(linkUrl)
            .build()
        // TapTap passes tapHashtagIds through as one string, while KuaiShou splits the same key.
        SharePlatformType.TapTap -> TapTapShareParam.newBuilder()
            .setTitle(title)
            .setContentText(contentText)
            .setImageUrl(imageUrl)
            .setImageData(imageData)
            .setAppId(data.optStringOrNull("tapAppId"))
            .setGroupLabelId(data.optStringOrNull("tapGroupLabelId"))
            .setHashtagIds(data.optStringOrNull("tapHashtagIds"))
            .setFailUrl(data.optStringOrNull("failUrl"))
            .build()
        // TikTok takes the same text, image and video fields as DouYin and Instagram.
        SharePlatformType.TikTok -> TikTokShareParam.newBuilder()
            .setContentText(contentText)
            .setImageUrl(imageUrl)
            .setImageData(imageData)
            .setVideoUrl(videoUrl)
            .build()
        SharePlatformType.Instagram -> InstagramShareParam.newBuilder()
            .setContentText(contentText)
            .setImageUrl(imageUrl)
            .setImageData(imageData)
            .setVideoUrl(videoUrl)
            .build()
        SharePlatformType.KuaiShou -> {
            val builder = KuaiShouShareParam.newBuilder()
                .setContentText(contentText)
                .setImageUrl(imageUrl)
                .setImageData(imageData)
                .setVideoUrl(videoUrl)
            // KuaiShou 的 tags 取自 tapHashtagIds（逗号分隔）
            data.optStringOrNull("tapHashtagIds")?.let { builder.setTags(it.split(",")) }
            // Example: tapHashtagIds "a,b" gives tags ["a", "b"], and "a,,b" keeps an empty middle
            // tag. Without the key, setTags is never called.
            builder.build()
        }
    }
}

/**
 * opt returns the raw value, so a number, a boolean, JSONObject.NULL or an empty string under the
 * key all give null.
 */
private fun JSONObject.optStringOrNull(key: String): String? = (opt(key) as? String)?.takeIf { it.isNotEmpty() }
