/*
 * Shows a confirmation dialog for one-key sign-in: a title naming the game, a list of permission
 * scopes that can be toggled, and a checkbox for accepting the authorization agreement. The scope
 * rows write their selection straight back into the shared PermissionScopeConfig objects kept in
 * permissionScopeConfigList, and oneKeySignIn later reads those same objects to collect the chosen
 * keys. The result goes out through ITapSignInConfirmListener, so the listener must be attached
 * through newInstance before the dialog is shown. If the agreement is still unchecked, a second
 * dialog asks for consent and then sends the same keys. setupDialogSize limits the width, and in
 * landscape the height, to the screen.
 */
package com.xd.sdk.account.ui

import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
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
import com.xd.sdk.account.R
import com.xd.sdk.account.analytics.LoginLogger
import com.xd.sdk.account.utils.PermissionScopeConfig
import com.xd.sdk.account.utils.TapOneKeySignInHelper
import com.xd.sdk.common.utils.Res
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.common.widget.WebViewDialogFragment
import com.xd.sdk.common.widget.XDCommonDialog
import com.xd.sdk.core.ui.BaseDialogFragment
import com.xd.sdk.core.utils.AppUtils
import com.xd.sdk.core.utils.CheckClickHelper
import com.xd.sdk.core.utils.UIUtils
import java.util.Locale
import kotlin.math.min

/** 确认TapTap授权弹窗
 */
internal class TapTapSignInConfirmDialogFragment : BaseDialogFragment() {
    companion object {
        private const val AGREEMENT_TITLE = "" //权限服务协议WebView Title
        /**
         * Agreement page opened in the in-app web view, both from the agreement text and from the
         * consent dialog link.
         */
        private const val AGREEMENT_URL = "https://developer.taptap.cn/docs/user-licence-service-agreement/"
        const val TAG = "TapTapSignInConfirmDialogFragment"

        /**
         * 新建实例
         */
        @JvmStatic
        fun newInstance(listener: ITapSignInConfirmListener?): TapTapSignInConfirmDialogFragment {
            val fragment = TapTapSignInConfirmDialogFragment()
            // The listener is kept in a plain field; when it is null, confirm and cancel still
            // dismiss the dialog but report nothing.
            fragment.confirmSignInListener = listener
            return fragment
        }
    }

    private val mCommonDialogWidth by lazy { UIUtils.dp2px(335f) }
    private val mCommonDialogHeight by lazy { UIUtils.dp2px(288f) }
    /**
     * Doubled so that both edges are covered: for example, a 360dp-wide screen gives a width of
     * min(335dp, 360 − 40) = 320dp.
     */
    private val mDialogVerticalPaddingSize by lazy { UIUtils.dp2px(36f) * 2 }
    private val mDialogHorizontalPaddingSize by lazy { UIUtils.dp2px(20f) * 2 }

    /**
     * 权限项列表
     */
    private var llPermissionContainer: LinearLayout? = null

    /**
     * 授权申请标题
     */
    private var tvPermissionTitle: TextView? = null

    /**
     * 授权协议Checkbox
     */
    private var ivAgreementCheckBox: ImageView? = null

    /**
     * 授权申请权限列表
     */
    private var permissionScopeConfigList: List<PermissionScopeConfig>? = null

    /**
     * 一键登录确认与取消的回调
     */
    private var confirmSignInListener: ITapSignInConfirmListener? = null

    override fun getLayoutResId(): Int {
        return R.layout.xd_acc_dialog_taptap_sign_in_confirm
    }

    override fun initView(view: View) {
        //关闭按钮
        view.findViewById<ImageView>(R.id.iv_close)
            .setOnClickListener {
                confirmSignInListener?.onSignInCancel()
                dismissAllowingStateLoss()
            }
        //一键登录按钮
        view.findViewById<TextView>(R.id.tv_one_key_sign_in_button)
            .setOnClickListener {
                // A true result means the tap came too soon after the last one, so it is dropped
                // rather than starting sign-in twice.
                if (CheckClickHelper.antiShakeClickWithTips()) {
                    return@setOnClickListener
                }
                oneKeySignIn()
            }

        //同意协议
        view.findViewById<LinearLayout>(R.id.ll_agreement_container)
            .setOnClickListener { v: View? ->
                ivAgreementCheckBox?.let {
                    // Tapping anywhere in the agreement row flips the checkbox; its isSelected is
                    // the only agreement state that oneKeySignIn checks.
                    it.isSelected = !it.isSelected
                }
            }
        //同意协议选框
        ivAgreementCheckBox = view.findViewById(R.id.iv_agreement_checkbox)

        //TapTap用户授权协议
        view.findViewById<TextView>(R.id.tv_tap_agreement)
            .setOnClickListener {
                if (!CheckClickHelper.antiShakeClickWithTips()) {
                    val webViewDialogFragment = WebViewDialogFragment.newInstance(AGREEMENT_TITLE, AGREEMENT_URL)
                    if (!webViewDialogFragment.isAdded) {
                        webViewDialogFragment.show(activity.fragmentManager, WebViewDialogFragment.TAG)
                    }
                }
            }

        //权限项列表
        llPermissionContainer = view.findViewById(R.id.ll_permission_container)
        //权限标题
        tvPermissionTitle = view.findViewById(R.id.tv_permission_title)
        // Uses the configured game name if it is non-empty, then the app label, then an empty
        // string; with an empty name the title gets no highlight, because the start and end
        // indexes are equal.
        val appName = XDConfigManager.getInstance().xdConfig?.run {
            gameName?.takeIf { it.isNotEmpty() }
        } ?: AppUtils.getAppName(activity) ?: ""
        setPermissionScopeTitle(appName)
        setupPermissionScope()
        LoginLogger.getInstance().taptapAuthorizeConfirmPage()
    }

    /**
     * 关闭TapTap授权Fragment
     */
    override fun onDialogBackPressed() {
        // Cancel is reported before the base class handles the back press, so the caller learns of
        // it even though no button was tapped.
        confirmSignInListener?.onSignInCancel()
        super.onDialogBackPressed()
    }

    /**
     * 设置权限申请协议标题
     */
    private fun setPermissionScopeTitle(gameName: String) {
        tvPermissionTitle?.let {
            val preTitle = activity.getString(R.string.xd_acc_one_key_sign_in_permission_scope_title)
            val totalTitle = String.format(Locale.US, preTitle, gameName)
            val spannableString = SpannableString(totalTitle)
            // indexOf matches the first occurrence, so if the template text already contains the
            // name earlier, that earlier copy gets bold.
            val startIndex = totalTitle.indexOf(gameName)
            val endIndex = startIndex + gameName.length
            // Guards setSpan against a name that is not found (index −1) or is empty.
            if (startIndex >= 0 && endIndex >= 0 && endIndex > startIndex) {
                spannableString.setSpan(ForegroundColorSpan(Color.BLACK), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableString.setSpan(StyleSpan(Typeface.BOLD), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            it.text = spannableString
        }
    }

    /**
     * 配置权限申请信息，生成列表
     */
    private fun setupPermissionScope() {
        // Only items marked for display get a row, but hidden items stay in the stored list and
        // are still counted when keys are collected.
        permissionScopeConfigList = TapOneKeySignInHelper.getPermissionScopeConfigList()?.also {
            if (it.isNotEmpty()) {
                it.forEach { item ->
                    if (item.isSupportShowDescription) {
                        llPermissionContainer?.addView(generateScopeItemView(item))
                    }
                }
            }
        }
    }

    /**
     * 动态生成权限说明View
     */
    private fun generateScopeItemView(scopeConfig: PermissionScopeConfig): View {
        val itemView = LayoutInflater.from(activity)
            .inflate(R.layout.xd_acc_item_permission_scope, llPermissionContainer, false)
        //请求权限的选框
        val ivCheckBox = itemView.findViewById<ImageView>(R.id.iv_item_permission_checkbox)
        //权限说明文字
        val tvDetail = itemView.findViewById<TextView>(R.id.tv_item_permission_scope_detail)
        tvDetail.text = scopeConfig.permissionDescription.orEmpty()
        //Scope不可用时
        if (!scopeConfig.isEnable) {
            // A disabled scope keeps whatever selection the layout gives its checkbox, and the
            // click handler below ignores it.
            ivCheckBox.isEnabled = false
        } else {
            ivCheckBox.isEnabled = true
            ivCheckBox.isSelected = scopeConfig.isSelected
        }
        //点击
        itemView.setOnClickListener {
            if (scopeConfig.isEnable) {
                ivCheckBox.isSelected = !ivCheckBox.isSelected
                // Writing back into the shared config object is what lets oneKeySignIn see the
                // user's choice without reading the views.
                scopeConfig.isSelected = ivCheckBox.isSelected
            }
        }

        return itemView
    }

    /**
     * 一键登录Callback
     */
    private fun oneKeySignIn() {
        //验证协议是否勾选
        if (ivAgreementCheckBox?.isSelected == false) {
            showUncheckAgreementTips()
            return
        }

        // Keys are collected from every selected config, including hidden ones; a null list means
        // the listener is not called, yet the dialog still closes.
        val permissionKeyArray = permissionScopeConfigList?.filter {
            it.isSelected
        }?.map {
            it.permissionKey
        }?.toTypedArray()
        permissionKeyArray?.let {
            confirmSignInListener?.onOneKeySignIn(it)
        }
        dismissAllowingStateLoss()
    }

    /**
     * 在未确认协议的情况下，点击一键登录按钮，弹出提示框
     */
    private fun showUncheckAgreementTips() {
        val tips = "进入下一步前，请仔细阅读并同意《TapTap用户授权服务协议》"
        val agreementTitle = "《TapTap用户授权服务协议》"
        // If the title is not found, the index is −1 and setSpan throws; the catch below then
        // leaves the tip as plain text.
        val keyWordsIndex = tips.indexOf(agreementTitle)
        val spannableString = SpannableString(tips)
        try {
            spannableString.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val webViewDialogFragment = WebViewDialogFragment.newInstance("", AGREEMENT_URL)
                    if (!webViewDialogFragment.isAdded) {
                        webViewDialogFragment.show(activity.fragmentManager, WebViewDialogFragment.TAG)
                    }
                }

                override fun updateDrawState(ds: TextPaint) {
                    // Link text takes the shared accent color with no underline, so the agreement
                    // title stands out from the rest of the tip.
                    ds.color = activity.resources.getColor(com.xd.sdk.common.R.color.xdg_color_15c5ce)
                    ds.isUnderlineText = false
                }
            }, keyWordsIndex, keyWordsIndex + agreementTitle.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The confirm action collects the keys just as oneKeySignIn does and closes this fragment
        // too, counting as consent without ticking the checkbox.
        XDCommonDialog.newInstance("服务协议与隐私政策", spannableString, false, "", "同意并继续", null, null) {
            //同意并继续
            val permissionKeyArray = permissionScopeConfigList?.filter {
                it.isSelected
            }?.map {
                it.permissionKey
            }?.toTypedArray()
            permissionKeyArray?.let {
                confirmSignInListener?.onOneKeySignIn(it)
            }
            dismissAllowingStateLoss()
            false
        }.show(activity.fragmentManager, "XDCommonDialog")
        }

        /**
         * 一键登录确认结果回调
         */
        internal interface ITapSignInConfirmListener {
            /**
             * 确认一键登录，返回已勾选的权限Key
             */
            fun onOneKeySignIn(scope: Array<String>)

            /**
             * 取消TapTap授权
             */
            fun onSignInCancel()
        }

    /**
     * The incoming sizes are ignored; for example, a landscape screen 340dp tall gives 340 − 72 =
     * 268dp, which is less than 288dp, so the height is capped at 268dp.
     */
    override fun setupDialogSize(dialogWidth: Int, dialogHeight: Int) {
        //最大宽度
        val maxDialogWidth = min(mCommonDialogWidth, Res.getScreenWidth(activity) - mDialogHorizontalPaddingSize)
        //最大HEIGHT
        val maxDialogHeight = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val screenHeight = Res.getScreenHeight(activity) - mDialogVerticalPaddingSize
            if (mCommonDialogHeight > screenHeight) {
                screenHeight
            } else {
                // When the usual 288dp fits, the height stays wrap-content rather than being
                // fixed.
                ViewGroup.LayoutParams.WRAP_CONTENT
            }
        } else {
            ViewGroup.LayoutParams.WRAP_CONTENT
        }
        super.setupDialogSize(maxDialogWidth, maxDialogHeight)
    }
}
