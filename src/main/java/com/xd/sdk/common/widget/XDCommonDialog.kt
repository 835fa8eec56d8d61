/*
 * A dialog fragment with a title, body text, a close icon and up to two buttons, sized to fit the
 * screen orientation. newInstance puts the texts in the arguments Bundle and keeps the click
 * lambdas in plain fields. initView reads the texts back, fills and wires the views, then sizes
 * the content container. onConfigurationChanged sizes the container again after a rotation.
 */
package com.xd.sdk.common.widget

import android.content.res.Configuration
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.xd.sdk.common.R
import com.xd.sdk.core.ui.BaseDialogFragment
import com.xd.sdk.core.utils.UIUtils

class XDCommonDialog : BaseDialogFragment() {

    companion object {
        const val TAG = "XDCommonDialog"
        private const val DIALOG_EXTRAS_TITLE = "dialog_extras_title"
        private const val DIALOG_EXTRAS_CONTENT = "dialog_extras_content"
        private const val DIALOG_EXTRA_CONTENT_HTML_FORMAT = "dialog_extra_content_html_format"
        private const val DIALOG_EXTRAS_LEFT_BUTTON_TEXT = "dialog_extras_left_button_text"
        private const val DIALOG_EXTRAS_RIGHT_BUTTON_TEXT = "dialog_extras_right_button_text"

        /**
         * An empty button text hides that button. The right lambda's Boolean result decides
         * whether the dialog stays open. The close and left lambdas return nothing, and the dialog
         * always closes after them.
         */
        @JvmStatic
        fun newInstance(
            title: String,
            content: CharSequence,
            contentHtmlFormat: Boolean = false,
            leftButtonText: String = "",
            rightButtonText: String = "",
            closeButtonClickFunc: (() -> Unit)? = null,
            leftButtonClickFunc: (() -> Unit)? = null,
            rightButtonClickFunc: (() -> Boolean)? = null
        ): XDCommonDialog {
            return XDCommonDialog().apply {
                arguments = Bundle().apply {
                    putString(DIALOG_EXTRAS_TITLE, title)
                    putCharSequence(DIALOG_EXTRAS_CONTENT, content)
                    putBoolean(DIALOG_EXTRA_CONTENT_HTML_FORMAT, contentHtmlFormat)
                    putString(DIALOG_EXTRAS_LEFT_BUTTON_TEXT, leftButtonText)
                    putString(DIALOG_EXTRAS_RIGHT_BUTTON_TEXT, rightButtonText)
                }
                this.closeButtonClickFunc = closeButtonClickFunc
                this.leftButtonClickFunc = leftButtonClickFunc
                this.rightButtonClickFunc = rightButtonClickFunc
            }
        }
    }

    /**
     * Fixed design sizes converted to pixels on first use: width 335dp, height range 192dp to
     * 448dp.
     */
    private val dialogWid: Int by lazy {
        UIUtils.dp2px(335f)
    }
    private val dialogMinHei: Int by lazy {
        UIUtils.dp2px(192f)
    }
    private val dialogMaxHei: Int by lazy {
        UIUtils.dp2px(448f)
    }
    /**
     * Read once per instance and reused by every later resize.
     */
    private val screenWid: Int by lazy {
        UIUtils.getScreenWidth()
    }
    private val screenHei: Int by lazy {
        UIUtils.getScreenHeight()
    }
    private val dialogPaddingSize: Int by lazy {
        UIUtils.dp2px(20f)
    }

    /**
     * Assigned only in newInstance; a null lambda just skips the action before dismissing.
     */
    private var closeButtonClickFunc: (() -> Unit)? = null
    private var leftButtonClickFunc: (() -> Unit)? = null
    private var rightButtonClickFunc: (() -> Boolean)? = null

    /**
     * Kept so that resizing after a rotation can reach the container once initView has run.
     */
    private var llContentContainer: LinearLayout? = null

    override fun initView(view: View) {
        llContentContainer = view.findViewById(R.id.ll_content_container)
        // The close icon runs its lambda first and then always dismisses.
        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            closeButtonClickFunc?.invoke()
            dismissAllowingStateLoss()
        }
        arguments?.also { args ->
            view.findViewById<TextView?>(R.id.tv_dialog_title)?.apply {
                text = args.getString(DIALOG_EXTRAS_TITLE, "")
            }
            view.findViewById<TextView?>(R.id.tv_dialog_content)?.apply {
                val isContentHtmlFormat = args.getBoolean(DIALOG_EXTRA_CONTENT_HTML_FORMAT, false)
                val content = args.getCharSequence(DIALOG_EXTRAS_CONTENT, "")
                // In HTML mode the content is turned into a String first, so only its markup
                // matters and any spans are dropped; LinkMovementMethod then makes the links
                // tappable.
                text = if (isContentHtmlFormat) Html.fromHtml(content.toString()) else content
                movementMethod = LinkMovementMethod.getInstance()
            }
            // getString with a default gives "" when the key is missing. The labeled apply lets
            // the inner TextView scope reach the label as this@buttonText.
            args.getString(DIALOG_EXTRAS_LEFT_BUTTON_TEXT, "")?.apply buttonText@{
                view.findViewById<TextView?>(R.id.tv_left_button)?.apply {
                    // TextView has no isEmpty, so this call resolves to the outer String, and an
                    // empty label hides the button.
                    if (isEmpty()) {
                        visibility = View.GONE
                    } else {
                        text = this@buttonText
                        visibility = View.VISIBLE
                    }
                    setOnClickListener {
                        leftButtonClickFunc?.invoke()
                        dismissAllowingStateLoss()
                    }
                }
            }
            args.getString(DIALOG_EXTRAS_RIGHT_BUTTON_TEXT, "")?.apply buttonText@{
                view.findViewById<TextView?>(R.id.tv_right_button)?.apply {
                    if (isEmpty()) {
                        visibility = View.GONE
                    } else {
                        text = this@buttonText
                        visibility = View.VISIBLE
                    }
                    setOnClickListener {
                        // a true result keeps the dialog open
                        if (rightButtonClickFunc?.invoke() == true) {
                            return@setOnClickListener
                        }
                        // Also reached when no lambda was given, because null never equals true.
                        dismissAllowingStateLoss()
                    }
                }
            }
        }
        // Initial sizing runs only after every view has been bound.
        updateDialogSizeByOrientation(Configuration.ORIENTATION_LANDSCAPE == resources.configuration.orientation)
    }

    /**
     * Acts only when the container sits in a RelativeLayout. Landscape width is always 335dp.
     * Portrait width is min(screen width - 20dp, 335dp): a 360dp screen gives 335dp, a 320dp
     * screen gives 300dp. Height starts from screen height - 20dp.
     */
    private fun updateDialogSizeByOrientation(isLandscape: Boolean) {
        llContentContainer?.apply {
            val lp = layoutParams
            if (lp is RelativeLayout.LayoutParams) {
                lp.width = if (isLandscape) dialogWid else (screenWid - dialogPaddingSize).coerceAtMost(dialogWid)
                val adjustedContentHeight = screenHei - dialogPaddingSize
                // In landscape, enough room means wrap content with a 192dp minimum and 20dp
                // margins; otherwise the height is pinned to the available space.
                if (isLandscape) {
                    if (adjustedContentHeight > dialogMinHei) {
                        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        minimumHeight = dialogMinHei
                        lp.topMargin = dialogPaddingSize
                        lp.bottomMargin = dialogPaddingSize
                    } else {
                        lp.height = adjustedContentHeight
                    }
                } else {
                    // For an 800dp-tall portrait screen, 780dp > 448dp, so each vertical margin is
                    // (800 - 448) / 2 = 176dp.
                    if (adjustedContentHeight > dialogMaxHei) {
                        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        minimumHeight = dialogMinHei
                        lp.bottomMargin = (screenHei - dialogMaxHei) / 2
                        lp.topMargin = (screenHei - dialogMaxHei) / 2
                    } else if (adjustedContentHeight > dialogMinHei) {
                        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        minimumHeight = dialogMinHei
                        lp.bottomMargin = (screenHei - adjustedContentHeight) / 2
                        lp.topMargin = (screenHei - adjustedContentHeight) / 2
                    } else {
                        lp.height = adjustedContentHeight
                    }
                }
                // Assigning the params back requests a layout pass, so the new size takes effect.
                layoutParams = lp
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.xdg_simple_dialog
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Resizes using the orientation from newConfig.
        updateDialogSizeByOrientation(Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation)
    }

    override fun onDialogBackPressed() {
        // Back press runs the same lambda as the close icon before the base handling.
        closeButtonClickFunc?.invoke()
        super.onDialogBackPressed()
    }
}
