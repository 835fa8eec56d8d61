/*
 * A single-method callback that takes a ShareResult; as a fun interface it can be given as a
 * Kotlin lambda.
 */
package com.xd.sdk.sharing.callback

import com.xd.sdk.sharing.base.ShareResult

fun interface InternalCallback {
    fun onShareResult(result: ShareResult)
}
