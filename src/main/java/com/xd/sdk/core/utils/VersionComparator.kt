/*
 * Reports whether one version string is strictly newer than another, using Version for the numeric
 * comparison. An empty receiver is never newer, an empty other is always older, and a parse
 * failure logs a warning and returns false.
 */
package com.xd.sdk.core.utils

import com.xd.sdk.core.log.XDLogger
import java.text.ParseException

internal fun String.graterThan(other: String): Boolean {
    if (this.isEmpty()) return false
    if (other.isEmpty()) return true
    return try {
        val me = Version(this)
        val ot = Version(other)
        me.compareTo(ot) > 0
    } catch (e: ParseException) {
        XDLogger.w("parse version failed, me: $this, other: $other")
        false
    }
}
