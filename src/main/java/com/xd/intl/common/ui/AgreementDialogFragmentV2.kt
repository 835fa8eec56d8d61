/*
 * Builds and runs a native agreement consent dialog from a parcelled AgreementConfigV2Wrapper,
 * showing a title, optional summary and prompt with in-app links, a list of selectable options
 * with a tri-state select-all control, and accept/decline buttons. initView finds the views,
 * creates the two buttons, lays them out for the current orientation and then inflates one row per
 * option. Option selection state lives on the option objects themselves, and every toggle path
 * ends in checkOptionsStatus, which redraws the select-all icon and the accept button background.
 * The result reaches the caller only through OnAgreementClickListener.onResult: true after
 * accepting, false after confirming a decline.
 */
package com.xd.intl.common.ui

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

import androidx.core.content.res.i_2
import androidx.core.text.c_2
import androidx.core.widget.r_2

import com.xd.intl.common.R_2
import com.xd.intl.common.base.BaseDialogFragment
import com.xd.intl.common.callback.OnAgreementClickListener
import com.xd.intl.common.entities.AgreementConfigV2Wrapper
import com.xd.intl.common.entities.AgreementOptionConfig
import com.xd.intl.common.utils.ActivityUtils
import com.xd.intl.common.utils.D4MUtils
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.ToastUtils
import com.xd.intl.common.utils.UIUtils
import com.xd.intl.common.widget.ScrollingTextView
import com.xd.intl.common.widget.WebViewDialogFragment

class AgreementDialogFragmentV2 : BaseDialogFragment() {
  companion object {
    const val TAG = "AgreementNativeDialogFragment"
    private const val EXTRA_AGREEMENT_CONFIG = "extra_agreement_config"

    /**
     * The config travels in the arguments Bundle, but the listener is only assigned to a plain
     * field, so a fragment rebuilt by the system from its arguments has a null listener and
     * reports no result.
     */
    fun newInstance(config: AgreementConfigV2Wrapper, listener: OnAgreementClickListener): AgreementDialogFragmentV2 {
      return AgreementDialogFragmentV2().apply {
        this.arguments = Bundle().apply {
          putParcelable(EXTRA_AGREEMENT_CONFIG, config)
        }
        this.agreementClickListener = listener
      }
    }
  }

  /**
   * Evaluates to null when the arguments hold no value under the key or a value of another type;
   * every reader then falls back to defaults or hides its view.
   */
  private val agreementWrapper: AgreementConfigV2Wrapper? by lazy {
    arguments.getParcelable<Parcelable>(EXTRA_AGREEMENT_CONFIG) as? AgreementConfigV2Wrapper
  }

  /**
   * A single Space, 16dp on both sides, is shared by both button layouts; updateBottomButtonView
   * clears the container before re-adding it, because a view can have only one parent.
   */
  private val vButtonSeparate: Space by lazy {
    Space(activity).apply {
      val verticalSpace = UIUtils.dp2px(16f)
      layoutParams = ViewGroup.LayoutParams(verticalSpace, verticalSpace)
    }
  }

  private val buttonLandscapeWidth: Int by lazy { UIUtils.dp2px(158f) }
  private val buttonHeight: Int by lazy { UIUtils.dp2px(36f) }

  private val optionsCheckBoxSize: Int by lazy { UIUtils.dp2px(16f) }

  private var tvSummary: ScrollingTextView? = null
  private var tvAllOptionsController: TextView? = null
  private var flAgreementContainer: FrameLayout? = null
  private var llContentContainer: LinearLayout? = null
  private var llOptionsContainer: LinearLayout? = null
  private var llBottomButton: LinearLayout? = null

  private var btnAgree: TextView? = null
  private var btnDisagree: TextView? = null

  private var agreementClickListener: OnAgreementClickListener? = null

  /**
   * Flipped by the select-all control and recomputed from the options in checkOptionsStatus, so a
   * manual row toggle keeps it in step with the models.
   */
  private var isAllOptionsSelected = false

  override fun getLayoutResId(): Int = R_2.layout.dialog_agreement_v2

  /**
   * The containers must be found and the buttons created before updateViewOrientation runs, since
   * it fills llBottomButton with btnAgree and btnDisagree; convertOptionsView runs last, so its
   * checkOptionsStatus call can style the already created accept button.
   */
  override fun initView(view: View) {
    // init title view
    view.findViewById<TextView>(R_2.id.tv_title)?.apply {
      text = agreementWrapper?.title
      r_2.r(this, 10, 16, 1, 1)
    }

    // init summary view
    tvSummary = (view.findViewById<ScrollingTextView>(R_2.id.tv_summary))?.apply {
      // An empty or null summary hides the view; LinkMovementMethod is set only when there is
      // text, so the replaced link spans receive taps.
      agreementWrapper?.summary?.takeIf { s -> s.isNotEmpty() }?.let {
        text = generateHtmlSpannableText(it)
        visibility = View.VISIBLE
        movementMethod = LinkMovementMethod.getInstance()
      } ?: let {
        visibility = View.GONE
      }
    }

    // init prompt view
    view.findViewById<TextView>(R_2.id.tv_prompt)?.apply {
      agreementWrapper?.prompt?.takeIf { p -> p.isNotEmpty() }?.let {
        text = generateHtmlSpannableText(it)
        visibility = View.VISIBLE
        movementMethod = LinkMovementMethod.getInstance()
      } ?: let {
        visibility = View.GONE
      }
    }

    // Tapping this view shows a short toast only while D4MUtils.getConfigUploadEnable() returns
    // true; otherwise it does nothing.
    view.findViewById<View>(R_2.id.v_d_m)?.setOnClickListener {
      if (D4MUtils.getConfigUploadEnable()) {
        activity?.let {
          ToastUtils.showShort(it, "已开启参数上报")
        }
      }
    }

    // init all options tips view
    tvAllOptionsController = (view.findViewById<TextView>(R_2.id.tv_all_options_controller))?.apply {
      agreementWrapper?.allOptionsText?.takeIf { t -> t.isNotEmpty() }?.let {
        text = it
        visibility = View.VISIBLE

        // One tap flips the shared flag, writes it into every option model and checks or unchecks
        // the cb_options box of every row, which requires every child of llOptionsContainer to be
        // an inflated option row.
        setOnClickListener {
          isAllOptionsSelected = !isAllOptionsSelected
          agreementWrapper?.options?.forEach { option ->
            option.isSelected = isAllOptionsSelected
          }

          val optionsContainer = llOptionsContainer
          optionsContainer?.let { container ->
            val childCount = container.childCount
            for (index in 0 until childCount) {
              container.getChildAt(index).findViewById<CheckBox>(R_2.id.cb_options).isChecked = isAllOptionsSelected
            }
          }

          checkOptionsStatus()
        }
      } ?: let {
        visibility = View.GONE
      }
    }

    flAgreementContainer = view.findViewById(R_2.id.fl_agreement_container)
    llContentContainer = view.findViewById(R_2.id.ll_content_container)
    llOptionsContainer = view.findViewById(R_2.id.ll_options_container)
    llBottomButton = view.findViewById(R_2.id.ll_bottom_button)

    // init accept button
    btnAgree = generateButtonView().apply {
      // A null label in the config falls back to a string resource looked up by name.
      text = agreementWrapper?.agree ?: Res.getStringValue(activity, "xdg_common_accept")
      setOnClickListener {
        onAgree()
      }
    }

    // init decline button
    btnDisagree = generateButtonView().apply {
      text = agreementWrapper?.disagree ?: Res.getStringValue(activity, "xdg_common_decline")

      setTextColor(i_2.e(resources, R_2.color.color_222222, null))
      setBackgroundResource(R_2.drawable.xdg_agreement_shape_stroke_a6_black_20dp)

      // Declining takes the same path as the back key, so it asks for confirmation instead of
      // reporting false at once.
      setOnClickListener {
        onDialogBackPressed()
      }
    }

    // Both the first layout and onConfigurationChanged go through updateViewOrientation, so the
    // two orientations are set up by the same code.
    updateViewOrientation(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)

    convertOptionsView()
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)

    updateViewOrientation(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
  }

  /**
   * Accepts at once when no option is required. Otherwise, for example with required option A
   * unselected and optional B unselected, a tips dialog opens; if it reports allChecked, every
   * option, including the optional B, is marked selected before onResult(true). With allChecked
   * false this dialog stays open and nothing is reported.
   */
  private fun onAgree() {
    val mandatoryOptions = agreementWrapper?.options?.filter { option ->
      option.required
    }

    if (mandatoryOptions.isNullOrEmpty()) {
      agreementClickListener?.onResult(true)

      dismissAllowingStateLoss()
    } else {
      var hasUnselected = false

      // return@run leaves the whole run block at the first unselected required option, acting as a
      // break out of forEach.
      run {
        mandatoryOptions.forEach { option ->
          if (!option.isSelected) {
            hasUnselected = true
            return@run
          }
        }
      }

      if (hasUnselected) {
        UncheckAgreementTipsDialogFragment.newInstance(object : UncheckAgreementTipsDialogFragment.ITipsClickListener {
          override fun onCheck(allChecked: Boolean) {
            if (allChecked) {
              agreementWrapper?.options?.forEach { option ->
                option.isSelected = true
              }

              agreementClickListener?.onResult(true)

              dismissAllowingStateLoss()
            }
          }
        }).show(activity.fragmentManager, "UncheckAgreementTipsDialogFragment")
      } else {
        agreementClickListener?.onResult(true)

        dismissAllowingStateLoss()
      }
    }
  }

  override fun onDialogBackPressed() {
    // The decline tips dialog is shown only while the activity is alive and no fragment with its
    // tag is already present, so repeated back presses do not stack copies.
    activity.takeIf { ActivityUtils.isActivityAlive(it) }?.let {
      AgreementDisagreeTipsDialogFragment.newInstance(object : AgreementDisagreeTipsDialogFragment.IButtonClickListener {
        override fun onCheck() {
        }

        // onCheck is empty, so choosing to keep reviewing just leaves this dialog as it was.
        override fun onDisagree() {
          agreementClickListener?.onResult(false)
        }
      }).takeIf { _ -> it.fragmentManager.findFragmentByTag("AgreementDisagreeTipsDialogFragment") == null }?.show(it.fragmentManager, "AgreementDisagreeTipsDialogFragment")
    }
  }

  /**
   * With three options and one selected, allSelected and noneSelected are both false, so the
   * select-all control gets the mid-status icon. An empty option list skips the icon, but the
   * accept button styling below still runs and then counts as enabled.
   */
  private fun checkOptionsStatus() {
    agreementWrapper?.options?.takeIf { options -> options.isNotEmpty() }?.let { options ->
      val allSelected = options.all { option -> option.isSelected }
      val noneSelected = options.none { option -> option.isSelected }

      isAllOptionsSelected = allSelected
      val statusIcon = when {
        allSelected -> i_2.g(resources, R_2.drawable.icon_agreement_checkbox_rectangle_checked, null)
        noneSelected -> i_2.g(resources, R_2.drawable.icon_agreement_checkbox_rectangle_uncheck, null)
        else -> i_2.g(resources, R_2.drawable.icon_agreement_checkbox_rectangle_check_mid_status, null)
      }?.apply {
        // Compound drawables set with setCompoundDrawablesRelative need explicit bounds; here they
        // are 16dp square.
        setBounds(0, 0, optionsCheckBoxSize, optionsCheckBoxSize)
      }

      tvAllOptionsController?.setCompoundDrawablesRelative(statusIcon, null, null, null)
    }

    val requireSelectedOptions = agreementWrapper?.options?.filter { option ->
      option.required
    }
    val enableButton = if (requireSelectedOptions.isNullOrEmpty()) {
      true
    } else {
      requireSelectedOptions.all { option -> option.isSelected }
    }

    // Only the background changes; the accept button stays clickable and onAgree checks the
    // required options again itself.
    if (enableButton) {
      btnAgree?.setBackgroundResource(R_2.drawable.xdg_agreement_positive_enable_button_bg)
    } else {
      btnAgree?.setBackgroundResource(R_2.drawable.xdg_agreement_positive_disable_button_bg)
    }
  }

  private fun updateViewOrientation(landscape: Boolean) {
    updateAgreementContainer(landscape)
    updateContentContainer(landscape)
    updateSummaryView(landscape)
    updateBottomButtonView(landscape)
  }

  /**
   * Landscape uses a fixed 380dp width with no minimum height; portrait uses a 388dp minimum
   * height and a width computed from 335dp and the screen width minus 12dp. Height is always
   * wrap_content before the cap below.
   */
  private fun updateAgreementContainer(landscape: Boolean) {
    flAgreementContainer?.apply {
      val params = layoutParams
      if (landscape) {
        minimumHeight = 0
        params?.width = UIUtils.dp2px(380f)
      } else {
        minimumHeight = UIUtils.dp2px(388f)
        params?.width = kotlin.ranges.r_2.B(UIUtils.dp2px(335f), UIUtils.getScreenWidth() - UIUtils.dp2px(12f))
      }
      params?.height = ViewGroup.LayoutParams.WRAP_CONTENT

      // cap the container height to the screen once it has been laid out
      viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
          val containerMaxHeight = UIUtils.getScreenHeight() - UIUtils.dp2px(40f)
          if (this@apply.height > containerMaxHeight) {
            layoutParams.height = containerMaxHeight
            requestLayout()
          }

          viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
      })

      // Reassigning the same params object makes the container request a new layout with the
      // changed width and height.
      layoutParams = params
    }
  }

  private fun updateContentContainer(landscape: Boolean) {
    llContentContainer?.apply {
      // The bottom padding is smaller in landscape, 70dp against 122dp.
      val dp = if (landscape) 70f else 122f
      setPadding(0, 0, 0, UIUtils.dp2px(dp))
    }
  }

  private fun updateSummaryView(landscape: Boolean) {
    tvSummary?.apply {
      val dp = if (landscape) 100f else 130f
      minHeight = UIUtils.dp2px(dp)
    }
  }

  /**
   * Both buttons and the spacer are re-added on every orientation change, so the old children must
   * be removed first or addView would throw because the views already have a parent.
   */
  private fun updateBottomButtonView(landscape: Boolean) {
    llBottomButton?.apply {
      if (childCount > 0) {
        removeAllViews()
      }

      // Landscape places decline on the left and accept on the right, each 158dp wide; portrait
      // stacks accept above decline at full width.
      if (landscape) {
        val buttonParams = LinearLayout.LayoutParams(buttonLandscapeWidth, ViewGroup.LayoutParams.WRAP_CONTENT)

        orientation = LinearLayout.HORIZONTAL

        addView(btnDisagree, buttonParams)
        addView(vButtonSeparate)
        addView(btnAgree, buttonParams)
      } else {
        val buttonParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        orientation = LinearLayout.VERTICAL
        addView(btnAgree, buttonParams)
        addView(vButtonSeparate)
        addView(btnDisagree, buttonParams)
      }
    }
  }

  /**
   * Rows are added only here, and this runs only from initView, so rows are not duplicated on
   * rotation; checkOptionsStatus runs even with no options to style the accept button.
   */
  private fun convertOptionsView() {
    agreementWrapper?.options?.takeIf { options -> options.isNotEmpty() }?.let {
      llOptionsContainer?.visibility = View.VISIBLE

      it.forEach { config ->
        llOptionsContainer?.addView(generateOptionsItemView(config))
      }
    }

    checkOptionsStatus()
  }

  private fun generateOptionsItemView(optionConfig: AgreementOptionConfig): View {
    // Inflating with the container as parent but attachToRoot false gives the row the container's
    // layout params while leaving the adding to the caller.
    val itemView = LayoutInflater.from(activity).inflate(R_2.layout.item_agreement_option, llOptionsContainer, false)

    val cbOptions = itemView.findViewById<CheckBox>(R_2.id.cb_options)
    cbOptions.isChecked = optionConfig.isSelected

    itemView.findViewById<TextView>(R_2.id.tv_options_title)?.apply {
      text = generateHtmlSpannableText(optionConfig.title ?: "")

      movementMethod = LinkMovementMethod.getInstance()
    }

    // The whole row is the click target: it flips the model flag, mirrors it into the checkbox and
    // then recomputes the aggregate state.
    itemView.setOnClickListener {
      optionConfig.isSelected = !optionConfig.isSelected

      cbOptions.isChecked = optionConfig.isSelected

      checkOptionsStatus()
    }

    return itemView
  }

  private fun generateHtmlSpannableText(text: String): CharSequence {
    // The cast requires the converted text to be Spannable so its spans can be removed and
    // replaced in place.
    val spannableText = c_2.a(text, 0) as Spannable

    val allViewSpans = spannableText.getSpans(0, spannableText.length, URLSpan::class.java)

    // replace every link with a span that opens the url in an in-app web view
    allViewSpans.forEach { urlSpan ->
      val spanStart = spannableText.getSpanStart(urlSpan)
      val spanEnd = spannableText.getSpanEnd(urlSpan)
      val spanFlag = spannableText.getSpanFlags(urlSpan)
      spannableText.removeSpan(urlSpan)

      spannableText.setSpan(object : ClickableSpan() {
        override fun onClick(widget: View) {
          // The URL opens in a WebViewDialogFragment with an empty title, shown through the
          // activity's fragment manager.
          WebViewDialogFragment.newInstance("", urlSpan.url).takeIf { !it.isAdded }?.let {
            it.show(activity.fragmentManager, WebViewDialogFragment.TAG)
          }
        }

        override fun updateDrawState(ds: TextPaint) {
          ds.color = i_2.e(resources, R_2.color.xdg_color_15c5ce, null)
          ds.isUnderlineText = false
        }
      }, spanStart, spanEnd, spanFlag)
    }

    return spannableText
  }

  /**
   * Shared base style for both buttons: white bold 14dp single-line centred text with an ellipsis
   * and a 36dp minimum height; the decline button overrides the colour and background afterwards.
   */
  private fun generateButtonView(): TextView {
    return TextView(activity).apply {
      isAllCaps = false
      setTextColor(Color.WHITE)
      setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
      typeface = Typeface.DEFAULT_BOLD
      maxLines = 1
      ellipsize = TextUtils.TruncateAt.END
      gravity = Gravity.CENTER
      minHeight = buttonHeight

      r_2.r(this, 10, 14, 1, 1)
    }
  }
}
