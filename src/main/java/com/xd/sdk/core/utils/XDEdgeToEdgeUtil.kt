/*
 * Turns on edge-to-edge drawing for a window, with separate styles for the status and navigation
 * bars. Each bar's dark-mode flag is read from the decor view's resources. The API-specific
 * implementation is chosen from the SDK level on the first call and cached in _impl, and every
 * later call reuses it. setUp always runs before the display-cutout adjustment.
 */
package com.xd.sdk.core.utils

import android.graphics.Color
import android.os.Build
import android.view.Window

/**
 * EdgeToEdge 工具类
 */
object XDEdgeToEdgeUtil {
    /**
     * Default navigation-bar scrims for light and dark mode; the status bar defaults to
     * transparent in both modes.
     */
    private val DefaultLightScrim = Color.argb(0xe6, 0xFF, 0xFF, 0xFF)
    private val DefaultDarkScrim = Color.argb(0x80, 0x1b, 0x1b, 0x1b)
    private var _impl: EdgeToEdgeImpl? = null

    /**
     * 为窗口启用边到边显示，内容将布满整个屏幕。
     * 内容应通过向根视图添加填充或使用 [androidx.core.view.WindowCompat.setDecorFitsSystemWindows] 来正确处理插边。
     *
     * @param statusBarStyle 要应用于状态栏的 [SystemBarStyle]。
     * @param navigationBarStyle 要应用于导航栏的 [SystemBarStyle]。
     */
    @JvmOverloads
    fun enableEdgeToEdge(
        window: Window,
        statusBarStyle: SystemBarStyle = SystemBarStyle.auto(
            Color.TRANSPARENT,
            Color.TRANSPARENT,
        ),
        navigationBarStyle: SystemBarStyle = SystemBarStyle.auto(
            DefaultLightScrim,
            DefaultDarkScrim,
        ),
    ) {

        val decorView = window.decorView
        val statusBarIsDark =
            statusBarStyle.detectDarkMode(decorView.resources)
        val navigationBarIsDark =
            navigationBarStyle.detectDarkMode(decorView.resources)
        // The first call picks the highest matching SDK tier, such as EdgeToEdgeApi30 on SDK 33,
        // and later calls skip this selection.
        val impl = _impl ?: when {
            Build.VERSION.SDK_INT >= 35 -> EdgeToEdgeApi35()
            Build.VERSION.SDK_INT >= 30 -> EdgeToEdgeApi30()
            Build.VERSION.SDK_INT >= 29 -> EdgeToEdgeApi29()
            Build.VERSION.SDK_INT >= 28 -> EdgeToEdgeApi28()
            Build.VERSION.SDK_INT >= 26 -> EdgeToEdgeApi26()
            else -> EdgeToEdgeApi23()
        }.also {
            _impl = it
        }
        impl.setUp(
            statusBarStyle = statusBarStyle,
            navigationBarStyle = navigationBarStyle,
            window = window,
            view = decorView,
            statusBarIsDark = statusBarIsDark,
            navigationBarIsDark = navigationBarIsDark
        )
        // Runs after setUp on every call, with the same window.
        impl.adjustLayoutInDisplayCutoutMode(window)
    }
}
