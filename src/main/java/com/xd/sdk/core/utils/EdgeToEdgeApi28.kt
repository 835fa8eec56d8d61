/*
 * Builds on the API 26 setup and lets the window lay out into short-edge display cutouts.
 */
package com.xd.sdk.core.utils

import android.view.Window
import android.view.WindowManager

internal open class EdgeToEdgeApi28 : EdgeToEdgeApi26() {

    override fun adjustLayoutInDisplayCutoutMode(window: Window) {
        window.attributes.layoutInDisplayCutoutMode =
            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
    }
}
