/*
 * A full-screen dialog base that hides the system bars and pads two subclass-supplied views, the
 * title bar and the content container, by the system-bar and display-cutout insets. onViewCreated
 * calls fitsWindowStyle, which registers an inset listener on each view. On every inset pass the
 * listener first snapshots that view's own padding once, then sets padding to inset plus snapshot.
 * Because of this, repeated passes never stack insets. For example, an original top padding of 8
 * with a top inset of 24 gives 32, and a later pass with inset 0 restores 8.
 */
package com.xd.sdk.core.ui

import android.os.Bundle
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

abstract class XDFullscreenDialogFragment : BaseDialogFragment() {

    /**
     * Original title-bar padding as left, top, right, bottom; -1 in slot 0 means it has not been
     * captured yet.
     */
    private val titleBarOriginPaddingArray by lazy {
        IntArray(4) { -1 }
    }

    private val contentContainerPaddingArray by lazy {
        IntArray(4) { -1 }
    }

    /**
     * Captures the container's own padding once, on the first inset pass; later passes skip the
     * capture because slot 0 is no longer -1.
     */
    private fun calculateContentContainerHeight() {
        if (contentContainerPaddingArray[0] == -1) {
            contentContainerView?.let {
                contentContainerPaddingArray[0] = it.paddingLeft
                contentContainerPaddingArray[1] = it.paddingTop
                contentContainerPaddingArray[2] = it.paddingRight
                contentContainerPaddingArray[3] = it.paddingBottom

            }
        }
    }

    private fun calculateTitleBarHeight() {
        if (titleBarOriginPaddingArray[0] == -1) {
            titleBarContainerView?.let {
                titleBarOriginPaddingArray[0] = it.paddingLeft
                titleBarOriginPaddingArray[1] = it.paddingTop
                titleBarOriginPaddingArray[2] = it.paddingRight
                titleBarOriginPaddingArray[3] = it.paddingBottom

            }
        }
    }

    private fun fitsWindowStyle() {
        dialog?.window?.let { window ->
            WindowCompat.getInsetsController(window, window.decorView)?.let {
                it.hide(WindowInsetsCompat.Type.systemBars())
            }
        }
        // The title bar takes the top inset; the content only the side insets.
        titleBarContainerView?.let {
            ViewCompat.setOnApplyWindowInsetsListener(it) { _, insets: WindowInsetsCompat ->
                calculateTitleBarHeight()
                insets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()).let {
                    // Bottom is 0, so the title bar absorbs the left, top and right insets only.
                    setTitleBarPadding(it.left, it.top, it.right, 0)
                }
                insets
            }
        }
        contentContainerView?.let {
            ViewCompat.setOnApplyWindowInsetsListener(it) { _, insets: WindowInsetsCompat ->
                calculateContentContainerHeight()
                insets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()).let {
                    setContentPadding(it.left, 0, it.right, 0)
                }
                insets
            }
        }
    }

    private fun setContentPadding(left: Int, top: Int, right: Int, bottom: Int) {
        contentContainerView?.let {
            it.setPadding(
                left + contentContainerPaddingArray[0],
                top + contentContainerPaddingArray[1],
                right + contentContainerPaddingArray[2],
                bottom + contentContainerPaddingArray[3]
            )
        }
    }

    private fun setTitleBarPadding(left: Int, top: Int, right: Int, bottom: Int) {
        titleBarContainerView?.let {
            it.setPadding(
                left + titleBarOriginPaddingArray[0],
                top + titleBarOriginPaddingArray[1],
                right + titleBarOriginPaddingArray[2],
                bottom + titleBarOriginPaddingArray[3]
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fitsWindowStyle()
    }

    /**
     * Ignores the requested size and always passes -1 for both dimensions.
     */
    override fun setupDialogSize(width: Int, height: Int) {
        super.setupDialogSize(-1, -1)
    }

    /**
     * Subclasses supply these views; if one is null, its listener and padding steps are skipped.
     */
    abstract val titleBarContainerView: View?

    abstract val contentContainerView: View?
}
