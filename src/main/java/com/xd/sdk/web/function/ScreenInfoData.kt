/*
 * Immutable holder for an orientation value and four integer edges named left, top, right and
 * bottom.
 */
package com.xd.sdk.web.function

data class ScreenInfoData(
    val orientation: Int,
    val left: Int,
    val top: Int,
    val right: Int,
    val bottom: Int,
)
