/*
 * Runs a one-time-code dialog that logs in, binds or unbinds a phone or email account, with the
 * flow chosen by the OtpType. initOtpType shapes the views for that type, the click handlers turn
 * user input into OtpAction calls on OtpViewModel, and addViewStateObserver turns the model's
 * OtpViewState stream back into toasts, error tips, a resend countdown, a captcha dialog or a
 * final result. Only the OtpType and the unbinding account survive recreation through the
 * saved-state Bundle. The area-code list is built once, with the current session's region moved to
 * the front and marked selected.
 */
package com.xd.intl.account.v2.ui.otp

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputType
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.TextViewCompat
import com.xd.intl.account.R as AccountR
import com.xd.intl.account.bean.CodeSendResult
import com.xd.intl.account.bean.UnbindTypeBean
import com.xd.intl.account.utils.ErrorHandler
import com.xd.intl.account.v2.bean.AreaCodeInfo
import com.xd.intl.account.v2.domain.model.EmailLoginReqParam
import com.xd.intl.account.v2.domain.model.EmailUnionToken
import com.xd.intl.account.v2.domain.model.LoginException
import com.xd.intl.account.v2.domain.model.PhoneLoginReqParam
import com.xd.intl.account.v2.domain.model.PhoneUnionToken
import com.xd.intl.account.v2.widget.PhoneAreaSelectorWindow
import com.xd.intl.common.R
import com.xd.intl.common.base.BaseDialogFragment
import com.xd.intl.common.base.gone
import com.xd.intl.common.base.visible
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.entities.SubAgreement
import com.xd.intl.common.tracker.aliyun.LoginLogger
import com.xd.intl.common.ui.CaptchaDialogFragment
import com.xd.intl.common.ui.XDWebViewActivity
import com.xd.intl.common.utils.CurrentSessionDataManager
import com.xd.intl.common.utils.GsonUtils
import com.xd.intl.common.utils.LifeUtil
import com.xd.intl.common.utils.LocalCacheManager
import com.xd.intl.common.utils.ToastUtils
import com.xd.intl.common.utils.UIUtils
import com.xd.intl.common.widget.TDSToastManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.Locale

/**
 * The type has to be settled, by newInstance or by onCreate's restore, before initView first
 * touches viewModel, because the lazy model captures otpType on first access and later changes to
 * the field do not reach it.
 */
class OtpLoginDialogFragment : BaseDialogFragment(), View.OnClickListener {
    /**
     * Defaults to EmailOtpType.Login; newInstance overwrites it, and onCreate replaces it from the
     * saved Bundle when the dialog is recreated.
     */
    private var otpType: OtpType = EmailOtpType.Login
    /**
     * Set only by newInstance and never written to the Bundle, so a recreated fragment has no
     * listener and its onResult calls do nothing.
     */
    private var listener: OnOtpResultListener? = null
    /**
     * Created on the first tap of the area-code view, and only when more than one area code
     * exists; later taps reuse the same window.
     */
    private var phoneAreaSelectorWindow: PhoneAreaSelectorWindow? = null

    /**
     * -------------------------------------------- View ------------------------------------------------
     */
    private var flContentContainer: FrameLayout? = null

    private var tvTitle: TextView? = null

    private var llAccountInput: LinearLayout? = null
    private var tvPhoneAreaCode: TextView? = null // 国际电话区号
    private var etAccountInput: EditText? = null  // 账号
    private var tvAccountInputError: TextView? = null  // 账号错误提示
    private var ivEtClear: ImageView? = null // 账号全部清除按钮

    private var llCodeInput: LinearLayout? = null
    private var etCodeInput: EditText? = null // 验证码
    private var tvCodeInputError: TextView? = null // 验证码错误提示
    private var tvSendCode: TextView? = null // 发送验证码

    private var tvLogIn: TextView? = null
    private var llProtocolContainer: LinearLayout? = null // 相关协议
    private var tvUserAgreementTitle: TextView? = null
    private var tvPrivacyPolicyTitle: TextView? = null
    private var tvBottomTips: TextView? = null
    private var llUnbindAccountContainer: LinearLayout? = null // 解绑时发送验证码的账号
    private var tvUnbindAccount: TextView? = null
    private var tvSendToTitle: TextView? = null

    /**
     * -------------------------------------------- Data ------------------------------------------------
     */
    /**
     * 支持用户选择的国际电话区号列表
     */
    private val phoneAreaCodeInfoList: ArrayList<AreaCodeInfo> by lazy {
        // Built on first use: the cached list, or the three defaults, reordered so the session
        // region comes first with isSelected set on index 0.
        getAreaCodeInfoList()
    }

    // 倒计时
    private var countDownTimer: CountDownTimer? = null

    /**
     * Lazy, so the model is built on first access (the PageView event in initOtpType) with
     * whatever otpType holds at that moment.
     */
    private val viewModel by lazy { OtpViewModel(otpType) }
    /**
     * Holds the view-state subscription; onDestroy clears it so no emissions reach views after the
     * dialog is destroyed.
     */
    private val disposable = CompositeDisposable()

    /*************************************************** init methods *************************************************/
    private fun addViewStateObserver() {
        // Emissions are delivered on the main thread because every branch touches views, shows
        // toasts or dismisses the dialog; subscribeOn only moves the subscribe call to the io
        // scheduler.
        viewModel.viewStateSubject
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                when (it) {
                    is OtpViewState.ShowToastMessage -> {
                        ToastUtils.showShort(activity, it.message)
                    }

                    is OtpViewState.ShowAccountErrorTips -> {
                        showAccountInputErrorTips(it.message)
                    }

                    is OtpViewState.ShowCodeErrorTips -> {
                        showCodeInputErrorTips(it.message)
                    }

                    is OtpViewState.ShowCountDownTimer -> {
                        // A successful send shows the "code sent" toast and starts the resend
                        // countdown driven by the server's CodeSendResult.
                        ToastUtils.showShort(activity, getLocalizedString(R.string.xdg_code_send_tips))
                        countDownResendButton(it.codeSendResult)
                    }

                    is OtpViewState.ShowRiskView -> {
                        // Logs the captcha page view before opening the captcha dialog; a passed
                        // captcha comes back through showRiskView and retries the send with the
                        // verify parameter.
                        viewModel.trackEvent(OtpLogEvent.CaptchaPageView(it.captchaScene))
                        showRiskView(it.captchaScene)
                    }

                    is OtpViewState.UnionLoginSuccess -> {
                        LoginLogger.getInstance().login2AuthorizeSuccess()
                        listener?.onResult(Result.success(it.accessToken))
                        // Success is handed to the listener wrapped in Result.success, and the
                        // dialog closes with state loss allowed so that closing works even after
                        // the host has saved its state.
                        dismissAllowingStateLoss()
                    }

                    is OtpViewState.BindProcessResult -> {
                        listener?.onResult(Result.success(it.bindStatusBean))
                        dismissAllowingStateLoss()
                    }

                    is OtpViewState.Loading -> {
                        // A single Loading state drives both showing and hiding the shared loading
                        // toast, depending on isLoading().
                        if (it.isLoading()) {
                            TDSToastManager.instance().showLoading(activity)
                        } else {
                            TDSToastManager.instance().dismiss()
                        }
                    }

                    is OtpViewState.EmailConflictError -> {
                        // The first callback does nothing; the second puts the server's error
                        // message, or the generic retry text when errorMsg is null, under the code
                        // field.
                        ErrorHandler.handleAccountError(activity, it.networkError, {
                        }, {
                            showCodeInputErrorTips(it.networkError.errorMsg ?: getLocalizedString(R.string.tds_network_error_safe_retry))
                        })
                    }
                }
            }.let(disposable::add)
    }


    /**
     * 倒数用来发送验证码的按钮
     */
    private fun countDownResendButton(codeSendResult: CodeSendResult) {
        // The button stays disabled for the whole countdown, and any running timer is cancelled
        // first, so a second send never leaves two timers writing into the same view.
        tvSendCode?.isEnabled = false
        countDownTimer?.cancel()
        // A null, zero or negative resendTime falls back to 60 seconds; for example, resendTime 30
        // gives a 30000 ms timer that ticks every 1000 ms.
        val delaySec = codeSendResult.resendTime?.takeIf { it > 0 } ?: 60 // 倒计时秒数
        countDownTimer = object : CountDownTimer(delaySec * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Shows the remaining whole seconds from integer division, so 29400 ms left
                // displays "29 s", in a grey colour while the button is disabled.
                tvSendCode?.text = "${millisUntilFinished / 1000} s"
                tvSendCode?.setTextColor(resources.getColor(R.color.xdg_color_cacaca))
            }

            // When the timer ends, the button re-enables with the retry label and its
            // pressed-state colour selector.
            override fun onFinish() {
                tvSendCode?.text = getLocalizedString(R.string.xdg_retry)
                tvSendCode?.isEnabled = true
                tvSendCode?.setTextColor(resources.getColorStateList(AccountR.color.xd_acc_color_selector_send_text_press_status))
            }
        }.apply { start() }
    }

    /**
     * 生成联系客服的提示文字
     */
    private fun generateCustomerServiceTipsSpanned(): Spanned {
        // The customer-service label is put into the localized template, then located again in the
        // formatted text so that only that part gets colour and bold.
        val textCS = getLocalizedString(R.string.xdg_customer_service)
        val content = String.format(
            Locale.US, getLocalizedString(R.string.xdg_login_contact_customer_service_tips), textCS
        )
        return SpannableString(content).apply {
            if (content.contains(textCS)) {
                val textCSIndex = content.indexOf(textCS)
                val textCSIndexEnd = textCSIndex + textCS.length
                // The range test fails only when the label is empty (start 0, end 0); in that case
                // no span is added and the plain text is returned.
                if (textCSIndex in 0..<textCSIndexEnd) {
                    // Any exception from setSpan is swallowed, which leaves the text readable
                    // without styling.
                    try {
                        setSpan(
                            ForegroundColorSpan(
                                ResourcesCompat.getColor(
                                    LifeUtil.getApp().resources, R.color.xdg_color_111111, null
                                )
                            ), textCSIndex, textCSIndexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        setSpan(StyleSpan(Typeface.BOLD), textCSIndex, textCSIndexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    } catch (e: Exception) {
                        // ignore
                    }
                }
            }
        }
    }

    /*************************************************** util methods *************************************************/
    private fun generateOptTypeString(optType: OtpType): String {
        // These keys must match the strings onCreate reads back; an Unbinding type's account is
        // saved separately under "unbind_extra_account".
        return when (optType) {
            PhoneOtpType.Login -> "PhoneLogin"
            PhoneOtpType.Binding -> "PhoneBinding"
            is PhoneOtpType.Unbinding -> "PhoneUnbinding"
            EmailOtpType.Login -> "EmailLogin"
            EmailOtpType.Binding -> "EmailBinding"
            is EmailOtpType.Unbinding -> "EmailUnbinding"
        }
    }

    private fun hideSoftInput() {
        // Clearing focus first triggers the inputs' focus listeners, so their borders go back to
        // the unfocused style before the keyboard is hidden through the window insets controller.
        etAccountInput?.clearFocus()
        etCodeInput?.clearFocus()
        flContentContainer?.let {
            ViewCompat.getWindowInsetsController(it)?.hide(WindowInsetsCompat.Type.ime())
        }
    }

    /**
     * 更新输入框的提示文字和UI内容
     */
    private fun initOtpType() {
        // The first viewModel access happens here, so otpType must already be final by this point.
        viewModel.trackEvent(OtpLogEvent.PageView)
        when (otpType) {
            PhoneOtpType.Login -> {
                tvTitle?.text = getLocalizedString(R.string.xdg_phone_login_title)

                // 选择国际电话区号
                tvPhoneAreaCode?.visible()
                // 默认选择本地会话的国家/地区
                val selectedAreaCodeInfo = phoneAreaCodeInfoList.firstOrNull()
                // Shows the first list entry, which getAreaCodeInfoList has moved to the session
                // region and marked selected.
                tvPhoneAreaCode?.text = selectedAreaCodeInfo?.areaCodeName
                // 选择区号后面的箭头
                setupPhoneAreaCodeArrowBounds()

                // 账号输入框的值是电话号码
                etAccountInput?.hint = getLocalizedString(R.string.xdg_phone_input_hint)
                // Phone input type, so the keyboard offers digits; the area code is shown in its
                // own view rather than typed in.
                etAccountInput?.inputType = InputType.TYPE_CLASS_PHONE

                // 登录按钮
                tvLogIn?.text = getLocalizedString(R.string.xdg_log_in)

                // 相关协议
                setupSubAgreement()
                // Login shows the agreement links and hides the bottom tips; the binding branches
                // do the opposite.
                tvBottomTips?.gone()

                // 主要内容先是总是账号框，下面没有布局
                llAccountInput?.visible()
                llUnbindAccountContainer?.gone()
            }

            PhoneOtpType.Binding -> {
                tvTitle?.text = getLocalizedString(R.string.xdg_phone_bind_title)

                // 选择国际电话区号
                // 默认选择本地会话的国家/地区
                val selectedAreaCodeInfo = phoneAreaCodeInfoList.firstOrNull()
                tvPhoneAreaCode?.text = selectedAreaCodeInfo?.areaCodeName
                tvPhoneAreaCode?.visible()
                // 选择区号后面的箭头
                setupPhoneAreaCodeArrowBounds()
                // 账号输入框
                etAccountInput?.hint = getLocalizedString(R.string.xdg_phone_input_hint)
                etAccountInput?.inputType = InputType.TYPE_CLASS_PHONE

                // 登录按钮
                tvLogIn?.text = getLocalizedString(R.string.tds_bind)

                // 不需要相关协议
                llProtocolContainer?.gone()
                // 底部提示语
                tvBottomTips?.visible()
                // Binding shows the customer-service hint, with the service label in bold and
                // coloured.
                tvBottomTips?.text = generateCustomerServiceTipsSpanned()

                // 主要内容先是总是账号框，下面没有布局
                llAccountInput?.visible()
                llUnbindAccountContainer?.gone()
            }

            is PhoneOtpType.Unbinding -> {
                // Unbinding needs no typed account: the code is sent at once to the account passed
                // in, and the account row is replaced by a read-only "send to" row.
                tvTitle?.text = getLocalizedString(R.string.xdg_enter_code_tips)

                // "验证"按钮
                tvLogIn?.text = getLocalizedString(R.string.xdg_verify)

                // 隐藏相关协议
                llProtocolContainer?.gone()
                // 底部提示语
                tvBottomTips?.visible()
                tvBottomTips?.text = getLocalizedString(R.string.xdg_unbind_bottom_tips)

                // 进来就调用获取发送验证码的方法
                requestSendOtpCode((otpType as PhoneOtpType.Unbinding).account)

                // 脱离账号框，使用新的, 文字使用外部传入的手机号码
                llAccountInput?.gone()
                llUnbindAccountContainer?.visible()
                // Shows the account carried by the Unbinding type; the same value is used again
                // when sending, retrying after a captcha, submitting and saving state.
                tvUnbindAccount?.text = (otpType as PhoneOtpType.Unbinding).account
            }

            EmailOtpType.Login -> {
                tvTitle?.text = getLocalizedString(R.string.xdg_email_login_title)

                // 隐藏国际电话区号
                tvPhoneAreaCode?.gone()

                // 账号输入框的值是邮箱地址
                etAccountInput?.hint = getLocalizedString(R.string.xdg_email_input_hint)
                // Email branches hide the area code and switch the keyboard to email-address
                // input.
                etAccountInput?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS

                // 登录按钮
                tvLogIn?.text = getLocalizedString(R.string.xdg_log_in)

                // 相关协议
                setupSubAgreement()
                tvBottomTips?.gone()

                // 主要内容先是总是账号框，下面没有布局
                llAccountInput?.visible()
                llUnbindAccountContainer?.gone()
            }

            EmailOtpType.Binding -> {
                tvTitle?.text = getLocalizedString(R.string.xdg_email_bind_title)

                // 隐藏国际电话区号
                tvPhoneAreaCode?.gone()

                // 账号输入框的值是邮箱地址
                etAccountInput?.hint = getLocalizedString(R.string.xdg_email_input_hint)
                etAccountInput?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS

                // 绑定按钮
                tvLogIn?.text = getLocalizedString(R.string.tds_bind)

                // 不需要相关协议
                llProtocolContainer?.gone()
                // 底部提示语
                tvBottomTips?.visible()
                tvBottomTips?.text = generateCustomerServiceTipsSpanned()

                // 主要内容先是总是账号框，下面没有布局
                llAccountInput?.visible()
                llUnbindAccountContainer?.gone()
            }

            is EmailOtpType.Unbinding -> {
                tvTitle?.text = getLocalizedString(R.string.xdg_enter_code_tips)

                // 隐藏国际电话区号
                tvPhoneAreaCode?.gone()

                // "验证"按钮
                tvLogIn?.text = getLocalizedString(R.string.xdg_verify)

                // 隐藏相关协议
                llProtocolContainer?.gone()
                // 底部提示语
                tvBottomTips?.visible()
                tvBottomTips?.text = getLocalizedString(R.string.xdg_unbind_bottom_tips)

                // 进来就调用获取发送验证码的方法
                requestSendOtpCode((otpType as EmailOtpType.Unbinding).account)

                // 脱离账号框，使用新的, 文字使用外部传入的账号
                llAccountInput?.gone()
                llUnbindAccountContainer?.visible()
                // Same read-only "send to" layout as phone unbinding, filled with the email
                // account.
                tvUnbindAccount?.text = (otpType as EmailOtpType.Unbinding).account
            }
        }
    }

    /**
     * 请求登录
     */
    private fun requestLogIn(
        account: String, code: String
    ) {
        // Uses the non-short-circuit and, so both checks always run; with an empty account and an
        // empty code, both error tips appear at once.
        if (!(validateAccount(account) and validCodeInput(code))) {
            return
        }
        when (otpType) {
            PhoneOtpType.Login, PhoneOtpType.Binding -> {
                // Uses whichever entry is flagged isSelected; getAreaCodeInfoList flags the first
                // entry, so an entry is found even if the picker was never opened.
                val selectedAreaCodeInfo = phoneAreaCodeInfoList.firstOrNull { it.isSelected }
                // Joins the area code and the typed number with a space; for example, areaCode
                // "852" and input "12345678" give "852 12345678".
                val token = PhoneUnionToken(
                    // 格式: 区号 手机号
                    account = "${selectedAreaCodeInfo?.areaCode} ${etAccountInput?.text.toString()}",
                    code = etCodeInput?.text?.toString(),
                )
                when (otpType) {
                    PhoneOtpType.Login -> viewModel.onAction(OtpAction.LogIn(token))
                    PhoneOtpType.Binding -> viewModel.onAction(OtpAction.Bind(token))
                    else -> {}
                }
            }

            is PhoneOtpType.Unbinding -> {
                // Unbinding sends only the entry type and the code, with no account, matching
                // SendCode4Unbind, which also sends empty request params.
                viewModel.onAction(
                    OtpAction.Unbind(
                        UnbindTypeBean(LoginEntryType.PHONE.type, etCodeInput?.text?.toString())
                    )
                )
            }

            EmailOtpType.Login, EmailOtpType.Binding -> {
                // Email login and binding send the typed address and code as they are, without
                // trimming.
                val token = EmailUnionToken(
                    account = etAccountInput?.text?.toString(),
                    code = etCodeInput?.text?.toString(),
                )
                when (otpType) {
                    EmailOtpType.Login -> viewModel.onAction(OtpAction.LogIn(token))
                    EmailOtpType.Binding -> viewModel.onAction(OtpAction.Bind(token))
                    else -> {}
                }
            }

            is EmailOtpType.Unbinding -> {
                viewModel.onAction(
                    OtpAction.Unbind(
                        UnbindTypeBean(LoginEntryType.EMAIL.type, etCodeInput?.text?.toString())
                    )
                )
            }
        }
    }


    /**
     * 发送登录/绑定场景的验证码
     * @param account 用户的账号
     * @param captchaVerifyParam 人机验证通过后返回的凭证
     */
    @SuppressLint("SetTextI18n")
    private fun requestSendOtpCode(account: String, captchaVerifyParam: String? = null) {
        // 校验账号
        if (!validateAccount(account)) return

        // Login and binding send the account the user typed; unbinding sends empty params, while
        // validateAccount still checks the account passed in.
        when (otpType) {
            PhoneOtpType.Login, PhoneOtpType.Binding -> {
                // Falls back to an empty area code when no entry is flagged selected.
                val selectedAreaCodeInfo =
                    phoneAreaCodeInfoList.firstOrNull { it.isSelected }?.areaCode ?: ""
                viewModel.onAction(
                    OtpAction.SendCode(
                        PhoneLoginReqParam(phone = account, areaCode = selectedAreaCodeInfo), captchaVerifyParam
                    )
                )
            }

            is PhoneOtpType.Unbinding -> {
                // 解绑的时候用户需要二次验证，使用用户当前账号所绑定的账号从后台发送验证码
                viewModel.onAction(
                    OtpAction.SendCode4Unbind(
                        PhoneLoginReqParam(), captchaVerifyParam
                    )
                )
            }

            // captchaVerifyParam is null on a normal send and carries the captcha token on the
            // retry from showRiskView.
            EmailOtpType.Login, EmailOtpType.Binding -> {
                viewModel.onAction(
                    OtpAction.SendCode(EmailLoginReqParam(email = account), captchaVerifyParam)
                )
            }

            is EmailOtpType.Unbinding -> {
                // 解绑的时候用户需要二次验证，使用用户当前账号所绑定的账号从后台发送验证码
                viewModel.onAction(
                    OtpAction.SendCode4Unbind(EmailLoginReqParam(), captchaVerifyParam)
                )
            }
        }
    }

    private fun setupPhoneAreaCodeArrowBounds() {
        val arrowHeight = UIUtils.dp2px(16f)
        // Index 2 of compoundDrawablesRelative is the end drawable; it is sized to a 16dp square,
        // and nothing happens if no end drawable is set.
        tvPhoneAreaCode?.compoundDrawablesRelative?.get(2)?.setBounds(0, 0, arrowHeight, arrowHeight)
    }

    private fun setupSubAgreement() {
        // 相关协议
        llProtocolContainer?.visible()
        // Agreement URLs come from the cached server config when one exists; otherwise a built-in
        // pair of terms and privacy URLs is used.
        val agreementConfigV2 = LocalCacheManager.getServerAgreementConfigV2Cache()
        // 默认用户协议
        val defTermOfService = "https://agreements.example/sdk-agreement-1.0.0.html"
        // 默认隐私政策
        val defPrivacyPolicy = "https://agreements.example/sdk-privacy-1.0.0.html"

        // A missing config or a null agreements list falls back to the two built-in entries, keyed
        // by the same type strings the lookups below use.
        val list = agreementConfigV2?.agreements ?: arrayListOf(
            SubAgreement(
                type = "terms-of-service", url = defTermOfService
            ), SubAgreement(type = "privacy-policy", url = defPrivacyPolicy)
        )
        listOf(tvUserAgreementTitle).forEach {
            // An entry that is missing, or whose URL is null or empty, falls back to the built-in
            // terms URL.
            val subAgreementUrl =
                list.find { it.type == "terms-of-service" }?.url.takeIf { !it.isNullOrEmpty() }
                    ?: defTermOfService
            val title = getLocalizedString(R.string.xdg_user_agreement)
            it?.text = title
            it?.setOnClickListener {
                viewModel.trackEvent(OtpLogEvent.ButtonClick(OtpLogEvent.ButtonType.UserAgreement))
                // The URL and title are captured when the views are set up, so a later change to
                // the cache does not reach these handlers.
                XDWebViewActivity.launchActivity(
                    activity, subAgreementUrl, title
                )
            }
        }

        listOf(tvPrivacyPolicyTitle).forEach {
            val subAgreementUrl =
                list.find { it.type == "privacy-policy" }?.url.takeIf { !it.isNullOrEmpty() }
                    ?: defPrivacyPolicy
            val title = getLocalizedString(R.string.xdg_privacy_policy)
            it?.text = title
            it?.setOnClickListener {
                viewModel.trackEvent(OtpLogEvent.ButtonClick(OtpLogEvent.ButtonType.PrivacyPolicy))
                XDWebViewActivity.launchActivity(
                    activity, subAgreementUrl, title
                )
            }
        }
    }

    /**
     * 展示账号输入错误框
     * @param message 错误提示信息
     */
    @SuppressLint("SetTextI18n")
    private fun showAccountInputErrorTips(message: String) {
        // 账号输入框
        llAccountInput?.setBackgroundResource(AccountR.drawable.xd_acc_shape_stroke_f64c4c_1dp_rectangle)
        // Switches the account row to the red-border drawable; the focus listener will not restyle
        // the row while this error text is non-empty.
        tvAccountInputError?.text = message
    }

    /**
     * 展示验证码输入错误框
     * @param message 错误提示信息
     */
    @SuppressLint("SetTextI18n")
    private fun showCodeInputErrorTips(message: String) {
        // 验证码输入框
        llCodeInput?.setBackgroundResource(AccountR.drawable.xd_acc_shape_stroke_f64c4c_1dp_rectangle)
        // Same for the code row; typing any character clears the text, which lets focus changes
        // restyle the border again.
        tvCodeInputError?.text = message
    }

    /**
     * 展示人机验证view
     * @param captchaScene 服务器给的验证场景码
     */
    private fun showRiskView(captchaScene: String) {
        // Shows the captcha as a child dialog; failure, or success with an empty token, does
        // nothing, so the user must tap send again.
        CaptchaDialogFragment.newInstance(
            captchaScene, object : CaptchaDialogFragment.ICaptchaResultListener {
                override fun onCaptchaResult(result: Result<String>) {
                    if (result.isSuccess) {
                        // 人机验证成功，触发再次请求发送验证码
                        viewModel.trackEvent(OtpLogEvent.CaptchaSuccess(captchaScene))
                        // A passed captcha yields a token that is forwarded to the server as
                        // captchaVerifyParam on the resend.
                        val verifyParam = result.getOrNull()
                        if (!verifyParam.isNullOrEmpty()) {
                            // Resends to the same account as the first attempt: the Unbinding
                            // account, or the text currently in the account field.
                            val account = when (otpType) {
                                is EmailOtpType.Unbinding -> (otpType as EmailOtpType.Unbinding).account
                                is PhoneOtpType.Unbinding -> (otpType as PhoneOtpType.Unbinding).account
                                else -> etAccountInput?.text?.toString() ?: ""
                            }
                            requestSendOtpCode(account, captchaVerifyParam = verifyParam)
                        }
                    }
                }
            }).show(childFragmentManager, CaptchaDialogFragment::class.java.simpleName)
    }

    /*************************************************** valid methods *************************************************/
    /**
     * 验证验证码输入框, 如果返回false，说明没有通过验证
     */
    private fun validCodeInput(code: String): Boolean {
        // Only emptiness is checked; any non-empty code is accepted here and left to the server to
        // verify.
        return when {
            code.isEmpty() -> {
                // |^_^| 验证码不能为空
                showCodeInputErrorTips(getLocalizedString(R.string.xdg_code_input_invalid_tips))
                false
            }

            else -> true
        }
    }

    /**
     * 验证输入的账号
     * @return 返回false，说明没有通过验证
     */
    private fun validateAccount(account: String): Boolean = when {
        // Only emptiness is checked, and the message depends on whether the type is a PhoneOtpType
        // or an email type.
        account.isEmpty() -> {
            // |^_^| 邮件地址不能为空
            // |^_^| 手机号码不能为空
            val tips = getLocalizedString(
                if (otpType is PhoneOtpType) R.string.xdg_phone_input_invalid_tips
                else R.string.xdg_email_input_invalid_tips
            )
            showAccountInputErrorTips(tips)
            false
        }

        else -> {
            true
        }
    }

    /*************************************************** life-cycle methods *************************************************/
    override fun getLayoutResId(): Int = AccountR.layout.dialog_otp_login

    @SuppressLint("ClickableViewAccessibility")
    override fun initView(view: View) {
        // Adjust-resize lets the dialog shrink when the keyboard opens, so the inputs stay
        // visible.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // 关闭弹框
        view.findViewById<ImageView>(AccountR.id.iv_close).setOnClickListener(this)

        // 主要内容
        flContentContainer = view.findViewById(AccountR.id.fl_content_container)

        // 标题
        tvTitle = view.findViewById<TextView>(AccountR.id.tv_title)?.apply {
            // The title auto-sizes between 10 and 14 dip in 1-dip steps, so long localized titles
            // fit on the line.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 10, 14, 1, TypedValue.COMPLEX_UNIT_DIP)
        }

        // 解绑时需要给绑定的账号发送验证码
        llUnbindAccountContainer = view.findViewById(AccountR.id.ll_unbind_account_container)
        tvSendToTitle = view.findViewById<TextView>(AccountR.id.tv_send_to_title)?.apply {
            text = getLocalizedString(R.string.xdg_send_to)
        }
        tvUnbindAccount = view.findViewById(AccountR.id.tv_unbind_account)

        // 输入框
        llAccountInput = view.findViewById(AccountR.id.ll_account_input)
        tvPhoneAreaCode = view.findViewById<TextView>(AccountR.id.tv_phone_area_code)?.apply {
            setOnClickListener(this@OtpLoginDialogFragment)
        }
        etAccountInput = view.findViewById(AccountR.id.et_account_input)
        tvAccountInputError = view.findViewById(AccountR.id.tv_account_input_error)
        // 账号全部清除
        ivEtClear = view.findViewById<ImageView>(AccountR.id.iv_et_clear).apply {
            setOnClickListener {
                // Clearing the text fires afterTextChanged with empty text, which hides this clear
                // button again.
                etAccountInput?.setText("")
            }
        }

        // 验证码输入框
        llCodeInput = view.findViewById(AccountR.id.ll_code_input)
        etCodeInput = view.findViewById(AccountR.id.et_code_input)
        tvCodeInputError = view.findViewById(AccountR.id.tv_code_input_error)
        tvSendCode = view.findViewById<TextView>(AccountR.id.tv_send_code)?.apply {
            setOnClickListener(this@OtpLoginDialogFragment)
        }

        // 登录按钮
        tvLogIn = view.findViewById<TextView>(AccountR.id.tv_log_in)?.apply {
            setOnClickListener(this@OtpLoginDialogFragment)
        }
        // 相关协议
        llProtocolContainer = view.findViewById(AccountR.id.ll_protocol_container)
        tvUserAgreementTitle = view.findViewById<TextView>(AccountR.id.tv_user_agreement_title)?.apply {
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 10, 13, 1, TypedValue.COMPLEX_UNIT_DIP)
        }
        tvPrivacyPolicyTitle = view.findViewById<TextView>(AccountR.id.tv_privacy_policy_title)?.apply {
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 10, 13, 1, TypedValue.COMPLEX_UNIT_DIP)
        }
        tvBottomTips = view.findViewById<TextView>(AccountR.id.tv_bottom_tips)

        // 设置宽高
        flContentContainer?.viewTreeObserver?.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            // The listener removes itself, so the size is set once after the first layout pass.
            override fun onGlobalLayout() {
                flContentContainer?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                val params = flContentContainer?.layoutParams as ViewGroup.MarginLayoutParams
                // Width is 296dp but never wider than the screen minus 40dp; on a 320dp-wide
                // screen it becomes 280dp.
                params.width = UIUtils.dp2px(296f).coerceAtMost(
                    UIUtils.getScreenWidth() - UIUtils.dp2px(40f)
                )
                // Height is 288dp, capped at the screen height minus 44dp, so short screens keep a
                // margin.
                params.height = UIUtils.dp2px(288f).coerceAtMost(
                    UIUtils.getScreenHeight() - UIUtils.dp2px(44f)
                )
                flContentContainer?.layoutParams = params
            }
        })

        // 初始化文案
        etCodeInput?.hint = getLocalizedString(R.string.xdg_enter_the_code)
        // The shared hints are set before initOtpType, which then applies the type-specific text;
        // for unbinding types, initOtpType also fires the first code send.
        tvSendCode?.text = getLocalizedString(R.string.xdg_send_code)
        // 更新UI内容
        initOtpType()

        // 账号输入框变化
        etAccountInput?.apply {
            // The orange or grey focus border is applied only while no account error is shown, so
            // a red error border stays in place until the error text is cleared.
            setOnFocusChangeListener { _, hasFocus ->
                if (tvAccountInputError?.text.isNullOrEmpty()) {
                    llAccountInput?.setBackgroundResource(if (hasFocus) AccountR.drawable.xd_acc_shape_stroke_ff6600_1dp_rectangle else AccountR.drawable.xd_acc_shape_stroke_d2d7d9_1dp_rectangle)
                }
            }
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                // An empty field hides the clear button; any input shows it and clears the error
                // text.
                override fun afterTextChanged(s: Editable?) {
                    if (s.isNullOrEmpty()) {
                        // 全部清除按钮
                        ivEtClear?.gone()
                    } else {
                        // 全部清除按钮
                        ivEtClear?.visible()
                        // 清空错误提示
                        tvAccountInputError?.text = ""
                    }
                }
            })
        }

        // 验证码输入框变化
        etCodeInput?.apply {
            setOnFocusChangeListener { _, hasFocus ->
                if (tvCodeInputError?.text.isNullOrEmpty()) {
                    llCodeInput?.setBackgroundResource(if (hasFocus) AccountR.drawable.xd_acc_shape_stroke_ff6600_1dp_rectangle else AccountR.drawable.xd_acc_shape_stroke_d2d7d9_1dp_rectangle)
                }
            }
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                // Only clears the code error once text is present; deleting back to empty does not
                // bring the error back.
                override fun afterTextChanged(s: Editable?) {
                    if (!s.isNullOrEmpty()) {
                        // 清空错误提示
                        tvCodeInputError?.text = ""
                    }
                }
            })
        }
        // Subscribed last, after every view reference has been assigned.
        addViewStateObserver()
    }

    /**
     * One listener serves the close, area-code, send and submit views, which are told apart by
     * view id.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            AccountR.id.iv_close -> {
                // 左上角的关闭按钮
                LoginLogger.getInstance().login2AuthorizeFailed("Login canceled")
                listener?.onResult(Result.failure(LoginException.CancelException()))
                dismissAllowingStateLoss()
            }

            AccountR.id.tv_phone_area_code -> {
                hideSoftInput()
                // The picker is anchored to the account row and opens only when there is more than
                // one area code to choose from.
                llAccountInput?.let { v ->
                    if (phoneAreaCodeInfoList.size > 1) {
                        // The window is created once; choosing an item updates the area-code
                        // label, and the label's selected state follows the window's focus.
                        if (phoneAreaSelectorWindow == null) {
                            phoneAreaSelectorWindow =
                                PhoneAreaSelectorWindow(activity, v, phoneAreaCodeInfoList).apply {
                                    setOnItemSelectedListener { areaCodeInfo ->
                                        tvPhoneAreaCode?.text = areaCodeInfo.areaCodeName
                                    }
                                }
                            // 区号的选中状态跟随弹窗焦点
                            phoneAreaSelectorWindow?.setOnFocusChangeListener { hasFocus ->
                                tvPhoneAreaCode?.isSelected = hasFocus
                            }
                        }
                        phoneAreaSelectorWindow?.show()
                    }
                }
            }

            // Unbinding resends to its fixed account; the other types validate and send to
            // whatever is in the account field.
            AccountR.id.tv_send_code -> {
                viewModel.trackEvent(OtpLogEvent.ButtonClick(OtpLogEvent.ButtonType.SendCode))
                // 隐藏软键盘
                hideSoftInput()
                when (otpType) {
                    is PhoneOtpType.Unbinding -> requestSendOtpCode((otpType as PhoneOtpType.Unbinding).account)
                    is EmailOtpType.Unbinding -> requestSendOtpCode((otpType as EmailOtpType.Unbinding).account)
                    else -> {
                        // 登录/绑定 手机、邮件
                        requestSendOtpCode(etAccountInput?.text?.toString() ?: "")
                    }
                }
            }

            AccountR.id.tv_log_in -> {
                viewModel.trackEvent(OtpLogEvent.ButtonClick(OtpLogEvent.ButtonType.LogIn))
                // 隐藏软键盘
                hideSoftInput()
                // Unbinding validates its fixed account, so the empty-account check only fails if
                // the caller passed an empty one.
                val account = when (otpType) {
                    is PhoneOtpType.Unbinding -> (otpType as PhoneOtpType.Unbinding).account
                    is EmailOtpType.Unbinding -> (otpType as EmailOtpType.Unbinding).account
                    else -> etAccountInput?.text?.toString() ?: ""
                }
                requestLogIn(account, etCodeInput?.text?.toString() ?: "")
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Rebuilds otpType from the saved key; an unknown or missing key falls back to
        // EmailOtpType.Login, and a missing unbinding account becomes empty.
        savedInstanceState?.let {
            // Restore the state during recreation.
            otpType = when (it.getString("otpType")) {
                "EmailLogin" -> EmailOtpType.Login
                "EmailBinding" -> EmailOtpType.Binding
                "PhoneLogin" -> PhoneOtpType.Login
                "PhoneBinding" -> PhoneOtpType.Binding
                "PhoneUnbinding" -> PhoneOtpType.Unbinding(it.getString("unbind_extra_account") ?: "")
                "EmailUnbinding" -> EmailOtpType.Unbinding(it.getString("unbind_extra_account") ?: "")
                else -> EmailOtpType.Login
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so it cannot write into destroyed views, then releases the model and
        // the view-state subscription.
        countDownTimer?.cancel()
        viewModel.clear()
        disposable.clear()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        // Save the state during recreation.
        outState?.putString("otpType", generateOptTypeString(otpType))
        // Only Unbinding types carry an account; other types save an empty string, which onCreate
        // never reads for them.
        val account = when (otpType) {
            is PhoneOtpType.Unbinding -> (otpType as PhoneOtpType.Unbinding).account
            is EmailOtpType.Unbinding -> (otpType as EmailOtpType.Unbinding).account
            else -> ""
        }
        outState?.putString("unbind_extra_account", account)
    }

    companion object {
        const val TAG = "EmailOtpDialogFragment"

        /**
         * Fallback list used when the cache is empty or parses to no entries.
         */
        private fun getDefaultAreaCodeInfo(): ArrayList<AreaCodeInfo> {
            return arrayListOf(
                AreaCodeInfo(
                    region = "HK", regionInfo = "香港地區", areaCode = "852", areaCodeName = "HK +852"
                ),
                AreaCodeInfo(
                    region = "TW", regionInfo = "台灣地區", areaCode = "886", areaCodeName = "TW +886"
                ),
                AreaCodeInfo(
                    region = "MO", regionInfo = "澳門地區", areaCode = "853", areaCodeName = "MO +853"
                ),
            )
        }

        /**
         * 获取区号列表，当前会话所在地区排在首位并默认选中
         */
        fun getAreaCodeInfoList(): ArrayList<AreaCodeInfo> {
            // 本地缓存
            val areaCodeInfoCacheList = LocalCacheManager.getAreaCodeInfoListJsonStr().takeIf { it.isNullOrEmpty().not() }?.let {
                // An empty cached string, or JSON that parses to an empty array, falls back to the
                // defaults.
                ArrayList(GsonUtils.json2List(it, Array<AreaCodeInfo>::class.java)).takeIf { it.isNotEmpty() } ?: getDefaultAreaCodeInfo()
            } ?: getDefaultAreaCodeInfo()
            // 默认选择本机所在地区
            val indexOfFirst = areaCodeInfoCacheList.indexOfFirst {
                it.region == CurrentSessionDataManager.getInstance().getCurSessionRegionInfo()?.countryCode
            }
            // A match further down is moved to the front; for example, with region MO the list
            // [HK, TW, MO] becomes [MO, HK, TW]. A match at index 0, or no match (-1), leaves the
            // order unchanged.
            if (indexOfFirst > 0) {
                areaCodeInfoCacheList.add(0, areaCodeInfoCacheList.removeAt(indexOfFirst))
            }
            // The first entry is always flagged selected; phone requests look the area code up
            // through this flag.
            areaCodeInfoCacheList[0].isSelected = true
            return areaCodeInfoCacheList
        }

        /**
         * The type and listener are set as plain fields rather than fragment arguments, so only
         * otpType comes back after recreation, through onSaveInstanceState.
         */
        fun newInstance(otpType: OtpType, listener: OnOtpResultListener): OtpLoginDialogFragment {
            return OtpLoginDialogFragment().apply {
                this.otpType = otpType
                this.listener = listener
            }
        }
    }


    /**
     * Receives a kotlin Result: success carries the access token or the bind status bean, and
     * failure carries CancelException when the dialog is closed.
     */
    interface OnOtpResultListener {
        /**
         * 返回登录、绑定或解绑的结果
         */
        fun onResult(result: Any)
    }
}
