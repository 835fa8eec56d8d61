/*
 * Converts CSS-style hex colour strings, which put alpha last, into Android's #AARRGGBB or #RRGGBB
 * order. A missing leading # is added first, then the string length picks the rule. Short forms
 * have each digit doubled. Characters are counted but never checked to be hex digits.
 */
package com.xd.sdk.web.kit

object ColorUtil {
    /**
     * For example, "abc" becomes "#abc" and returns "#aabbcc". Any length other than 4, 5, 7 or 9
     * after adding the # throws, so "12345" (length 6 with #) fails.
     */
    fun colorString2ARGBFormat(color: String): String {
        // 处理没有#开头的颜色值
        var colorValue = color
        if (!colorValue.startsWith("#")) {
            colorValue = "#$colorValue"
        }

        // 处理不同长度的颜色值
        return when {
            // #RGB（例如 #F00）-> #RRGGBB（#FF0000）
            colorValue.length == 4 -> {
                val r = colorValue[1]
                val g = colorValue[2]
                val b = colorValue[3]
                "#" + r + r + g + g + b + b
            }

            // #RGBA（例如 #F008）-> #AARRGGBB（#88FF0000）
            colorValue.length == 5 -> {
                val r = colorValue[1]
                val g = colorValue[2]
                val b = colorValue[3]
                val a = colorValue[4]
                "#" + a + a + r + r + g + g + b + b
            }

            // #RRGGBB（例如 #FF0000）-> 保持不变
            colorValue.length == 7 -> {
                colorValue
            }

            // #RRGGBBAA（例如 #FF000080）-> #AARRGGBB（#80FF0000）
            colorValue.length == 9 -> {
                // For example, #11223344 gives red 11, green 22, blue 33 and alpha 44, and is
                // returned as #44112233.
                val red = colorValue.substring(1, 3)
                val green = colorValue.substring(3, 5)
                val blue = colorValue.substring(5, 7)
                val alpha = colorValue.substring(7, 9)
                "#$alpha$red$green$blue"
            }

            else -> throw IllegalArgumentException("Unknown color")
        }
    }
}
