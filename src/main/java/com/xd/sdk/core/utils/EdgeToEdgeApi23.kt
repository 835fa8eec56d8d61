/*
 * Edge-to-edge setup for the API 23 tier. It lets content draw behind the bars and colours the
 * status bar from its style. Only the status bar's icon appearance follows the darkness flag.
 */
package com.xd.sdk.core.utils

import android.view.View
import android.view.Window
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat

internal class EdgeToEdgeApi23 : EdgeToEdgeBase() {
    override fun setUp(
        statusBarStyle: SystemBarStyle,
        navigationBarStyle: SystemBarStyle,
        window: Window,
        view: View,
        statusBarIsDark: Boolean,
        navigationBarIsDark: Boolean
    ) {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = statusBarStyle.getScrim(statusBarIsDark)
        // The navigation bar always gets the dark scrim here, whatever navigationBarIsDark says.
        window.navigationBarColor = navigationBarStyle.getDarkScrim()
        WindowInsetsControllerCompat(window, view).isAppearanceLightStatusBars = !statusBarIsDark
    }
}
