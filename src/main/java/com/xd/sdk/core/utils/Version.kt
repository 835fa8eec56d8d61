/*
 * Parses a dotted version string of one to three integer parts into major, minor and patch, and
 * orders versions by comparing those numbers in turn. Missing parts count as zero, and any
 * malformed input throws ParseException from the constructor.
 */
package com.xd.sdk.core.utils

import java.text.ParseException

internal class Version(version: String?) : Comparable<Version> {

    private val major: Int
    private val minor: Int
    private val patch: Int

    init {
        val split = version?.split(".")

        if (split == null || split.isEmpty() || split.size > 3)
            throw ParseException("Ill formed OSGi version", 0)

        try {
            major = split[0].toInt()
        } catch (e: NumberFormatException) {
            throw ParseException("Major part of an OSGi version should be an integer", 0)
        }

        try {
            // Missing parts default to 0, so "1.2" parses as 1.2.0, while an empty part, as in
            // "1.", fails to parse.
            minor = if (split.size >= 2) split[1].toInt() else 0
        } catch (e: NumberFormatException) {
            throw ParseException("Minor part of an OSGi version should be an integer", 0)
        }

        try {
            patch = if (split.size == 3) split[2].toInt() else 0
        } catch (e: NumberFormatException) {
            throw ParseException("Patch part of an OSGi version should be an integer", 0)
        }
    }

    override fun compareTo(other: Version): Int {
        return compare(other)
    }

    /**
     * Numeric, part by part: "1.10" vs "1.9" gives a minor difference of 10 - 9 = 1, so 1.10 sorts
     * after 1.9 even though a plain string comparison would say otherwise.
     */
    private fun compare(version: Version): Int {
        val majorDiff = major - version.major
        if (majorDiff != 0) return majorDiff
        val minorDiff = minor - version.minor
        if (minorDiff != 0) return minorDiff
        return patch - version.patch
    }
}
