/*
 * Contract for styling a window's status and navigation bars from SystemBarStyle values, and for
 * adjusting its display cutout mode.
 */
package com.xd.intl.common.utils

import android.view.View
import android.view.Window

internal interface EdgeToEdgeImpl {

    fun setUp(
        statusBarStyle: SystemBarStyle,
        navigationBarStyle: SystemBarStyle,
        window: Window,
        view: View,
        statusBarIsDark: Boolean,
        navigationBarIsDark: Boolean
    )

    fun adjustLayoutInDisplayCutoutMode(window: Window)

}
