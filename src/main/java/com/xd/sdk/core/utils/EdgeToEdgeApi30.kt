/*
 * Overrides the inherited cutout handling so the window always lays out into display cutouts, on
 * every edge.
 */
package com.xd.sdk.core.utils

import android.view.Window
import android.view.WindowManager

internal open class EdgeToEdgeApi30 : EdgeToEdgeApi29() {

    override fun adjustLayoutInDisplayCutoutMode(window: Window) {
        window.attributes.layoutInDisplayCutoutMode =
            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
    }
}
