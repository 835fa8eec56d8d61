/*
 * Holds a light and a dark scrim colour, the night mode the style was made for, and a function
 * that decides from Resources whether dark mode is on. The only factory, auto, sets
 * MODE_NIGHT_AUTO and tests the night bits of the configuration's uiMode.
 */
package com.xd.sdk.core.utils

import android.app.UiModeManager
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color

/**
 * 系统栏样式：浅色/深色两种遮罩色，以及判断当前是否深色模式的方法
 */
class SystemBarStyle private constructor(
    private val lightScrim: Int,
    private val darkScrim: Int,
    val nightMode: Int,
    val detectDarkMode: (Resources) -> Boolean
) {

    companion object {
        /**
         * 跟随系统的深色模式自动切换
         */
        @JvmStatic
        fun auto(lightScrim: Int, darkScrim: Int): SystemBarStyle =
            SystemBarStyle(lightScrim, darkScrim, UiModeManager.MODE_NIGHT_AUTO) { resources ->
                (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
                    Configuration.UI_MODE_NIGHT_YES
            }
    }

    fun getScrim(isDark: Boolean): Int = if (isDark) darkScrim else lightScrim

    fun getDarkScrim(): Int = darkScrim

    /**
     * 自动模式下交给系统保证对比度，返回透明色
     */
    fun getScrimWithEnforcedContrast(isDark: Boolean): Int = when {
        // Under auto, both isDark true and false give Color.TRANSPARENT; only another night mode
        // would reach the scrim branches.
        nightMode == UiModeManager.MODE_NIGHT_AUTO -> Color.TRANSPARENT
        isDark -> darkScrim
        else -> lightScrim
    }
}
