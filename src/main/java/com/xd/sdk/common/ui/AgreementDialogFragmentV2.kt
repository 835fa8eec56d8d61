/*
 * Shows an agreement dialog with a title, an HTML summary and prompt, a list of toggleable options
 * with a select-all controller, and agree and disagree buttons. The config arrives as a parcelable
 * in the arguments, and newInstance stores the result listener in a field. initView builds the
 * views, applies the orientation layout and then adds the option rows. Each toggle changes the
 * shared option config objects in place and calls checkOptionsStatus to refresh the tri-state icon
 * and the agree button background. Agree may first ask for confirmation when required options are
 * unchecked; disagree and back open a tips dialog, and only its onDisagree reports false.
 */
package com.xd.sdk.common.ui

import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Parcelable
import android.text.Spannable
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat
import androidx.core.widget.TextViewCompat
import com.xd.sdk.common.R
import com.xd.sdk.common.callback.OnAgreementClickListener
import com.xd.sdk.common.entities.AgreementConfigV2Wrapper
import com.xd.sdk.common.entities.AgreementOptionConfig
import com.xd.sdk.common.utils.D4MUtils
import com.xd.sdk.common.utils.Res
import com.xd.sdk.common.widget.ScrollingTextView
import com.xd.sdk.common.widget.WebViewDialogFragment
import com.xd.sdk.core.ui.BaseDialogFragment
import com.xd.sdk.core.utils.ActivityUtils
import com.xd.sdk.core.utils.ToastUtils
import com.xd.sdk.core.utils.UIUtils

class AgreementDialogFragmentV2 : BaseDialogFragment() {

    /**
     * Null when the argument is missing or is not an AgreementConfigV2Wrapper; the methods below
     * then skip the option logic, and the buttons fall back to string resources.
     */
    private val agreementWrapper: AgreementConfigV2Wrapper? by lazy { arguments.getParcelable<Parcelable>(EXTRA_AGREEMENT_CONFIG) as? AgreementConfigV2Wrapper }
    /**
     * A single Space is reused in both layouts, so its 16dp square gives a horizontal gap in
     * landscape and a vertical gap in portrait; this only works because updateBottomButtonView
     * detaches every child before adding it again.
     */
    private val vButtonSeparate by lazy { Space(activity).apply { layoutParams = UIUtils.dp2px(16f).let { ViewGroup.LayoutParams(it, it) } } }
    private val buttonLandscapeWidth by lazy { UIUtils.dp2px(158f) }
    private val buttonHeight by lazy { UIUtils.dp2px(36f) }
    private val optionsCheckBoxSize by lazy { UIUtils.dp2px(16f) }

    private var tvSummary: ScrollingTextView? = null
    private var tvAllOptionsController: TextView? = null
    private var flAgreementContainer: FrameLayout? = null
    private var llContentContainer: LinearLayout? = null
    private var llOptionsContainer: LinearLayout? = null
    private var llBottomButton: LinearLayout? = null
    private var btnAgree: TextView? = null
    private var btnDisagree: TextView? = null

    /**
     * True only when every option is selected; checkOptionsStatus recomputes it and the controller
     * click flips it.
     */
    private var isAllOptionsSelected = false

    private var agreementClickListener: OnAgreementClickListener? = null

    override fun getLayoutResId() = R.layout.dialog_agreement_v2

    companion object {
        const val TAG = "AgreementNativeDialogFragment"
        private const val EXTRA_AGREEMENT_CONFIG = "extra_agreement_config"

        /**
         * The config travels in the arguments bundle, while the listener is kept only on this
         * instance.
         */
        fun newInstance(config: AgreementConfigV2Wrapper, listener: OnAgreementClickListener): AgreementDialogFragmentV2 {
            val bundle = Bundle()
            bundle.putParcelable(EXTRA_AGREEMENT_CONFIG, config)
            return AgreementDialogFragmentV2().apply {
                arguments = bundle
                this.agreementClickListener = listener
            }
        }
    }

    /**
     * Tri-state logic: with 3 options and 1 selected, neither all nor none holds, so the
     * mid-status icon is shown and the flag becomes false, and the next controller click selects
     * all of them.
     */
    private fun checkOptionsStatus() {
        agreementWrapper?.options?.takeIf { it.isNotEmpty() }?.let { options ->
            val allOptionsSelected = options.all { it.isSelected }
            val allOptionsUnselected = options.none { it.isSelected }
            val checkboxIcon = when {
                allOptionsSelected -> {
                    isAllOptionsSelected = true
                    R.drawable.icon_agreement_checkbox_rectangle_checked
                }

                allOptionsUnselected -> {
                    isAllOptionsSelected = false
                    R.drawable.icon_agreement_checkbox_rectangle_uncheck
                }

                else -> {
                    isAllOptionsSelected = false
                    R.drawable.icon_agreement_checkbox_rectangle_check_mid_status
                }
            }
            // Bounds must be set explicitly because setCompoundDrawablesRelative draws the
            // drawable at its existing bounds.
            val drawable = ResourcesCompat.getDrawable(resources, checkboxIcon, null)?.apply {
                setBounds(0, 0, optionsCheckBoxSize, optionsCheckBoxSize)
            }
            tvAllOptionsController?.setCompoundDrawablesRelative(drawable, null, null, null)
        }
        // all() on an empty list is true, so with no required options, or null options, the agree
        // button gets the enabled background; only the background changes, and clicks still reach
        // onAgree.
        val optionEnabled = agreementWrapper?.options?.filter { it.required }?.all { it.isSelected } ?: true
        btnAgree?.setBackgroundResource(
            if (optionEnabled) R.drawable.xdg_agreement_positive_enable_button_bg else R.drawable.xdg_agreement_positive_disable_button_bg
        )
    }

    /**
     * Adds one row per option; with null or empty options the container keeps its layout
     * visibility and nothing is added. It runs once from initView, because a second call would
     * append duplicate rows.
     */
    private fun convertOptionsView() {
        agreementWrapper?.options?.takeIf { it.isNotEmpty() }?.let {
            llOptionsContainer?.visibility = View.VISIBLE
            it.forEach { option ->
                llOptionsContainer?.addView(generateOptionsItemView(option))
            }
        }
        checkOptionsStatus()
    }

    /**
     * Auto-sizing from 14dp down to 10dp in 1dp steps, together with maxLines 1, lets a long label
     * shrink before it is ellipsized.
     */
    private fun generateButtonView() = TextView(activity).apply {
        setAllCaps(false)
        setTextColor(Color.WHITE)
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        setTypeface(Typeface.DEFAULT_BOLD)
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
        gravity = Gravity.CENTER
        minHeight = buttonHeight
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            this,
            10,
            14,
            1,
            TypedValue.COMPLEX_UNIT_DIP,
        )
    }

    /**
     * Parses the HTML with flags 0 and replaces each URLSpan with a ClickableSpan over the same
     * range and flags. The link then opens in a WebViewDialogFragment instead of through the
     * default URL handling, and it is drawn in the theme colour without an underline.
     */
    private fun generateHtmlSpannableText(text: String): CharSequence {
        val spannableText = HtmlCompat.fromHtml(text, 0) as Spannable
        spannableText.getSpans(0, spannableText.length, URLSpan::class.java).forEach { urlSpan ->
            val urlSpanStart = spannableText.getSpanStart(urlSpan)
            val urlSpanEnd = spannableText.getSpanEnd(urlSpan)
            val urlSpanFlags = spannableText.getSpanFlags(urlSpan)
            spannableText.removeSpan(urlSpan)
            spannableText.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WebViewDialogFragment.newInstance("", urlSpan.url).also {
                        if (!it.isAdded) {
                            it.show(activity.fragmentManager, WebViewDialogFragment.TAG)
                        }
                    }
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ResourcesCompat.getColor(resources, R.color.xdg_color_15c5ce, null)
                    ds.isUnderlineText = false
                }
            }, urlSpanStart, urlSpanEnd, urlSpanFlags)
        }
        return spannableText
    }

    /**
     * Inflates with the container so the row gets matching layout params, but does not attach it;
     * convertOptionsView adds it. A click on the row writes the new value into the shared
     * AgreementOptionConfig, mirrors it on the checkbox and refreshes the aggregate state.
     */
    private fun generateOptionsItemView(optionConfig: AgreementOptionConfig): View {
        val root = LayoutInflater.from(activity).inflate(R.layout.item_agreement_option, llOptionsContainer, false)
        val cbOptions = root.findViewById<CheckBox>(R.id.cb_options)
        cbOptions.isChecked = optionConfig.isSelected
        root.findViewById<TextView>(R.id.tv_options_title)?.let {
            it.text = generateHtmlSpannableText(optionConfig.title ?: "")
            // LinkMovementMethod is needed for the ClickableSpans in the title to receive taps.
            it.movementMethod = LinkMovementMethod.getInstance()
        }
        root.setOnClickListener {
            val newOption = !optionConfig.isSelected
            optionConfig.isSelected = newOption
            cbOptions.isChecked = newOption
            checkOptionsStatus()
        }
        return root
    }

    /**
     * If any required option is unchecked, a tips dialog is shown instead. On a positive result
     * every option, required or not, is marked selected before true is reported. On a negative
     * result this dialog stays open.
     */
    private fun onAgree() {
        agreementWrapper?.options?.filter { it.required }?.apply {
            if (isNotEmpty() && any { !it.isSelected }) {
                UncheckAgreementTipsDialogFragment.newInstance { result ->
                    if (result) {
                        agreementWrapper?.options?.forEach {
                            it.isSelected = true
                        }
                        agreementClickListener?.onResult(true)
                        dismissAllowingStateLoss()
                    }
                }.also {
                    it.show(activity.fragmentManager, "UncheckAgreementTipsDialogFragment")
                }
                // This return sits inside the inline apply lambda, so it leaves onAgree itself and
                // skips the direct success path below.
                return
            }
        }
        agreementClickListener?.onResult(true)
        dismissAllowingStateLoss()
    }

    /**
     * Landscape uses a fixed 380dp width with no minimum height. Portrait uses 335dp capped at the
     * screen width minus 12dp: on a 320dp-wide screen, for example, min(335, 308) gives 308dp.
     */
    private fun updateAgreementContainer(isLandscape: Boolean) {
        flAgreementContainer?.let { container ->
            val layoutParams = container.layoutParams
            if (isLandscape) {
                container.minimumHeight = 0
                layoutParams?.width = UIUtils.dp2px(380f)
            } else {
                container.minimumHeight = UIUtils.dp2px(388f)
                layoutParams?.width = UIUtils.dp2px(335f).coerceAtMost(UIUtils.getScreenWidth() - UIUtils.dp2px(12f))
            }
            layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            // Limit the container height to the screen once it has been laid out
            container.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val containerMaxHeight = UIUtils.getScreenHeight() - UIUtils.dp2px(40f)
                    // For example, on a 700dp-high screen the cap is 660dp, so a container laid
                    // out at 720dp is clamped to 660dp; the listener removes itself, so the check
                    // runs once per orientation update.
                    if (container.height > containerMaxHeight) {
                        container.layoutParams.height = containerMaxHeight
                        container.requestLayout()
                    }
                    container.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
            // Reassigning the params, rather than only mutating them, makes the container pick up
            // the new width and height.
            container.layoutParams = layoutParams
        }
    }

    /**
     * Runs on every orientation change, and a view can have only one parent, so existing children
     * are removed before the shared buttons and separator are added again.
     */
    private fun updateBottomButtonView(isLandscape: Boolean) {
        llBottomButton?.apply {
            if (childCount != 0) {
                removeAllViews()
            }
            // Landscape places disagree on the left and agree on the right, each 158dp wide;
            // portrait stacks agree above disagree at full width.
            if (isLandscape) {
                LinearLayout.LayoutParams(buttonLandscapeWidth, ViewGroup.LayoutParams.WRAP_CONTENT).also { buttonParams ->
                    orientation = LinearLayout.HORIZONTAL
                    addView(btnDisagree, buttonParams)
                    addView(vButtonSeparate)
                    addView(btnAgree, buttonParams)
                }
            } else {
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).also { buttonParams ->
                    orientation = LinearLayout.VERTICAL
                    addView(btnAgree, buttonParams)
                    addView(vButtonSeparate)
                    addView(btnDisagree, buttonParams)
                }
            }
        }
    }

    private fun updateContentContainer(isLandscape: Boolean) {
        // The bottom padding is 70dp in landscape and 122dp in portrait.
        llContentContainer?.setPadding(0, 0, 0, if (isLandscape) UIUtils.dp2px(70f) else UIUtils.dp2px(122f))
    }

    private fun updateSummaryView(isLandscape: Boolean) {
        tvSummary?.minHeight = if (isLandscape) UIUtils.dp2px(100f) else UIUtils.dp2px(130f)
    }

    /**
     * The button row is rebuilt last, after the container size, padding and summary height have
     * been set.
     */
    private fun updateViewOrientation(isLandscape: Boolean) {
        updateAgreementContainer(isLandscape)
        updateContentContainer(isLandscape)
        updateSummaryView(isLandscape)
        updateBottomButtonView(isLandscape)
    }

    /**
     * The view fields and both buttons must be assigned before updateViewOrientation and
     * convertOptionsView run, since those read them and checkOptionsStatus sets btnAgree's
     * background.
     */
    override fun initView(view: View) {
        view.findViewById<TextView>(R.id.tv_title)?.apply {
            text = agreementWrapper?.title
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                this,
                10,
                16,
                1,
                TypedValue.COMPLEX_UNIT_DIP,
            )
        }

        // Shown only for a non-empty summary; a null or empty summary hides the view with GONE.
        tvSummary = view.findViewById<ScrollingTextView>(R.id.tv_summary)?.apply {
            agreementWrapper?.summary?.takeIf { it.isNotEmpty() }?.let {
                text = generateHtmlSpannableText(it)
                visibility = View.VISIBLE
                movementMethod = LinkMovementMethod.getInstance()
            } ?: kotlin.run {
                visibility = View.GONE
            }
        }

        view.findViewById<TextView>(R.id.tv_prompt)?.apply {
            agreementWrapper?.prompt?.takeIf { it.isNotEmpty() }?.let {
                text = generateHtmlSpannableText(it)
                visibility = View.VISIBLE
                movementMethod = LinkMovementMethod.getInstance()
            } ?: kotlin.run {
                visibility = View.GONE
            }
        }

        // A click here shows a short toast only when D4MUtils.getConfigUploadEnable() returns
        // true.
        val vDM = view.findViewById<View>(R.id.v_d_m)
        vDM?.setOnClickListener {
            if (D4MUtils.getConfigUploadEnable()) {
                activity?.let {
                    ToastUtils.showShort(it, "已开启参数上报")
                }
            }
        }

        // Visible only when allOptionsText is non-empty. A click flips the flag, writes it to
        // every option and sets each row's checkbox by index, which relies on the container
        // holding exactly the option rows. From a partial state the flag is false, so the first
        // click selects all.
        tvAllOptionsController = view.findViewById<TextView>(R.id.tv_all_options_controller)?.apply {
            agreementWrapper?.allOptionsText?.takeIf { it.isNotEmpty() }?.let {
                text = it
                visibility = View.VISIBLE
                setOnClickListener {
                    isAllOptionsSelected = !isAllOptionsSelected
                    agreementWrapper?.options?.forEach {
                        it.isSelected = isAllOptionsSelected
                    }
                    llOptionsContainer?.let { container ->
                        for (index in 0 until container.childCount) {
                            container.getChildAt(index).findViewById<CheckBox>(R.id.cb_options).isChecked = isAllOptionsSelected
                        }
                    }
                    checkOptionsStatus()
                }
            } ?: kotlin.run {
                visibility = View.GONE
            }
        }

        flAgreementContainer = view.findViewById(R.id.fl_agreement_container)
        llContentContainer = view.findViewById(R.id.ll_content_container)
        llOptionsContainer = view.findViewById(R.id.ll_options_container)
        llBottomButton = view.findViewById(R.id.ll_bottom_button)

        btnAgree = generateButtonView().apply {
            // The string resources are used when the wrapper or its label is null.
            text = agreementWrapper?.agree ?: Res.getStringValue(activity, "xdg_common_accept")
            setOnClickListener {
                onAgree()
            }
        }
        btnDisagree = generateButtonView().apply {
            text = agreementWrapper?.disagree ?: Res.getStringValue(activity, "xdg_common_decline")
            setTextColor(ResourcesCompat.getColor(resources, R.color.color_222222, null))
            setBackgroundResource(R.drawable.xdg_agreement_shape_stroke_a6_black_20dp)
            setOnClickListener {
                // The disagree button takes the same path as the back press.
                onDialogBackPressed()
            }
        }

        // Reads the current orientation so the first layout matches the screen before any
        // configuration change.
        val isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        updateViewOrientation(isLandscape)

        convertOptionsView()
    }

    /**
     * Reapplies only the orientation-dependent sizes and button order; the views and option rows
     * are kept as they are.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        updateViewOrientation(isLandscape)
    }

    /**
     * Does not dismiss this dialog. It shows the disagree tips dialog only while the activity is
     * alive and no fragment with that tag exists yet, which prevents duplicates. onCheck does
     * nothing and leaves the agreement open, and only onDisagree reports false.
     */
    override fun onDialogBackPressed() {
        activity?.takeIf { ActivityUtils.isActivityAlive(it) }?.let {
            AgreementDisagreeTipsDialogFragment.newInstance(object : AgreementDisagreeTipsDialogFragment.IButtonClickListener {
                override fun onCheck() {

                }

                override fun onDisagree() {
                    agreementClickListener?.onResult(false)
                }
            }).also { tipsFragment ->
                if (it.fragmentManager.findFragmentByTag("AgreementDisagreeTipsDialogFragment") == null) {
                    tipsFragment.show(it.fragmentManager, "AgreementDisagreeTipsDialogFragment")
                }
            }
        }
    }
}
