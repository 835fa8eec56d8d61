package com.xd.sharing.mix.base

import android.os.Parcelable

/**
 * 分享参数的抽象接口
 */
interface ISharePlatformParam : Parcelable {
    // 获取目标分享平台
    fun getPlatform(): SharePlatformType
}
