/*
 * A lambda that builds, on each call, a map from TapTap permission keys to their display text.
 */
package com.xd.intl.account.utils

internal val TapOneKeySignInHelperPermissionConfig = {
    mapOf(
        "public_profile" to "获得您的 TapTap 头像、昵称",
        "phone" to "获得您的 TapTap 手机号",
        "user_friends" to "获得您的 TapTap 好友关系"
    )
}
