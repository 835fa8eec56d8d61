/*
 * Leaves the cutout adjustment as a no-op unless a subclass overrides it.
 */
package com.xd.sdk.core.utils

import android.view.Window

internal abstract class EdgeToEdgeBase : EdgeToEdgeImpl {
    override fun adjustLayoutInDisplayCutoutMode(window: Window) {
    }
}
