/*
 * Shows a confirmation dialog before one-key sign-in: it lists the permission scopes to be
 * granted, holds an agreement checkbox, and hands the chosen permission keys to a listener. The
 * scope list from TapOneKeySignInHelper is loaded in initView, and each row click updates both the
 * view and its PermissionScopeConfig. Sign-in later reads the selected flags from that same list.
 * If the agreement is unchecked, a second dialog explains the agreement, and its confirm button
 * runs the same sign-in path. The close button and back press report a cancel instead.
 */
package com.xd.intl.account.ui

import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.xd.intl.account.R
import com.xd.intl.account.utils.PermissionScopeConfig
import com.xd.intl.account.utils.TapOneKeySignInHelper
import com.xd.intl.common.base.BaseDialogFragment
import com.xd.intl.common.tracker.aliyun.LoginLogger
import com.xd.intl.common.utils.AppUtils
import com.xd.intl.common.utils.CheckClickHelper
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.UIUtils
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.widget.WebViewDialogFragment
import com.xd.intl.common.widget.XDCommonDialog

import java.util.Locale

import kotlin.jvm.JvmStatic

/**
 * TapTap授权二次确认
 */
class TapTapSignInConfirmDialogFragment : BaseDialogFragment() {

    companion object {
        const val TAG = "TapTapSignInConfirmDialogFragment"
        private const val AGREEMENT_TITLE = ""
        private const val AGREEMENT_URL = "https://developer.taptap.cn/docs/user-licence-service-agreement/"

        /**
         * The listener is assigned straight to the field rather than passed through fragment
         * arguments, so callers must use this factory to receive callbacks.
         */
        @JvmStatic
        fun newInstance(listener: ITapSignInConfirmListener?): TapTapSignInConfirmDialogFragment {
            val fragment = TapTapSignInConfirmDialogFragment()
            fragment.confirmSignInListener = listener
            return fragment
        }
    }

    /**
     * Gets either onOneKeySignIn with the selected permission keys or onSignInCancel. Both are
     * null-safe, so a missing listener just means nothing is reported.
     */
    private var confirmSignInListener: ITapSignInConfirmListener? = null

    /**
     * The checkbox's isSelected flag is the agreement state that oneKeySignIn checks.
     */
    private var ivAgreementCheckBox: ImageView? = null
    private var llPermissionContainer: LinearLayout? = null
    /**
     * Row clicks mutate the items of this list in place, so it is the source of truth for which
     * keys are sent at sign-in.
     */
    private var permissionScopeConfigList: List<PermissionScopeConfig>? = null
    private var tvPermissionTitle: TextView? = null

    private val mCommonDialogWidth: Int by lazy { UIUtils.dp2px(335f) }
    private val mCommonDialogHeight: Int by lazy { UIUtils.dp2px(288f) }
    /**
     * The margin is kept on both sides, so 20dp becomes 40dp subtracted from the screen width.
     */
    private val mDialogHorizontalPaddingSize: Int by lazy { UIUtils.dp2px(20f) * 2 }
    private val mDialogVerticalPaddingSize: Int by lazy { UIUtils.dp2px(36f) * 2 }

    override fun getLayoutResId(): Int {
        return R.layout.xd_acc_dialog_taptap_sign_in_confirm
    }

    override fun initView(view: View) {
        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            confirmSignInListener?.onSignInCancel()
            dismissAllowingStateLoss()
        }

        val tvOneKeySignInButton: TextView = view.findViewById(R.id.tv_one_key_sign_in_button)
        tvOneKeySignInButton.setOnClickListener {
            // A true result means the click came too soon after the previous one and is dropped.
            if (CheckClickHelper.antiShakeClickWithTips()) {
                return@setOnClickListener
            }
            oneKeySignIn()
        }

        view.findViewById<LinearLayout>(R.id.ll_agreement_container).setOnClickListener {
            // The field is assigned just below, but the lambda reads it at click time, so the
            // order does not matter.
            ivAgreementCheckBox?.run { isSelected = !isSelected }
        }
        ivAgreementCheckBox = view.findViewById(R.id.iv_agreement_checkbox)

        val tvTapAgreement: TextView = view.findViewById(R.id.tv_tap_agreement)
        tvTapAgreement.setOnClickListener {
            if (CheckClickHelper.antiShakeClickWithTips()) {
                return@setOnClickListener
            }

            val title = AGREEMENT_TITLE
            val url = AGREEMENT_URL

            val dialogFragment: WebViewDialogFragment =
                WebViewDialogFragment.newInstance(title, url)
            if (!dialogFragment.isAdded) {
                dialogFragment.show(activity.fragmentManager, WebViewDialogFragment.TAG)
            }
        }

        llPermissionContainer = view.findViewById(R.id.ll_permission_container)
        tvPermissionTitle = view.findViewById(R.id.tv_permission_title)
        // Prefers the configured game name, then the app label, then an empty string; blank values
        // fall through to the next choice.
        val gameName = XDConfigManager.getInstance().xdConfig?.gameName?.takeIf { it.isNotEmpty() }
            ?: AppUtils.getAppName(activity)?.takeIf { it.isNotEmpty() }
            ?: ""
        setPermissionScopeTitle(gameName)
        // Must run before any sign-in click, because oneKeySignIn reads the list this call fills.
        setupPermissionScope()

        // 上报调起TapTap授权的二次确认弹窗曝光事件
        LoginLogger.getInstance().taptapAuthorizeConfirmPage()
    }

    private fun generateScopeItemView(permissionScopeConfig: PermissionScopeConfig): View {
        // Passing the container gives the row correct layout params, while attachToRoot=false
        // leaves adding the row to setupPermissionScope.
        val scopeItemView: View = LayoutInflater.from(activity).inflate(
            R.layout.xd_acc_item_permission_scope,
            llPermissionContainer,
            false
        )
        val ivItemPermissionCheckbox = scopeItemView.findViewById<ImageView>(R.id.iv_item_permission_checkbox)
        val tvItemScopeDetail = scopeItemView.findViewById<TextView>(R.id.tv_item_permission_scope_detail)

        val permissionDescription = permissionScopeConfig.permissionDescription
        tvItemScopeDetail.text = permissionDescription ?: ""

        // A disabled row keeps whatever selected state the layout defines, and its click handler
        // below ignores taps.
        if (permissionScopeConfig.isEnable) {
            ivItemPermissionCheckbox.isEnabled = true
            ivItemPermissionCheckbox.isSelected = permissionScopeConfig.isSelected
        } else {
            // 不可用：灰色的勾，拉不动
            ivItemPermissionCheckbox.isEnabled = false
        }

        scopeItemView.setOnClickListener {
            if (permissionScopeConfig.isEnable) {
                val selected = ivItemPermissionCheckbox.isSelected
                ivItemPermissionCheckbox.isSelected = !selected
                // The config is updated together with the icon, so the keys collected later match
                // what the user sees.
                permissionScopeConfig.isSelected = !selected
            }
        }
        return scopeItemView
    }

    private fun oneKeySignIn() {
        // A null checkbox compares as not false, so sign-in goes ahead; only an explicitly
        // unchecked box shows the tips.
        if (ivAgreementCheckBox?.isSelected == false) {
            showUncheckAgreementTips()
            return
        }

        // If the list was never loaded, no keys are sent, but the dialog still closes.
        permissionScopeConfigList?.run {
            val filterList = filter { it.isSelected }
            val permissionArray = filterList.map { it.permissionKey }.toTypedArray()
            confirmSignInListener?.onOneKeySignIn(permissionArray)
        }
        dismissAllowingStateLoss()
    }

    private fun setPermissionScopeTitle(gameName: String) {
        tvPermissionTitle?.run {
            val title = String.format(
                Locale.US,
                activity.getString(R.string.xd_acc_one_key_sign_in_permission_scope_title),
                gameName
            )
            val spannableStringBuilder = SpannableString(title)
            // Only the first occurrence of the name is styled. With an empty name, indexOf returns
            // 0 and endIndex is 0, so the check below skips the spans.
            val startIndex = title.indexOf(gameName)
            val endIndex = startIndex + gameName.length

            if (startIndex >= 0 && endIndex >= 0 && endIndex > startIndex) {
                spannableStringBuilder.setSpan(
                    ForegroundColorSpan(Color.BLACK),
                    startIndex,
                    endIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannableStringBuilder.setSpan(
                    StyleSpan(Typeface.BOLD),
                    startIndex,
                    endIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            text = spannableStringBuilder
        }
    }

    /**
     * Rows are built only for configs with isSupportShowDescription, yet hidden configs stay in
     * the list. Their preset isSelected values are still sent at sign-in.
     */
    private fun setupPermissionScope() {
        permissionScopeConfigList = TapOneKeySignInHelper.getPermissionScopeConfigList()
        permissionScopeConfigList?.run {
            if (isNotEmpty()) {
                forEach { config ->
                    if (config.isSupportShowDescription) {
                        llPermissionContainer?.addView(generateScopeItemView(config))
                    }
                }
            }
        }
    }

    /**
     * Builds a prompt with a tappable agreement title that opens the same web page as the
     * agreement link. Its confirm button signs in without ticking the main checkbox.
     */
    private fun showUncheckAgreementTips() {
        val message = "进入下一步前，请仔细阅读并同意" + "《TapTap用户授权服务协议》"
        val startIndex = message.indexOf("《TapTap用户授权服务协议》")
        val ssb = SpannableString(message)
        // setSpan throws if the start index is negative; the phrase is concatenated into the
        // message, so indexOf finds it here.
        try {
            ssb.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val title = ""
                    val url = "https://developer.taptap.cn/docs/user-licence-service-agreement/"

                    val dialogFragment: WebViewDialogFragment =
                        WebViewDialogFragment.newInstance(title, url)
                    if (!dialogFragment.isAdded) {
                        dialogFragment.show(activity.fragmentManager, WebViewDialogFragment.TAG)
                    }
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = activity.resources.getColor(com.xd.intl.common.R.color.xdg_color_15c5ce)
                    ds.isUnderlineText = false //去掉下划线
                }
            }, startIndex, startIndex + "《TapTap用户授权服务协议》".length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val dialog = XDCommonDialog.newInstance(
            "服务协议与隐私政策",
            ssb, false,
            "",
            "同意并继续",
            null,
            null,
            {
                // Mirrors oneKeySignIn: it collects the keys of selected configs, reports them and
                // closes this dialog.
                permissionScopeConfigList?.run {
                    val filterList = filter { it.isSelected }
                    val permissionArray = filterList.map { it.permissionKey }.toTypedArray()
                    confirmSignInListener?.onOneKeySignIn(permissionArray)
                }
                dismissAllowingStateLoss()
                false
            }
        )
        dialog.show(activity.fragmentManager, "XDCommonDialog")
    }

    /**
     * A back press is reported as a cancel, like the close button.
     */
    override fun onDialogBackPressed() {
        confirmSignInListener?.onSignInCancel()
        super.onDialogBackPressed()
    }

    override fun setupDialogSize(width: Int, height: Int) {
        // The width is min(335dp, screen − 40dp). For example, a 360dp-wide screen gives 320dp.
        val maxDialogWidth = Res.getScreenWidth(activity) - mDialogHorizontalPaddingSize
        val realWidth = mCommonDialogWidth.coerceAtMost(maxDialogWidth)

        // Height is capped only in landscape. With a 320dp-tall screen, the cap is 320 − 72 =
        // 248dp, which is less than 288dp, so 248dp is used. Otherwise the dialog wraps its
        // content.
        val realHeight = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val maxDialogHeight = Res.getScreenHeight(activity) - mDialogVerticalPaddingSize
            if (mCommonDialogHeight > maxDialogHeight) {
                maxDialogHeight
            } else {
                ViewGroup.LayoutParams.WRAP_CONTENT
            }
        } else {
            ViewGroup.LayoutParams.WRAP_CONTENT
        }
        super.setupDialogSize(realWidth, realHeight)
    }

    /**
     * The callbacks are mutually exclusive per dialog: sign-in paths pass the key array, and close
     * or back report a cancel.
     */
    interface ITapSignInConfirmListener {
        fun onOneKeySignIn(permissionArray: Array<String>)
        fun onSignInCancel()
    }

}
