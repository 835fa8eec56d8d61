/*
 * Contract for a third-party sign-in that yields a UnionToken through a Single and accepts
 * forwarded activity results.
 */
package com.xd.sdk.account.v2.base

import android.app.Fragment
import android.content.Intent

import com.xd.sdk.account.v2.domain.model.UnionToken

import io.reactivex.Single

interface AuthTask {
    fun authorize(fragment: Fragment): Single<UnionToken>
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
