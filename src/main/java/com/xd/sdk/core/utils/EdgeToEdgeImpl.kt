/*
 * Contract for each API-tier edge-to-edge strategy: one call applies bar colours and appearance,
 * and a separate call sets the window's cutout layout mode.
 */
package com.xd.sdk.core.utils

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
