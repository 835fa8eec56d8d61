/*
 * Reports whether this version string is strictly newer than other: an empty receiver gives false,
 * an empty other gives true, and a parse failure is logged and gives false.
 */
package com.xd.intl.common.utils

import java.text.ParseException

fun String.graterThan(other: String): Boolean {
  if (this.isEmpty()) return false
  if (other.isEmpty()) return true
  try {
    val me = Version(this)
    val o = Version(other)
    if (me > o) {
      return true
    }
  } catch (pe: ParseException) {
    XDLogger.w("parse version failed, me: $this, other: $other")
  }
  return false
}
