/*
 * Parses a dotted string of one to three integer parts into major, minor and patch, filling absent
 * parts with 0, and orders versions by comparing those parts in turn. Malformed input makes the
 * constructor throw ParseException at offset 0.
 */
package com.xd.intl.common.utils

import java.text.ParseException

class Version(versionStr: String?) : Comparable<Version> {
  private val major: Int
  private val minor: Int
  private val patch: Int

  override fun compareTo(other: Version): Int {
    return compare(other)
  }

  init {
    val components = versionStr?.split(".")
    if (components == null || components.isEmpty() || components.size > 3) {
      throw ParseException("Ill formed OSGi version", 0)
    }
    try {
      major = components[0].toInt()
    } catch (e: NumberFormatException) {
      throw ParseException("Major part of an OSGi version should be an integer", 0)
    }
    try {
      minor = if (components.size >= 2) components[1].toInt() else 0
    } catch (e: NumberFormatException) {
      throw ParseException("Minor part of an OSGi version should be an integer", 0)
    }
    try {
      patch = if (components.size == 3) components[2].toInt() else 0
    } catch (e: NumberFormatException) {
      throw ParseException("Patch part of an OSGi version should be an integer", 0)
    }
  }

  private fun compare(other: Version): Int {
    // Example: "1.2.3" against "1.3" has equal majors, then returns the minor difference 2 - 3 =
    // -1.
    var diff = major - other.major
    if (diff != 0) {
      return diff
    }
    diff = minor - other.minor
    if (diff != 0) {
      return diff
    }
    return patch - other.patch
  }
}
