/*
 * Share target platforms, each with a fixed integer type code from 0 to 11.
 */
package com.xd.sdk.sharing.base

enum class SharePlatformType(val type: Int) {
    QQ(0),
    WeChat(1),
    Weibo(2),
    DouYin(3),
    XHS(4),
    Facebook(5),
    Twitter(6),
    Line(7),
    TapTap(8),
    TikTok(9),
    Instagram(10),
    KuaiShou(11)
}
