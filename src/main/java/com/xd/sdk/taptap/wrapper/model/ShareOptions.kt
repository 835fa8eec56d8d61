package com.xd.sdk.taptap.wrapper.model

import android.net.Uri

/**
 * Every field is optional and defaults to null, so callers set only the fields they need.
 */
data class ShareOptions(
    // 帖子标题
    val title: String? = null,

    // 帖子内容
    val contents: String? = null,

    // 帖子话题 Id
    val hashtagIds: String? = null,

    // 绑定的游戏 id
    val appId: String? = null,

    // 游戏专区标签 id
    val groupLabelId: String? = null,

    // 图片链接列表
    val footerImageUrls: ArrayList<Uri>? = null,

    // 失败跳转链接
    val failUrl: String? = null
)
