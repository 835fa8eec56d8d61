package com.xd.intl.account.v2.base

import android.app.Activity
import io.reactivex.Single

/**
 * 一次性秘密任务接口
 */
interface OtpTask<out T> {

    /**
     * 交互并获取OTP字符串
     */
    fun process(activity: Activity): Single<T>
}
