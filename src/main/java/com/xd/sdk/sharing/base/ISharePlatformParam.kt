/*
 * Common type for share parameters, Parcelable and tagged with their target platform.
 */
package com.xd.sdk.sharing.base

import android.os.Parcelable

interface ISharePlatformParam : Parcelable {
    /**
     * 获取当前分享参数所属平台
     */
    val platform: SharePlatformType
}
