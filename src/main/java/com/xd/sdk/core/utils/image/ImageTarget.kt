/*
 * Callback that receives a load result as an untyped object.
 */
package com.xd.sdk.core.utils.image

internal interface ImageTarget {
    fun onResult(result: Any)
}
