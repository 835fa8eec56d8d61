/*
 * Shows a dialog with a title, content text, a close icon and up to two buttons, and sizes it to
 * fit the screen. newInstance stores the texts in the fragment arguments and keeps the click
 * callbacks in private fields. initView then reads those arguments into the views and wires the
 * listeners. It ends by sizing the content container for the current orientation.
 * onConfigurationChanged repeats that sizing on rotation, and the back key runs the same close
 * callback as the close icon.
 */
package com.xd.intl.common.widget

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

import com.xd.intl.common.R
import com.xd.intl.common.base.BaseDialogFragment
import com.xd.intl.common.utils.UIUtils

import kotlin.jvm.JvmStatic

/**
 * 通用dialog，用于提供统一风格的dialog界面及方法调用
 **/
class XDCommonDialog : BaseDialogFragment() {

    /**
     * Shared by the close icon and onDialogBackPressed, so one callback covers both ways of
     * closing.
     */
    private var closeButtonClickFunc: (() -> Unit)? = null
    private var leftButtonClickFunc: (() -> Unit)? = null
    /**
     * Returns Boolean, unlike the other callbacks: true keeps the dialog open after a right-button
     * click, while false or no callback dismisses it.
     */
    private var rightButtonClickFunc: (() -> Boolean)? = null
    /**
     * Set in initView; stays null until then, which makes updateDialogSizeByOrientation a no-op.
     */
    private var llContentContainer: LinearLayout? = null

    override fun getLayoutResId() = R.layout.xdg_simple_dialog

    override fun initView(view: View) {
        llContentContainer = view.findViewById(R.id.ll_content_container)
        view.findViewById<ImageView>(R.id.iv_close)
            .setOnClickListener {
                closeButtonClickFunc?.invoke()
                dismissAllowingStateLoss()
            }
        // Without arguments (e.g. constructed without newInstance) none of the texts, button
        // visibility or button listeners are set; only the close icon works.
        arguments?.let { bundle ->
            view.findViewById<TextView?>(R.id.tv_dialog_title)
                ?.run {
                    text = bundle.getString(DIALOG_EXTRAS_TITLE, "")
                }
            view.findViewById<TextView?>(R.id.tv_dialog_content)
                ?.run {
                    val contentTextSupportHtmlFormat =
                        bundle.getBoolean(DIALOG_EXTRA_CONTENT_HTML_FORMAT, false)
                    val dialogContent =
                        bundle.getCharSequence(DIALOG_EXTRAS_CONTENT, "")
                    // With the flag on, the content is converted to a String first, so any spans
                    // already in a CharSequence are dropped before HTML parsing.
                    text = if (contentTextSupportHtmlFormat) {
                        Html.fromHtml(dialogContent.toString())
                    } else {
                        dialogContent
                    }
                    // 支持文本的超链接点击
                    movementMethod = LinkMovementMethod.getInstance()
                }
            view.findViewById<TextView?>(R.id.tv_left_button)
                ?.run {
                    val text = bundle.getString(DIALOG_EXTRAS_LEFT_BUTTON_TEXT, "")
                    // Empty text, the default from newInstance, hides the button entirely, so a
                    // dialog built with no button texts shows only the close icon.
                    if (text.isEmpty()) {
                        visibility = View.GONE
                    } else {
                        this.text = text
                        visibility = View.VISIBLE
                    }
                    setOnClickListener {
                        leftButtonClickFunc?.invoke()
                        dismissAllowingStateLoss()
                    }
                }
            view.findViewById<TextView?>(R.id.tv_right_button)
                ?.run {
                    val text = bundle.getString(DIALOG_EXTRAS_RIGHT_BUTTON_TEXT, "")
                    if (text.isEmpty()) {
                        visibility = View.GONE
                    } else {
                        this.text = text
                        visibility = View.VISIBLE
                    }
                    setOnClickListener {
                        // The callback is checked for exactly true; a null callback yields null,
                        // which falls through to dismiss.
                        if (rightButtonClickFunc?.invoke() == true) {
                            return@setOnClickListener
                        }
                        dismissAllowingStateLoss()
                    }
                }
        }
        // Initial sizing uses the orientation at view creation; later changes arrive through
        // onConfigurationChanged.
        val isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        updateDialogSizeByOrientation(isLandscape)
    }

    private fun updateDialogSizeByOrientation(isLandscape: Boolean) {
        val container = llContentContainer ?: return
        val params = container.layoutParams
        // 检查布局参数类型是否为RelativeLayout.LayoutParams
        if (params is RelativeLayout.LayoutParams) {
            // 设置dialog的宽度：根据横竖屏分别设置dialog宽度
            params.width = if (isLandscape) dialogWid
            else (screenWid - dialogPaddingSize).coerceAtMost(dialogWid)
            // Height left after reserving dialogPaddingSize. For example, with screenHei 800 and
            // padding 20 this is 780.
            val maxDialogHi = screenHei - dialogPaddingSize
            // 设置dialog的高度
            if (isLandscape) {
                // 当dialog显示高度超过最小高度，设置其显示的高度
                if (maxDialogHi > dialogMinHei) {
                    // 高度设置为WRAP_CONTENT，以便根据内容自动调整
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    container.minimumHeight = dialogMinHei
                    // 留出适当的边距
                    params.topMargin = dialogPaddingSize
                    params.bottomMargin = dialogPaddingSize
                    // 当dialog显示高度未超过最小高度时，设置dialog填充满可用高度
                } else {
                    params.height = maxDialogHi
                }
            } else {
                // 当dialog显示高度超过固定最大高度，需要居中显示并限制在最大高度内
                if (maxDialogHi > dialogMaxHei) {
                    // 高度设置为WRAP_CONTENT，以便根据内容自动调整
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    container.minimumHeight = dialogMinHei
                    // Centers a dialog capped at dialogMaxHei. With screenHei 800, maxDialogHi 780
                    // exceeds a max of 448, so each margin is (800-448)/2 = 176.
                    val topBottomMargin = (screenHei - dialogMaxHei) / 2
                    params.topMargin = topBottomMargin
                    params.bottomMargin = topBottomMargin
                    // 当dialog显示高度未超过固定最大高度，且超过最小高度时，设置dialog最小高度，且居中显示
                } else if (maxDialogHi > dialogMinHei) {
                    // 高度设置为WRAP_CONTENT，以便根据内容自动调整
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    container.minimumHeight = dialogMinHei
                    // With screenHei 400 and padding 20, maxDialogHi 380 lies between 192 and 448,
                    // so each margin is (400-380)/2 = 10.
                    val topBottomMargin = (screenHei - maxDialogHi) / 2
                    params.topMargin = topBottomMargin
                    params.bottomMargin = topBottomMargin
                    // 当dialog显示高度未超过最小高度时，设置dialog填充满可用高度
                } else {
                    // Screens too short for the minimum get a fixed height instead: with screenHei
                    // 200, the height is 180.
                    params.height = maxDialogHi
                }
            }
            // 重新设置布局参数
            container.layoutParams = params
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateDialogSizeByOrientation(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    /**
     * 安卓back按键时，回调关闭按钮监听
     */
    override fun onDialogBackPressed() {
        // Runs before super so the close callback fires even though the dialog is then closed by
        // the base class.
        closeButtonClickFunc?.invoke()
        super.onDialogBackPressed()
    }

    /**
     * The dp sizes are converted to pixels on first access and then reused.
     */
    private val dialogWid by lazy { UIUtils.dp2px(335f) }// 固定大小的dialog宽度
    private val dialogMinHei by lazy { UIUtils.dp2px(192f) }// 固定大小的dialog最小高度
    private val dialogMaxHei by lazy { UIUtils.dp2px(448f) }// 固定大小的dialog最大高度
    /**
     * Screen width and height are read on first access to the lazy values.
     */
    private val screenWid by lazy { UIUtils.getScreenWidth() }
    private val screenHei by lazy { UIUtils.getScreenHeight() }

    // 记录dialog距离屏幕边缘的间距大小
    private val dialogPaddingSize by lazy { UIUtils.dp2px(20f) }

    companion object {
        /** dialog统一标签 **/
        const val TAG = "XDCommonDialog"

        @JvmStatic
        fun newInstance(
            title: String,
            content: CharSequence,
            contentTextSupportHtmlFormat: Boolean = false,
            leftButtonText: String = "",
            rightButtonText: String = "",
            // --------------------- 以下为dialog事件劫持监听相关数据 ---------------------
            closeButtonClickFunc: (() -> Unit)? = null,
            leftButtonClickFunc: (() -> Unit)? = null,
            rightButtonClickFunc: (() -> Boolean)? = null
            // --------------------- 以上为dialog事件劫持监听相关数据 ---------------------
        ) = XDCommonDialog().apply {
            val bundle = Bundle()
            bundle.putString(DIALOG_EXTRAS_TITLE, title)
            bundle.putCharSequence(DIALOG_EXTRAS_CONTENT, content)
            bundle.putBoolean(
                DIALOG_EXTRA_CONTENT_HTML_FORMAT,
                contentTextSupportHtmlFormat
            )
            bundle.putString(DIALOG_EXTRAS_LEFT_BUTTON_TEXT, leftButtonText)
            bundle.putString(DIALOG_EXTRAS_RIGHT_BUTTON_TEXT, rightButtonText)
            arguments = bundle
            // Parameter names shadow the fields inside apply, so this is needed to assign the
            // dialog's own fields rather than the parameters.
            XDCommonDialog@ this.closeButtonClickFunc = closeButtonClickFunc
            XDCommonDialog@ this.leftButtonClickFunc = leftButtonClickFunc
            XDCommonDialog@ this.rightButtonClickFunc = rightButtonClickFunc
        }

        // ---------------------------- 数据相关 ----------------------------
        private const val DIALOG_EXTRAS_TITLE = "dialog_extras_title"

        /**
         * Read with getCharSequence so spanned content passed to newInstance is kept in the
         * Bundle.
         */
        private const val DIALOG_EXTRAS_CONTENT = "dialog_extras_content"

        private const val DIALOG_EXTRA_CONTENT_HTML_FORMAT =
            "dialog_extra_content_html_format"

        private const val DIALOG_EXTRAS_LEFT_BUTTON_TEXT =
            "dialog_extras_left_button_text"

        private const val DIALOG_EXTRAS_RIGHT_BUTTON_TEXT =
            "dialog_extras_right_button_text"
    }

}
