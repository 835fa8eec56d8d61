/*
 * Makes a dialog fragment fill the screen, hide the system bars, and pad the title bar and content
 * views that subclasses supply so they stay clear of bars and display cutouts. After the view is
 * created, fitsWindowStyle hides the bars and installs an inset listener on each view. Each
 * listener records that view's own padding once, then sets its padding to the recorded value plus
 * the current insets. The title bar takes the left, top and right insets. The content takes only
 * the left and right insets.
 */
package com.xd.intl.common.base

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

abstract class XDFullscreenDialogFragment: BaseDialogFragment() {
    
    /**
     * Holds the title bar's left, top, right and bottom padding from before any insets were added;
     * -1 in slot 0 means nothing has been recorded yet.
     */
    private val titleBarOriginPaddingArray: IntArray by lazy { 
        IntArray(4) { -1 }
    }
    
    private val contentContainerPaddingArray: IntArray by lazy {
        IntArray(4) { -1 }
    }

    abstract fun getTitleBarContainerView(): View?

    abstract fun getContentContainerView(): View?

    override fun setupDialogSize(width: Int, height: Int) {
        // Ignores the requested width and height and always asks for MATCH_PARENT in both
        // dimensions.
        super.setupDialogSize(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after super so the dialog window and the subclass views exist before the insets are
        // set up.
        fitsWindowStyle()
    }

    private fun calculateTitleBarHeight() {
        // Recording only once stops later inset passes from stacking on padding that insets
        // already enlarged: an original top of 8 with an inset of 24 gives 32 on every pass, not
        // 56 on the second.
        if (titleBarOriginPaddingArray[0] == -1) {
            getTitleBarContainerView()?.let { containerView ->
                titleBarOriginPaddingArray[0] = containerView.paddingLeft
                titleBarOriginPaddingArray[1] = containerView.paddingTop
                titleBarOriginPaddingArray[2] = containerView.paddingRight
                titleBarOriginPaddingArray[3] = containerView.paddingBottom
            }
        }
    }

    private fun calculateContentContainerHeight() {
        if (contentContainerPaddingArray[0] == -1) {
            getContentContainerView()?.let { containerView -> 
                contentContainerPaddingArray[0] = containerView.paddingLeft
                contentContainerPaddingArray[1] = containerView.paddingTop
                contentContainerPaddingArray[2] = containerView.paddingRight
                contentContainerPaddingArray[3] = containerView.paddingBottom
            }
        }
    }

    private fun fitsWindowStyle() {
        // hide the system bars so the dialog window renders fullscreen
        dialog?.window?.let { window -> 
            WindowCompat.getInsetsController(window, window.decorView)?.apply {
                hide(WindowInsetsCompat.Type.systemBars())
            }
        }

        // keep the containers clear of system bars and display cutouts by padding them
        getTitleBarContainerView()?.let { view ->
            ViewCompat.setOnApplyWindowInsetsListener(view) { _, insets ->
                calculateTitleBarHeight()
                val windowInsets =
                    insets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())
                // The bottom inset is passed as zero, so the title bar is pushed in only from the
                // top and the sides.
                setTitleBarPadding(windowInsets.left, windowInsets.top, windowInsets.right, 0)
                // Insets are returned unchanged rather than consumed, so dispatch carries on with
                // them.
                insets
            }
        }

        getContentContainerView()?.let { view ->
            ViewCompat.setOnApplyWindowInsetsListener(view) { _, insets ->
                calculateContentContainerHeight()
                val windowInsets =
                    insets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())
                // Top and bottom are zero, so the content is padded only sideways and the title
                // bar handles the top edge.
                setContentPadding(windowInsets.left, 0, windowInsets.right, 0)
                insets
            }
        }
        
    }

    private fun setContentPadding(left: Int, top: Int, right: Int, bottom: Int) {
        getContentContainerView()?.apply {
            setPadding(
                left + contentContainerPaddingArray[0],
                top + contentContainerPaddingArray[1],
                right + contentContainerPaddingArray[2],
                bottom + contentContainerPaddingArray[3]
            )
        }
    }

    private fun setTitleBarPadding(left: Int, top: Int, right: Int, bottom: Int) {
        getTitleBarContainerView()?.apply {
            setPadding(
                left + titleBarOriginPaddingArray[0],
                top + titleBarOriginPaddingArray[1],
                right + titleBarOriginPaddingArray[2],
                bottom + titleBarOriginPaddingArray[3],
            )
        }
    }
}
