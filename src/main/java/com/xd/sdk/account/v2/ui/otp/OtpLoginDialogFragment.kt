/*
 * Runs a dialog that collects an account and a one-time code for phone or email login, binding or
 * unbinding, with the variant chosen by an OtpType. initView finds the views, sets them up for
 * that type and subscribes to the view model's state stream. Clicks and captcha results become
 * OtpAction calls on the view model, and the OtpViewState values it emits drive the loading
 * indicator, toasts, error tips, the resend countdown, the captcha dialog and the final callback.
 * otpType must be set before mViewModel is first read, because the lazy view model is built from
 * it; newInstance sets it and onCreate restores it from saved state.
 */
package com.xd.sdk.account.v2.ui.otp

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.disposables.CompositeDisposable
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
import android.view.View
import android.view.ViewGroup.MarginLayoutParams
import android.view.ViewTreeObserver.OnGlobalLayoutListener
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

import com.xd.sdk.account.R as AccountResources
import com.xd.sdk.account.bean.CodeSendResult
import com.xd.sdk.account.bean.UnbindTypeBean
import com.xd.sdk.account.utils.ErrorHandler
import com.xd.sdk.account.v2.bean.AreaCodeInfo
import com.xd.sdk.account.v2.domain.model.EmailLoginReqParam
import com.xd.sdk.account.v2.domain.model.EmailUnionToken
import com.xd.sdk.account.v2.domain.model.LoginException
import com.xd.sdk.account.v2.domain.model.PhoneLoginReqParam
import com.xd.sdk.account.v2.domain.model.PhoneUnionToken
import com.xd.sdk.account.v2.widget.PhoneAreaSelectorWindow
import com.xd.sdk.common.R as AppResources
import com.xd.sdk.common.base.gone
import com.xd.sdk.common.base.visible
import com.xd.sdk.common.entities.LoginEntryType
import com.xd.sdk.common.entities.SubAgreement
import com.xd.sdk.common.ui.CaptchaDialogFragment
import com.xd.sdk.common.ui.XDWebViewActivity
import com.xd.sdk.common.utils.CurrentSessionDataManager
import com.xd.sdk.common.utils.LocalCacheManager
import com.xd.sdk.core.ui.BaseDialogFragment
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.core.utils.LifeUtil
import com.xd.sdk.core.utils.ToastUtils
import com.xd.sdk.core.utils.UIUtils
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.core.widget.showLoading

import java.util.ArrayList
import java.util.Locale

/**
 * Handles its own clicks for the close button, the area-code picker, send-code and log-in through
 * onClick, dispatching on the clicked view's id.
 */
class OtpLoginDialogFragment : BaseDialogFragment(), View.OnClickListener {

    /**
     * Gets a single Result: success carries an access token or a bind result, and failure carries
     * a CancelException when the user closes the dialog.
     */
    interface OnOtpResultListener {
        fun onResult(result: Result<Any>)
    }

    /**
     * Built on first access with whatever otpType holds at that moment, and it is not rebuilt
     * later. The first access is trackEvent in initOtpType, which runs after onCreate has restored
     * the type.
     */
    private val mViewModel by lazy {
        OtpViewModel(otpType)
    }

    /**
     * Holds the state subscription so that onDestroy can drop it together with the timer and the
     * view model.
     */
    private val disposable = CompositeDisposable()

    /**
     * Observed on the main thread because every branch touches views, toasts or the listener. Only
     * the state types matched here cause a visible effect; any other state falls through to the
     * empty else branch.
     */
    private fun addViewStateObserver() {
        disposable.add(mViewModel.viewStateSubject
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { state ->
                when (state) {
                    is OtpViewState.Loading -> {
                        // The Loading state carries a flag, so the same state type both shows and
                        // dismisses the shared loading indicator.
                        if (state.isLoading) {
                            activity.showLoading()
                        } else {
                            LoadingManager.dismissLoading()
                        }
                    }
                    is OtpViewState.ShowCountDownTimer -> {
                        // A successful send both shows a confirmation toast and locks the send
                        // button into a countdown, using the resend time returned by the server.
                        ToastUtils.showShort(
                            activity,
                            getLocalizedString(AppResources.string.xdg_code_send_tips)
                        )
                        countDownResendButton(state.codeSendResult)
                    }
                    is OtpViewState.ShowRiskView -> {
                        // Logs the captcha page view with its scene before the captcha dialog
                        // opens; the same scene is logged again on success inside showRiskView.
                        mViewModel.trackEvent(
                            OtpLogEvent.CaptchaPageView(
                                state.captchaScene
                            )
                        )
                        showRiskView(state.captchaScene)
                    }
                    is OtpViewState.ShowToastMessage -> {
                        ToastUtils.showShort(activity, state.message)
                    }
                    is OtpViewState.ShowAccountErrorTips -> {
                        showAccountInputErrorTips(state.message)
                    }
                    is OtpViewState.ShowCodeErrorTips -> {
                        showCodeInputErrorTips(state.message)
                    }
                    is OtpViewState.UnionLoginSuccess -> {
                        mViewModel.trackEvent(
                            OtpLogEvent.AuthSuccess
                        )
                        // The listener is nullable and is not restored after recreation, so this
                        // callback only fires when newInstance supplied one in this instance.
                        listener?.onResult(Result.success(state.accessToken))
                        // Dismissing with state loss allowed means a result that arrives after
                        // onSaveInstanceState still closes the dialog, without throwing.
                        dismissAllowingStateLoss()
                    }
                    is OtpViewState.BindProcessResult -> {
                        // Binding and unbinding both end here, passing the bind status bean to the
                        // caller instead of a token.
                        listener?.onResult(Result.success(state.bindStatusBean))
                        dismissAllowingStateLoss()
                    }
                    is OtpViewState.EmailConflictError -> {
                        // Hands the error to the shared account error handler with two callbacks.
                        // The first does nothing; the second shows the server's message under the
                        // code field.
                        ErrorHandler.handleAccountError(
                            activity,
                            state.networkError,
                            {
                            },
                            {
                                // Falls back to a generic retry message when the error carries no
                                // message, so the code field never shows a blank error.
                                showCodeInputErrorTips(
                                    state.networkError.errorMsg
                                        ?: getLocalizedString(AppResources.string.tds_network_error_safe_retry)
                                )
                            }
                        )
                    }
                    else -> {}
                }
            })
    }

    private var tvUserAgreementTitle: TextView? = null

    private var tvPrivacyPolicyTitle: TextView? = null

    private var tvSendCode: TextView? = null

    private var tvLogIn: TextView? = null

    private var tvBottomTips: TextView? = null

    private var tvAccountInputError: TextView? = null

    private var tvCodeInputError: TextView? = null

    private var ivEtClear: ImageView? = null
    //控制手机区域选择显示
    private var tvPhoneAreaCode: TextView? = null

    private var etAccountInput: EditText? = null

    private var etCodeInput: EditText? = null

    private var tvTitle: TextView? = null

    private var tvSendToTitle: TextView? = null

    private var tvUnbindAccount: TextView? = null

    private var flContentContainer: FrameLayout? = null

    private var llAccountInput: LinearLayout? = null

    private var llCodeInput: LinearLayout? = null

    private var llProtocolContainer: LinearLayout? = null

    private var llUnbindAccountContainer: LinearLayout? = null

    /**
     * Set only by newInstance, so it stays null when the fragment is recreated from saved state.
     */
    private var listener: OnOtpResultListener? = null

    /**
     * At most one timer runs at a time: countDownResendButton cancels the previous one before
     * starting another, and onDestroy cancels whatever is left.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * Defaults to email login. Both newInstance and onCreate may overwrite it, and the state saved
     * in onSaveInstanceState is derived from it.
     */
    private var otpType: OtpType = EmailOtpType.Login

    /**
     * Created lazily on the first area-code click and then reused, so later clicks show the same
     * window and list.
     */
    private var phoneAreaSelectorWindow: PhoneAreaSelectorWindow? = null

    /**
     * Loaded once per fragment and always holds at least one entry, with exactly the first entry
     * marked selected when loaded. The phone send and log-in paths read the area code from
     * whichever entry is currently selected.
     */
    private val phoneAreaCodeInfoList: ArrayList<AreaCodeInfo> by lazy {
        getAreaCodeInfoList()
    }

    /**
     * Disables the send button and turns it into a countdown label; when the timer finishes, the
     * button changes to a retry label and is enabled again.
     */
    private fun countDownResendButton(
        codeSendResult: CodeSendResult,
    ) {
        tvSendCode?.isEnabled = false
        // Cancelling first stops an older timer from writing stale seconds into the button when a
        // new code is sent mid-countdown.
        countDownTimer?.cancel()
        // A resend time of zero or less falls back to 60 seconds. For example, a resendTime of 30
        // gives a 30000 ms timer that ticks every 1000 ms.
        val resendTime = codeSendResult.resendTime.takeIf { it > 0 } ?: 60
        // The first tick arrives just under the full duration, so integer division shows 29 s, not
        // 30 s, for a 30 second wait. onTick also greys the text on every tick.
        countDownTimer = object : CountDownTimer((resendTime).toLong() * 1000, 1000) {

            override fun onFinish() {
                tvSendCode?.text = getLocalizedString(AppResources.string.xdg_retry)
                tvSendCode?.isEnabled = true
                tvSendCode?.setTextColor(resources.getColorStateList(AccountResources.color.xd_acc_color_selector_send_text_press_status))
            }

            override fun onTick(millisUntilFinished: Long) {
                // Whole seconds left are computed by integer division of the remaining
                // milliseconds; 4500 ms left shows "4 s".
                tvSendCode?.text = (millisUntilFinished / 1000).toString() + " s"
                tvSendCode?.setTextColor(resources.getColor(AppResources.color.xdg_color_cacaca))
            }
        }.start()
    }

    /**
     * Inserts the localized customer-service word into the localized tips template, then makes
     * that word bold and colored so it stands out in the bottom tips of the binding screens.
     */
    private fun generateCustomerServiceTipsSpanned(): Spanned {
        val customerServiceTips = getLocalizedString(AppResources.string.xdg_customer_service)
        // Locale.US keeps number and argument formatting stable whatever the device locale, while
        // the template itself still comes from the localized strings.
        val content = String.format(
            Locale.US,
            getLocalizedString(AppResources.string.xdg_login_contact_customer_service_tips),
            customerServiceTips
        )
        val spannableString = SpannableString(content)
        // 设置部分文字颜色
        if (content.contains(customerServiceTips)) {
            val startIndex = content.indexOf(customerServiceTips)
            val endIndex = startIndex + customerServiceTips.length
            // Guards against an empty customer-service string, where start and end would be equal
            // and no span is needed. If setting a span throws, the text is still returned without
            // styling.
            if (startIndex >= 0 && startIndex < endIndex) {
                try {
                    spannableString.setSpan(
                        ForegroundColorSpan(
                            ResourcesCompat.getColor(
                                LifeUtil.getApp().resources,
                                AppResources.color.xdg_color_111111,
                                null
                            )
                        ),
                        startIndex,
                        endIndex,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    spannableString.setSpan(
                        StyleSpan(Typeface.BOLD),
                        startIndex,
                        endIndex,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                } catch (e: Exception) {
                }
            }
        }
        return spannableString
    }

    /**
     * Maps each OtpType to the key that onSaveInstanceState stores and onCreate parses back. The
     * two mappings must stay in step, or a restored dialog falls back to email login.
     */
    private fun generateOptTypeString(otpType: OtpType): String {
        return when (otpType) {
            PhoneOtpType.Login -> {
                "PhoneLogin"
            }

            PhoneOtpType.Binding -> {
                "PhoneBinding"
            }

            is PhoneOtpType.Unbinding -> {
                "PhoneUnbinding"
            }

            EmailOtpType.Login -> {
                "EmailLogin"
            }

            EmailOtpType.Binding -> {
                "EmailBinding"
            }

            is EmailOtpType.Unbinding -> {
                "EmailUnbinding"
            }
        }
    }

    /**
     * Clears focus from both fields and asks the window insets controller on the content container
     * to hide the keyboard. Any of these views may be null, in which case that step is skipped.
     */
    private fun hideSoftInput() {
        etAccountInput?.clearFocus()
        etCodeInput?.clearFocus()
        flContentContainer?.let {
            ViewCompat.getWindowInsetsController(it)?.apply {
                hide(WindowInsetsCompat.Type.ime())
            }
        }
    }

    /**
     * Sets the title, hint, input type, button label, agreement or tips area and visible rows for
     * the current otpType. Login screens show the agreements; binding and unbinding screens hide
     * them and show bottom tips instead.
     */
    private fun initOtpType() {
        mViewModel.trackEvent(OtpLogEvent.PageView)
        when (otpType) {
            PhoneOtpType.Login -> {
                tvTitle?.text = getLocalizedString(AppResources.string.xdg_phone_login_title)
                tvPhoneAreaCode?.visible()
                // The label shows the first list entry, which getAreaCodeInfoList marked selected
                // after moving the session's region to the front.
                tvPhoneAreaCode?.text =
                    phoneAreaCodeInfoList.takeIf { it.isNotEmpty() }?.get(0)?.areaCodeName
                setupPhoneAreaCodeArrowBounds()
                etAccountInput?.hint =
                    getLocalizedString(AppResources.string.xdg_phone_input_hint)
                etAccountInput?.inputType = InputType.TYPE_CLASS_PHONE
                tvLogIn?.text = getLocalizedString(AppResources.string.xdg_log_in)
                setupSubAgreement()
                tvBottomTips?.gone()
                llAccountInput?.visible()
                llUnbindAccountContainer?.gone()
            }

            PhoneOtpType.Binding -> {
                tvTitle?.text = getLocalizedString(AppResources.string.xdg_phone_bind_title)
                tvPhoneAreaCode?.text =
                    phoneAreaCodeInfoList.takeIf { it.isNotEmpty() }?.get(0)?.areaCodeName
                tvPhoneAreaCode?.visible()
                setupPhoneAreaCodeArrowBounds()
                etAccountInput?.hint =
                    getLocalizedString(AppResources.string.xdg_phone_input_hint)
                etAccountInput?.inputType = InputType.TYPE_CLASS_PHONE
                tvLogIn?.text = getLocalizedString(AppResources.string.tds_bind)
                llProtocolContainer?.gone()
                tvBottomTips?.visible()
                tvBottomTips?.text = generateCustomerServiceTipsSpanned()
                llAccountInput?.visible()
                llUnbindAccountContainer?.gone()
            }

            is PhoneOtpType.Unbinding -> {
                // The cast is needed because otpType is a mutable property, so Kotlin does not
                // smart-cast it inside the is branch.
                val unbindAccount: String = (otpType as PhoneOtpType.Unbinding).account
                tvTitle?.text = getLocalizedString(AppResources.string.xdg_enter_code_tips)
                tvLogIn?.text = getLocalizedString(AppResources.string.xdg_verify)
                llProtocolContainer?.gone()
                tvBottomTips?.visible()
                tvBottomTips?.text =
                    getLocalizedString(AppResources.string.xdg_unbind_bottom_tips)
                // Unbinding sends a code as soon as the screen is set up, since the account is
                // already known and there is no account field to fill in.
                requestSendOtpCode(unbindAccount)
                llAccountInput?.gone()
                llUnbindAccountContainer?.visible()
                tvUnbindAccount?.text = unbindAccount
            }

            EmailOtpType.Login -> {
                tvTitle?.text = getLocalizedString(AppResources.string.xdg_email_login_title)
                tvPhoneAreaCode?.gone()
                etAccountInput?.hint =
                    getLocalizedString(AppResources.string.xdg_email_input_hint)
                etAccountInput?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                tvLogIn?.text = getLocalizedString(AppResources.string.xdg_log_in)
                setupSubAgreement()
                tvBottomTips?.gone()
                llAccountInput?.visible()
                llUnbindAccountContainer?.gone()
            }

            EmailOtpType.Binding -> {
                tvTitle?.text = getLocalizedString(AppResources.string.xdg_email_bind_title)
                tvPhoneAreaCode?.gone()
                etAccountInput?.hint =
                    getLocalizedString(AppResources.string.xdg_email_input_hint)
                etAccountInput?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                tvLogIn?.text = getLocalizedString(AppResources.string.tds_bind)
                llProtocolContainer?.gone()
                tvBottomTips?.visible()
                tvBottomTips?.text = generateCustomerServiceTipsSpanned()
                llAccountInput?.visible()
                llUnbindAccountContainer?.gone()
            }

            is EmailOtpType.Unbinding -> {
                val unbindAccount: String = (otpType as EmailOtpType.Unbinding).account
                tvTitle?.text = getLocalizedString(AppResources.string.xdg_enter_code_tips)
                tvPhoneAreaCode?.gone()
                tvLogIn?.text = getLocalizedString(AppResources.string.xdg_verify)
                llProtocolContainer?.gone()
                tvBottomTips?.visible()
                tvBottomTips?.text =
                    getLocalizedString(AppResources.string.xdg_unbind_bottom_tips)
                requestSendOtpCode(unbindAccount)
                llAccountInput?.gone()
                llUnbindAccountContainer?.visible()
                tvUnbindAccount?.text = unbindAccount
            }
        }
    }

    /**
     * Builds the union token, or the unbind bean for unbinding, from the field texts and passes it
     * to the view model as a LogIn, Bind or Unbind action.
     */
    private fun requestLogIn(account: String, code: String) {
        // The non-short-circuit `and` runs both checks, so an empty account and an empty code both
        // show their error tips at once, not only the first one.
        val result = validateAccount(account) and validCodeInput(code)
        if (!result) return
        when (otpType) {
            PhoneOtpType.Login -> {
                // The phone token joins the selected area code and the typed number with one
                // space, for example "852 12345678".
                val unionLoginToken = PhoneUnionToken(
                    token = "${phoneAreaCodeInfoList.find { it.isSelected }?.areaCode} ${etAccountInput?.text}",
                    secret = etCodeInput?.text?.toString()
                )
                mViewModel.onAction(OtpAction.LogIn(unionToken = unionLoginToken))
            }

            PhoneOtpType.Binding -> {
                val unionLoginToken = PhoneUnionToken(
                    token = "${phoneAreaCodeInfoList.find { it.isSelected }?.areaCode} ${etAccountInput?.text}",
                    secret = etCodeInput?.text?.toString()
                )
                mViewModel.onAction(OtpAction.Bind(unionToken = unionLoginToken))
            }

            is PhoneOtpType.Unbinding -> {
                // Unbinding sends only the login type and the typed code; the account shown on
                // screen is not part of the bean.
                val loginType = LoginEntryType.PHONE.type
                val code: String? = etCodeInput?.text?.toString()
                val bean = UnbindTypeBean(loginType, code)
                mViewModel.onAction(OtpAction.Unbind(bean))
            }

            EmailOtpType.Login -> {
                val unionToken = EmailUnionToken(
                    token = etAccountInput?.text?.toString(),
                    secret = etCodeInput?.text?.toString()

                )
                mViewModel.onAction(OtpAction.LogIn(unionToken = unionToken))
            }

            EmailOtpType.Binding -> {
                val unionToken = EmailUnionToken(
                    token = etAccountInput?.text?.toString(),
                    secret = etCodeInput?.text?.toString()
                )
                mViewModel.onAction(OtpAction.Bind(unionToken = unionToken))
            }

            is EmailOtpType.Unbinding -> {
                val loginType = LoginEntryType.EMAIL.type
                val code: String? = etCodeInput?.text?.toString()
                val bean = UnbindTypeBean(loginType, code)
                mViewModel.onAction(OtpAction.Unbind(bean))
            }
        }
    }

    /**
     * Validates the account and then asks the view model to send a code. riskToken is null on a
     * normal send and holds the captcha token when the send is retried after a captcha.
     */
    private fun requestSendOtpCode(account: String, riskToken: String? = null) {
        if (!validateAccount(account)) return
        when (otpType) {
            // Login and binding share one request carrying the typed number and the selected area
            // code. If no entry is selected, the area code is sent as an empty string.
            PhoneOtpType.Login, PhoneOtpType.Binding -> {
                val loginReqParam = PhoneLoginReqParam(
                    phoneNumber = account,
                    areaCode = phoneAreaCodeInfoList.find { it.isSelected }?.areaCode ?: ""
                )
                mViewModel.onAction(OtpAction.SendCode(loginReqParam, riskToken))
            }

            is PhoneOtpType.Unbinding -> {
                // The unbind request is built without an account and goes through the separate
                // SendCode4Unbind action.
                val loginReqParam = PhoneLoginReqParam()
                mViewModel.onAction(OtpAction.SendCode4Unbind(loginReqParam, riskToken))
            }

            EmailOtpType.Login, EmailOtpType.Binding -> {
                val loginReqParam = EmailLoginReqParam(email = account)
                mViewModel.onAction(OtpAction.SendCode(loginReqParam, riskToken))
            }

            is EmailOtpType.Unbinding -> {
                val loginReqParam = EmailLoginReqParam()
                mViewModel.onAction(OtpAction.SendCode4Unbind(loginReqParam, riskToken))
            }

        }
    }

    /**
     * Forces the end arrow drawable to 16dp square. The bounds are set on the existing drawable,
     * so this must run after the drawables are in place, as it does in initOtpType.
     */
    private fun setupPhoneAreaCodeArrowBounds() {
        val dimenPx = UIUtils.dp2px(16f)
        // index 2 is the end drawable of the relative compound drawables
        tvPhoneAreaCode?.compoundDrawablesRelative?.get(2)
            ?.setBounds(0, 0, dimenPx, dimenPx)
    }

    /**
     * Shows the agreement row and wires the two links. The URLs come from the cached server
     * agreement config, or from the built-in defaults when there is no cache.
     */
    private fun setupSubAgreement() {
        llProtocolContainer?.visible()
        // A cache that exists but lacks a type, or has an empty URL for it, still falls through to
        // the built-in URL in the lookups below.
        val agreements = LocalCacheManager.getServerAgreementConfigV2Cache()?.agreements
            ?: listOf(
                SubAgreement(
                    type = "terms-of-service",
                    url = "https://protocol.example/sdk-agreement-1.0.0.html"
                ),
                SubAgreement(
                    type = "privacy-policy",
                    url = "https://protocol.example/sdk-privacy-1.0.0.html"
                )
            )
        tvUserAgreementTitle?.apply {
            // Looks up the first agreement whose type matches and keeps its URL only if it is
            // non-empty.
            val url = agreements.find {
                it.type == "terms-of-service"
            }?.url?.takeIf {
                it.isNotEmpty()
            } ?: "https://protocol.example/sdk-agreement-1.0.0.html"
            val title = getLocalizedString(AppResources.string.xdg_user_agreement)
            text = title
            setOnClickListener {
                mViewModel.trackEvent(
                    OtpLogEvent.ButtonClick(
                        OtpLogEvent.ButtonType.UserAgreement
                    )
                )
                XDWebViewActivity.launchActivity(activity, url, title)
            }
        }
        tvPrivacyPolicyTitle?.apply {
            val url = agreements.find {
                it.type == "privacy-policy"
            }?.url?.takeIf {
                it.isNotEmpty()
            } ?: "https://protocol.example/sdk-privacy-1.0.0.html"
            val title = getLocalizedString(AppResources.string.xdg_privacy_policy)
            text = title
            setOnClickListener {
                mViewModel.trackEvent(
                    OtpLogEvent.ButtonClick(
                        OtpLogEvent.ButtonType.PrivacyPolicy
                    )
                )
                XDWebViewActivity.launchActivity(activity, url, title)
            }
        }
    }

    /**
     * Paints the account row with the red error border and shows the message below it. The error
     * text being non-empty is what later stops the focus listener from repainting the border.
     */
    private fun showAccountInputErrorTips(message: String) {
        llAccountInput?.setBackgroundResource(AccountResources.drawable.xd_acc_shape_stroke_f64c4c_1dp_rectangle)
        tvAccountInputError?.text = message
    }

    private fun showCodeInputErrorTips(message: String) {
        llCodeInput?.setBackgroundResource(AccountResources.drawable.xd_acc_shape_stroke_f64c4c_1dp_rectangle)
        tvCodeInputError?.text = message
    }

    /**
     * Opens the captcha dialog for the given scene. On success with a non-empty token, it retries
     * the code send with that token for the same account the original send used.
     */
    private fun showRiskView(captchaScene: String) {
        CaptchaDialogFragment.newInstance(
            captchaScene,
            object : CaptchaDialogFragment.ICaptchaResultListener {
                override fun onCaptchaResult(result: Result<String>) {
                    if (result.isSuccess) {
                        mViewModel.trackEvent(
                            OtpLogEvent.CaptchaSuccess(
                                captchaScene
                            )
                        )
                        val riskToken = result.getOrNull()
                        // A failed captcha or an empty token ends here silently, so no send is
                        // retried.
                        if (riskToken.isNullOrEmpty()) {
                            return
                        } else {
                            // Unbinding retries with the stored account; every other type retries
                            // with what is in the account field now.
                            when (otpType) {
                                is EmailOtpType.Unbinding -> {
                                    requestSendOtpCode(
                                        (otpType as EmailOtpType.Unbinding).account,
                                        riskToken
                                    )
                                }

                                is PhoneOtpType.Unbinding -> {
                                    requestSendOtpCode(
                                        (otpType as PhoneOtpType.Unbinding).account,
                                        riskToken
                                    )
                                }

                                else -> {
                                    requestSendOtpCode(etAccountInput?.text?.toString() ?: "", riskToken)
                                }
                            }
                        }
                    }
                }

            }).show(childFragmentManager, "CaptchaDialogFragment")
    }

    /**
     * Only emptiness is checked; any non-empty code is passed on to the server.
     */
    private fun validCodeInput(code: String): Boolean {
        return if (code.isEmpty()) {
            val message = getLocalizedString(AppResources.string.xdg_code_input_invalid_tips)
            showCodeInputErrorTips(message)
            false
        } else true
    }

    /**
     * Empty input gets the phone or email error message, depending on otpType. Unbinding types
     * also pass through here with their stored account.
     */
    private fun validateAccount(account: String): Boolean {
        return if (account.isEmpty()) {
            val message = if (otpType is PhoneOtpType) getLocalizedString(AppResources.string.xdg_phone_input_invalid_tips) else getLocalizedString(
                AppResources.string.xdg_email_input_invalid_tips
            )
            showAccountInputErrorTips(
                message
            )
            false
        } else true
    }

    override fun getLayoutResId(): Int {
        return AccountResources.layout.dialog_otp_login
    }

    /**
     * Finds and configures the views, sizes the container, applies the otpType setup, installs the
     * focus and text listeners, and subscribes to view state last.
     */
    override fun initView(view: View) {
        // Adjust-resize lets the dialog window shrink when the keyboard opens, so the fields stay
        // reachable.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        view.findViewById<ImageView>(AccountResources.id.iv_close).setOnClickListener(this)
        flContentContainer =
            view.findViewById<FrameLayout>(AccountResources.id.fl_content_container)
        // Auto-size lets long localized titles shrink from 14sp down to 10sp in 1sp steps instead
        // of being cut off.
        tvTitle = view.findViewById<TextView>(AccountResources.id.tv_title)?.apply {
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 10, 14, 1, 1)
        }
        llUnbindAccountContainer =
            view.findViewById(AccountResources.id.ll_unbind_account_container)
        tvSendToTitle = view.findViewById<TextView>(AccountResources.id.tv_send_to_title)?.apply {
            text = getLocalizedString(AppResources.string.xdg_send_to)
        }
        tvUnbindAccount = view.findViewById(AccountResources.id.tv_unbind_account)
        llAccountInput = view.findViewById(AccountResources.id.ll_account_input)
        tvPhoneAreaCode = view.findViewById<TextView>(AccountResources.id.tv_phone_area_code)?.also {
            it.setOnClickListener(this)
        }
        etAccountInput = view.findViewById(AccountResources.id.et_account_input)
        tvAccountInputError = view.findViewById(AccountResources.id.tv_account_input_error)
        ivEtClear = view.findViewById<ImageView>(AccountResources.id.iv_et_clear)?.also {
            // Clearing the field fires afterTextChanged with empty text, which hides this clear
            // button again.
            it.setOnClickListener {
                etAccountInput?.setText("")
            }
        }
        llCodeInput = view.findViewById(AccountResources.id.ll_code_input)
        etCodeInput = view.findViewById(AccountResources.id.et_code_input)
        tvCodeInputError = view.findViewById(AccountResources.id.tv_code_input_error)
        tvSendCode = view.findViewById<TextView>(AccountResources.id.tv_send_code)?.also {
            it.setOnClickListener(this)
        }
        tvLogIn = view.findViewById<TextView>(AccountResources.id.tv_log_in)?.also {
            it.setOnClickListener(this)
        }
        llProtocolContainer = view.findViewById(AccountResources.id.ll_protocol_container)
        tvUserAgreementTitle =
            view.findViewById<TextView>(AccountResources.id.tv_user_agreement_title)?.apply {
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 10, 13, 1, 1)
            }
        tvPrivacyPolicyTitle =
            view.findViewById<TextView>(AccountResources.id.tv_privacy_policy_title)?.apply {
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 10, 13, 1, 1)
            }
        tvBottomTips = view.findViewById(AccountResources.id.tv_bottom_tips)

        // Size the content container once, after its first layout pass
        flContentContainer?.viewTreeObserver?.addOnGlobalLayoutListener(object : OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                flContentContainer?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                // The cast assumes the container sits in a parent that gives it margin layout
                // params.
                val layoutParams: MarginLayoutParams = flContentContainer?.layoutParams as MarginLayoutParams
                UIUtils.run {
                    // Each size is capped to the screen minus a margin. For example, on a 320dp
                    // wide screen the width becomes min(296, 280) = 280dp.
                    layoutParams.width = dp2px(296f).coerceAtMost(
                        getScreenWidth() - dp2px(40f)
                    )
                    layoutParams.height = dp2px(288f).coerceAtMost(
                        getScreenHeight() - dp2px(44f)
                    )
                }
                flContentContainer?.layoutParams = layoutParams
            }
        })
        etCodeInput?.hint = getLocalizedString(AppResources.string.xdg_enter_the_code)
        tvSendCode?.text = getLocalizedString(AppResources.string.xdg_send_code)
        // Runs before addViewStateObserver, yet for unbinding it already sends a code. The view
        // model's state stream has to deliver states that are emitted before the subscription
        // exists, or that first result is missed.
        initOtpType()
        etAccountInput?.let { field ->
            field.setOnFocusChangeListener { _, hasFocus ->
                val error =
                    !tvAccountInputError?.text.isNullOrEmpty()
                // While an error message is showing, focus changes keep the red border; typing
                // clears the message, and the next focus change restores the normal or focused
                // border.
                if (error) return@setOnFocusChangeListener
                llAccountInput?.setBackgroundResource(if (hasFocus) AccountResources.drawable.xd_acc_shape_stroke_ff6600_1dp_rectangle else AccountResources.drawable.xd_acc_shape_stroke_d2d7d9_1dp_rectangle)
            }
            field.addTextChangedListener(
                object : TextWatcher {

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int,
                    ) {
                    }

                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int,
                    ) {
                    }

                    override fun afterTextChanged(s: Editable?) {
                        // Non-empty text shows the clear button and clears the account error text;
                        // the red border itself stays until the next focus change.
                        if (s.isNullOrEmpty().not() && s!!.length > 0) {
                            ivEtClear?.visible()
                            tvAccountInputError?.text = ""
                        } else {
                            ivEtClear?.gone()
                        }
                    }

                })
        }
        etCodeInput?.let { field ->
            field.setOnFocusChangeListener { _, hasFocus ->
                val error =  !tvCodeInputError?.text.isNullOrEmpty()
                if (error) return@setOnFocusChangeListener
                llCodeInput?.setBackgroundResource(if (hasFocus) AccountResources.drawable.xd_acc_shape_stroke_ff6600_1dp_rectangle else AccountResources.drawable.xd_acc_shape_stroke_d2d7d9_1dp_rectangle)
            }
            field.addTextChangedListener(
                object : TextWatcher {

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int,
                    ) {
                    }

                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int,
                    ) {
                    }

                    override fun afterTextChanged(s: Editable?) {
                        // Only clears the error text; unlike the account field, this field has no
                        // clear button to toggle.
                        if (s.isNullOrEmpty().not() && s!!.length > 0) {
                            tvCodeInputError?.text = ""
                        }
                    }

                })
        }
        // Subscribed last, after all views are assigned, so every state handler finds its views
        // ready.
        addViewStateObserver()
    }

    /**
     * Close reports a cancel result, the area code opens the picker, send-code sends to the
     * account that fits the type, and log-in validates and submits.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            AccountResources.id.iv_close -> {
                mViewModel.trackEvent(OtpLogEvent.AuthCancel)
                // Reports cancellation as a failure so the caller can tell it apart from a login
                // or bind result.
                listener?.onResult(Result.failure(LoginException.CancelException()))
                dismissAllowingStateLoss()
            }

            AccountResources.id.tv_phone_area_code -> {
                hideSoftInput()
                val llAccountInput = this.llAccountInput ?: return
                // With one area code or fewer there is nothing to choose, so no picker is shown.
                if (phoneAreaCodeInfoList.size <= 1) return
                // The window is anchored to the account row, and its focus callback mirrors its
                // open state onto the area-code label's selected state.
                if (phoneAreaSelectorWindow == null) {
                    phoneAreaSelectorWindow = PhoneAreaSelectorWindow(activity, llAccountInput, phoneAreaCodeInfoList).also {
                        it.setOnItemSelectedListener { areaCodeInfo ->
                            tvPhoneAreaCode?.text = areaCodeInfo.areaCodeName
                        }
                        it.setOnFocusChangeListener { hasFocus ->
                            tvPhoneAreaCode?.isSelected = hasFocus
                        }
                    }
                }
                phoneAreaSelectorWindow?.show()
            }

            AccountResources.id.tv_send_code -> {
                mViewModel.trackEvent(
                    OtpLogEvent.ButtonClick(
                        OtpLogEvent.ButtonType.SendCode
                    )
                )
                hideSoftInput()
                // Unbinding always sends to the stored account, since its account input row is
                // hidden.
                when (otpType) {
                    is PhoneOtpType.Unbinding -> {
                        requestSendOtpCode((otpType as PhoneOtpType.Unbinding).account)
                    }

                    is EmailOtpType.Unbinding -> {
                        requestSendOtpCode((otpType as EmailOtpType.Unbinding).account)
                    }

                    else -> {
                        requestSendOtpCode(etAccountInput?.text?.toString() ?: "")
                    }
                }
            }

            AccountResources.id.tv_log_in -> {
                mViewModel.trackEvent(
                    OtpLogEvent.ButtonClick(
                        OtpLogEvent.ButtonType.LogIn
                    )
                )
                hideSoftInput()
                // The account is taken the same way as for sending a code, so validation runs on
                // the stored account for unbinding and on the typed text otherwise.
                val account = when (otpType) {
                    is PhoneOtpType.Unbinding -> {
                        (otpType as PhoneOtpType.Unbinding).account
                    }

                    is EmailOtpType.Unbinding -> {
                        (otpType as EmailOtpType.Unbinding).account
                    }

                    else -> {
                        etAccountInput?.text?.toString() ?: ""
                    }
                }
                requestLogIn(account, etCodeInput?.text?.toString() ?: "")
            }
        }
    }

    /**
     * Restores otpType only when there is saved state. A fresh instance keeps the type that
     * newInstance set, and this runs before initView first reads mViewModel.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let { bundle ->
            val otpTypeString = bundle.getString("otpType")
            // A missing or unknown key falls back to email login; the unbinding variants read back
            // the account saved with them, or an empty string.
            otpType = when (otpTypeString) {
                "PhoneLogin" -> {
                    PhoneOtpType.Login
                }

                "PhoneBinding" -> {
                    PhoneOtpType.Binding
                }

                "PhoneUnbinding" -> {
                    val account = bundle.getString("unbind_extra_account").orEmpty()
                    PhoneOtpType.Unbinding(account)
                }

                "EmailLogin" -> {
                    EmailOtpType.Login
                }

                "EmailBinding" -> {
                    EmailOtpType.Binding
                }

                "EmailUnbinding" -> {
                    val account = bundle.getString("unbind_extra_account").orEmpty()
                    EmailOtpType.Unbinding(account)
                }

                else -> {
                    EmailOtpType.Login
                }
            }
        }
    }

    /**
     * Cancels the countdown so it stops writing to views that are going away, then releases the
     * view model and drops the state subscription.
     */
    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
        mViewModel.clear()
        disposable.clear()
    }

    /**
     * Saves the type key and, for unbinding, the account, so that onCreate can rebuild the same
     * otpType.
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        outState?.putString("otpType", generateOptTypeString(otpType))
        val account = when (otpType) {
            is PhoneOtpType.Unbinding -> {
                (otpType as PhoneOtpType.Unbinding).account
            }

            is EmailOtpType.Unbinding -> {
                (otpType as EmailOtpType.Unbinding).account
            }

            else -> {
                ""
            }
        }
        // Login and binding save an empty account, which onCreate ignores for those keys.
        outState?.putString("unbind_extra_account", account)
    }

    companion object {
        /**
         * Sets otpType and the listener directly on the new instance, before it is attached, so
         * the view model is built with the requested type.
         */
        fun newInstance(
            otpType: OtpType,
            listener: OnOtpResultListener,
        ): OtpLoginDialogFragment {
            val fragment = OtpLoginDialogFragment()
            fragment.otpType = otpType
            fragment.listener = listener
            return fragment
        }

        /**
         * Parses the cached area-code JSON, or falls back to the defaults when there is no cache,
         * or it is empty or parses to nothing. It then moves the entry for the session's region to
         * the front and marks the first entry selected.
         */
        private fun getAreaCodeInfoList(): ArrayList<AreaCodeInfo> {

            // An empty cached list is treated like a missing one, so the list handed on is never
            // empty and index 0 below always exists.
            val localAreaCodeInfoList =
                LocalCacheManager.getAreaCodeInfoListJsonStr()?.takeIf { it.isNotEmpty() }?.let {
                    return@let ArrayList(
                        GsonUtils.json2List(
                            s = it,
                            clz = Array<AreaCodeInfo>::class.java
                        )
                    ).takeIf {
                        it.isNotEmpty()
                    }
                } ?: getDefaultAreaCodeInfo()

            val size = localAreaCodeInfoList.size
            //根据当前玩家区域判断需要置顶的area
            var index = -1
            for (i in 0 until size) {
                val region = localAreaCodeInfoList[i].region
                if (region == CurrentSessionDataManager.getInstance().curSessionRegionInfo?.countryCode) {
                    index = i
                    break
                }
            }
            // An index of 0 needs no move and -1 means no match. For example, [HK, TW, MO] with
            // session country TW gives index 1 and becomes [TW, HK, MO].
            if (index > 0) {
                localAreaCodeInfoList.add(0, localAreaCodeInfoList.removeAt(index))
            }
            // Only the first entry is marked here, and the other entries keep whatever isSelected
            // value they parsed with.
            localAreaCodeInfoList[0].isSelected = true
            return localAreaCodeInfoList
        }

        /**
         * Three built-in entries in a fixed order, used when there is no usable cache. Each
         * entry's last field is the label shown on the area-code button.
         */
        private fun getDefaultAreaCodeInfo(): ArrayList<AreaCodeInfo> {
            return arrayListOf(
                AreaCodeInfo("HK", "香港地區", "852", "HK +852"),
                AreaCodeInfo("TW", "台灣地區", "886", "TW +886"),
                AreaCodeInfo("MO", "澳門地區", "853", "MO +853")
            )
        }

        /**
         * This value differs from the class name, so logs or fragment lookups that use TAG will
         * show this string.
         */
        const val TAG = "EmailOtpDialogFragment"
    }

}
