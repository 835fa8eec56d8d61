/*
 * Normalizes a hex color string to a leading '#' followed by six or eight digits. Short forms are
 * expanded, and a trailing alpha digit is moved to the front.
 */
package com.xd.intl.web.kit

internal object ColorUtil {
    /**
     * 颜色值统一为Rgba的格式  #ARGB
     */
    fun colorString2RgbaFormat(input: String): String {
        var backgroundColor = input
        // A missing '#' is added first so the length cases below count it; for example, 'fff'
        // becomes '#fff' with length 4.
        if (!backgroundColor.startsWith("#")) {
            backgroundColor = "#$backgroundColor"
        }
        when (backgroundColor.length) {
            // The three-digit short form doubles each digit: '#abc' gives '#aabbcc'.
            4 -> {
                val r = backgroundColor.substring(1, 2)
                val g = backgroundColor.substring(2, 3)
                val b = backgroundColor.substring(3, 4)
                return "#" + r + r + g + g + b + b
            }

            // The four-digit short form is read as RGBA and reordered with alpha first: '#1234'
            // gives '#44112233'.
            5 -> {
                val r = backgroundColor.substring(1, 2)
                val g = backgroundColor.substring(2, 3)
                val b = backgroundColor.substring(3, 4)
                val a = backgroundColor.substring(4, 5)
                return "#" + a + a + r + r + g + g + b + b
            }

            7 -> {
                return backgroundColor
            }

            // Eight digits are split as AARRGGBB and rejoined in the same order, so the result
            // equals the input.
            9 -> {
                val a = backgroundColor.substring(1, 3)
                val r = backgroundColor.substring(3, 5)
                val g = backgroundColor.substring(5, 7)
                val b = backgroundColor.substring(7, 9)
                return "#" + a + r + g + b
            }

            else -> {
                // Any other length is rejected, including an empty input, which has become just
                // '#'. No branch checks that the characters are hex digits.
                throw IllegalArgumentException("Unknown color")
            }
        }
    }
}
