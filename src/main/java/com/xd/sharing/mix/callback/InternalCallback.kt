/*
 * Single-method callback through which a share implementation hands back its ShareResult.
 */
package com.xd.sharing.mix.callback

import com.xd.sharing.mix.base.ShareResult

fun interface InternalCallback {
    fun onShareResult(result: ShareResult)
}
