/*
 * Runs one step on an Activity and emits a single T.
 */
package com.xd.sdk.account.v2.base

import android.app.Activity

import io.reactivex.Single

interface OtpTask<T> {
    fun process(activity: Activity): Single<T>
}
