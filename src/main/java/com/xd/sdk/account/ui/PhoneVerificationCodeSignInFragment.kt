/*
 * Runs a dialog for phone-number sign-in, or for binding or unbinding a phone, using three step
 * containers: phone input, code input and a web risk page. The fragment is the view side of
 * PhoneVerificationContract. Button clicks and a complete six-digit code are forwarded to the
 * presenter. The overridden view methods switch steps, show error tips and deliver results. The
 * web risk page reports back through a JavaScript bridge; its payload is posted to a main-thread
 * handler and then used to request the code send. currentStepIndex, webRiskViewPreIndex and the
 * bind flags read from the arguments decide which container is shown and which presenter call is
 * made, and both result methods dismiss the dialog.
 */
package com.xd.sdk.account.ui

import android.content.Context
import android.graphics.Outline
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewOutlineProvider
import android.view.inputmethod.InputMethodManager
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.xd.sdk.account.AccountResources
import com.xd.sdk.account.analytics.LoginLogger
import com.xd.sdk.account.base.PhoneVerificationContract
import com.xd.sdk.account.bean.BindStatusBean
import com.xd.sdk.account.bean.CodeSendResult
import com.xd.sdk.account.callback.AuthorizationCallback
import com.xd.sdk.account.entity.SignInToken
import com.xd.sdk.account.impl.PhoneVerificationPresenterImpl
import com.xd.sdk.account.js.IPhoneVerifyJsCallback
import com.xd.sdk.common.AppResources
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.bean.XDGUser
import com.xd.sdk.common.entities.LoginEntryType
import com.xd.sdk.common.net.HostManager
import com.xd.sdk.common.net.config.ApiEndpoint
import com.xd.sdk.common.utils.CurrentSessionDataManager
import com.xd.sdk.common.utils.NetworkUtils
import com.xd.sdk.common.utils.Res
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.common.widget.TDSWebView
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.ui.BaseDialogFragment
import com.xd.sdk.core.utils.DeviceUtils
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.HttpUtils
import com.xd.sdk.core.utils.ToastUtils
import com.xd.sdk.core.utils.UIUtils
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.core.widget.showLoading
import org.json.JSONObject
import java.util.Locale

class PhoneVerificationCodeSignInFragment : BaseDialogFragment(), PhoneVerificationContract.PhoneVerificationView,
    View.OnClickListener {

    /**
     * Step whose container is visible. It changes only through updateStepView and is read by
     * close, back and the web check result handler.
     */
    private var currentStepIndex: Int = STEP_INPUT_PHONE_NUMBER
    /**
     * Step to return to when the web risk page is dismissed. It is set only when entering
     * STEP_WEB_RISK from a different step, so a retry while already on that page keeps the earlier
     * step instead of storing 3.
     */
    private var webRiskViewPreIndex: Int = STEP_INPUT_PHONE_NUMBER

    /**
     * Receives sign-in or bind status results; only the factory methods set it.
     */
    private var mCallback: AuthorizationCallback? = null
    /**
     * Created and attached in onViewCreated; until then every ?. call on it does nothing.
     */
    private var mPresenter: PhoneVerificationContract.PhoneVerificationPresenter? = null
    /**
     * Bound to the main looper because JavascriptInterface methods are called on a WebView
     * background thread. Messages posted here are handled on the UI thread, where views may be
     * touched.
     */
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                CODE_VERIFY_SUCCESS -> {
                    handleJSCallbackData(msg.obj as? String)
                }
                else -> {
                    XDLogger.w("unsupported msg: ${msg.what}")
                }
            }
        }
    }

    private var llStepInputPhoneNumberContainer: LinearLayout? = null
    private var llPhoneNumInputContainer: LinearLayout? = null
    private var etPhoneNumInput: EditText? = null
    private var tvErrorPhoneNumTips: TextView? = null

    private var llStepInputVerificationCodeContainer: LinearLayout? = null
    private var tvSendPhoneNumberTips: TextView? = null
    private var etVerifyCodeInput: EditText? = null
    private var tvErrorVerifyCodeTips: TextView? = null
    private var btnResendCode: Button? = null

    private var flWebRiskContainer: FrameLayout? = null
    private var webRiskVerify: TDSWebView? = null
    private var llErrorView:LinearLayout? = null

    private var countDownTimer: CountDownTimer? = null
    /**
     * True only for dialogs made by newBindProcessInstance. It selects bind status results over
     * sign-in results and turns off the login logging.
     */
    private var isHandlePhoneBindProcess: Boolean = false
    /**
     * Together with isHandlePhoneBindProcess, false means unbind: the code is sent without a typed
     * number and the dialog opens on the code step.
     */
    private var isBindRequest: Boolean = false
    /**
     * Shown in the sent-to tip during unbind when not null; otherwise the typed phone number is
     * shown.
     */
    private var unbindOpenId: String? = null

    companion object {
        const val TAG = "PhoneVerificationCodeSignInFragment"

        private const val JS_BRIDGE_NAME = "xd_android"
        private const val CODE_VERIFY_SUCCESS = 1
        private const val NAME_AWSC_SUCCESS = "awsc_success"
        /**
         * Loaded after each page finishes. It defines window._xd_jsbridge.invoke, which forwards
         * its argument to onVerifySuccess on the object registered under JS_BRIDGE_NAME and logs
         * any thrown error to the console.
         */
        private const val ANDROID_JAVASCRIPT_INTERFACE_METHOD =
            "javascript:;(function (window) {\n  window._xd_jsbridge = {\n    invoke: function (json) {\n      try {\n             window.$JS_BRIDGE_NAME.onVerifySuccess(json)      } catch (error) {\n        console.error('xd-jsbridge error::', error)\n      }\n    },\n  };\n})(window);"

        const val STEP_INPUT_PHONE_NUMBER: Int = 1
        const val STEP_INPUT_VERIFICATION_CODE: Int = 2
        private const val STEP_WEB_RISK: Int = 3
        /**
         * Prepended to the typed number only in verify tokens; code-send calls get the raw input.
         */
        private const val PHONE_NUM_AREA_CODE_PREFIX = "86 "
        private const val ARGS_CUSTOM_STEP = "custom_step"
        private const val ARGS_UNBIND_OPEN_ID = "args_unbind_open_id"
        private const val ARGS_IS_BIND_REQUEST = "args_is_bind_request"
        private const val ARGS_IS_HANDLE_BIND_PROCESS = "args_is_handle_bind_process"
        /**
         * Resend delay in seconds, used when the send result has no resendTime.
         */
        private const val TOTAL_COUNT_DOWN_TIME: Int = 60

        /**
         * 新建登录的实例
         */
        fun newLoginProcessInstance(callback: AuthorizationCallback?): PhoneVerificationCodeSignInFragment {
            // Login flow: starts on the phone step with both bind flags left false.
            val fragment = PhoneVerificationCodeSignInFragment()
            val bundle = Bundle()
            bundle.putInt(ARGS_CUSTOM_STEP, STEP_INPUT_PHONE_NUMBER)
            fragment.arguments = bundle
            fragment.setAuthorizationCallback(callback)
            return fragment
        }

        /**
         * 新建处理绑定或者解绑流程的实例
         * @param isBind 是否是绑定请求，true：绑定，false：解绑
         * @param unbindOpenId 解绑的openId
         */
        fun newBindProcessInstance(
            isBind: Boolean,
            unbindOpenId: String? = null,
            callback: AuthorizationCallback?
        ): PhoneVerificationCodeSignInFragment {
            val fragment = PhoneVerificationCodeSignInFragment()
            val bundle = Bundle()
            // Unbind skips the phone step and opens on code input, since onViewCreated requests
            // the code right away.
            val actionStep = if (isBind) STEP_INPUT_PHONE_NUMBER else STEP_INPUT_VERIFICATION_CODE
            bundle.putInt(ARGS_CUSTOM_STEP, actionStep)
            bundle.putBoolean(ARGS_IS_BIND_REQUEST, isBind)
            bundle.putString(ARGS_UNBIND_OPEN_ID, unbindOpenId)
            bundle.putBoolean(ARGS_IS_HANDLE_BIND_PROCESS, true)
            fragment.arguments = bundle
            fragment.setAuthorizationCallback(callback)
            return fragment
        }
    }

    private fun setAuthorizationCallback(callback: AuthorizationCallback?) {
        this.mCallback = callback
    }

    override fun getLayoutResId(): Int {
        return AccountResources.layout.fragment_phone_verification_code_sign_in
    }

    /**
     * Finds views, wires listeners and reads the arguments. The flags must be read before
     * updateStepView, which uses them for logging and for the tip text.
     */
    override fun initView(view: View) {
        llStepInputPhoneNumberContainer =
            view.findViewById(AccountResources.id.ll_step_input_phone_number_container)
        llPhoneNumInputContainer = view.findViewById(AccountResources.id.ll_phone_num_input_container)
        etPhoneNumInput = view.findViewById(AccountResources.id.et_phone_num_input)
        tvErrorPhoneNumTips = view.findViewById(AccountResources.id.tv_error_phone_num_tips)

        llStepInputVerificationCodeContainer =
            view.findViewById(AccountResources.id.ll_step_input_verification_code_container)
        etVerifyCodeInput = view.findViewById(AccountResources.id.et_verify_code_input)
        tvErrorVerifyCodeTips = view.findViewById(AccountResources.id.tv_error_verify_code_tips)
        btnResendCode = view.findViewById(AccountResources.id.btn_resend_code)

        flWebRiskContainer = view.findViewById(AccountResources.id.fl_web_risk_container)
        webRiskVerify = view.findViewById(AccountResources.id.web_risk_verify)
        llErrorView = view.findViewById(AccountResources.id.ll_error_view)

        view.findViewById<ImageView>(AccountResources.id.iv_close).setOnClickListener(this)
        view.findViewById<ImageView>(AccountResources.id.iv_back).setOnClickListener(this)
        view.findViewById<ImageView>(AccountResources.id.iv_dismiss_risk).setOnClickListener(this)
        view.findViewById<Button>(AccountResources.id.btn_next_step).setOnClickListener(this)
        btnResendCode?.setOnClickListener(this)
        llErrorView?.setOnClickListener(this)


        tvSendPhoneNumberTips = view.findViewById(AccountResources.id.tv_send_phone_number_tips)

        etPhoneNumInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Any non-empty edit clears the error state set by showPhoneNumberFormatErrorTips;
            // emptying the field leaves it as is.
            override fun afterTextChanged(s: Editable?) {
                if (s == null || s.isEmpty()) {
                    return
                }
                tvErrorPhoneNumTips?.visibility = View.INVISIBLE
                llPhoneNumInputContainer?.setBackgroundResource(AccountResources.drawable.xd_acc_shape_stroke_f2f2f2_1dp_rectangle)
            }
        })
        etVerifyCodeInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Clears the code error state and submits only when the text length is exactly 6, so
            // text of any other length never triggers a check.
            override fun afterTextChanged(s: Editable?) {
                if (s == null || s.isEmpty()) {
                    return
                }
                tvErrorVerifyCodeTips?.visibility = View.INVISIBLE
                etVerifyCodeInput?.setBackgroundResource(AccountResources.drawable.xd_acc_shape_stroke_f2f2f2_1dp_rectangle)
                if (s.length == 6) {
                    // Example: typed number 5551234 and code 123456 give a token whose second
                    // field is "86 5551234" and whose third is "123456".
                    val verifyToken = SignInToken(
                        LoginEntryType.PHONE.type,
                        PHONE_NUM_AREA_CODE_PREFIX + (etPhoneNumInput?.editableText?.toString() ?: ""),
                        s.toString(), "", "", "", "", "text"
                    )
                    // The bind flag picks which presenter check runs; isBindRequest lets it tell
                    // bind from unbind.
                    if (isHandlePhoneBindProcess) {
                        mPresenter?.checkVerifyCode4BindOrUnbindProcess(verifyToken, isBindRequest)
                    } else {
                        mPresenter?.checkVerifyCode4LoginProcess(verifyToken)
                    }
                }
            }
        })
        initWebView()
        // Falls back to the phone step only when there are no arguments at all.
        val stepIndex = arguments?.getInt(ARGS_CUSTOM_STEP) ?: STEP_INPUT_PHONE_NUMBER
        isHandlePhoneBindProcess = arguments?.getBoolean(ARGS_IS_HANDLE_BIND_PROCESS) ?: false
        isBindRequest = arguments?.getBoolean(ARGS_IS_BIND_REQUEST) ?: false
        unbindOpenId = arguments?.getString(ARGS_UNBIND_OPEN_ID)
        updateStepView(stepIndex)
        // Dismisses any LoadingManager indicator still showing when the view is built.
        hideLoading()
    }

    private fun initWebView() {
        // Remote WebView debugging is enabled in every non-release environment.
        if (!EnvHelper.isReleaseEnv()) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        webRiskVerify?.let { web ->
            web.outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    // Rounds the corners by 8 dp; clipToOutline makes the page content follow the
                    // rounded shape.
                    outline.setRoundRect(0, 0, view.width, view.height, UIUtils.dp2px(8f).toFloat())
                }
            }
            web.clipToOutline = true
            web.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // 注入 js bridge，页面通过 _xd_jsbridge.invoke 回调验证结果
                    web.loadUrl(ANDROID_JAVASCRIPT_INTERFACE_METHOD)
                    // Ends the loading indicator that showStepWebRiskView started.
                    hideLoading()
                }

                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) {
                    super.onReceivedError(view, request, error)
                    // Only a failed main page shows the retry view; failed subresources are
                    // ignored.
                    if (request?.isForMainFrame == true) {
                        hideLoading()
                        llErrorView?.visibility = View.VISIBLE
                    }
                }
            }
            // Registered under JS_BRIDGE_NAME, the name the injected script calls.
            web.addJavascriptInterface(
                object : IPhoneVerifyJsCallback {
                    @JavascriptInterface
                    override fun onVerifySuccess(callbackJson: String) {
                        XDLogger.i("onVerifySuccess")
                        if (EnvHelper.isLogDebuggable()) {
                            XDLogger.d("callbackJson: $callbackJson")
                        }
                        // This runs off the UI thread, so it only logs and hands the raw JSON to
                        // mHandler.
                        val msg = Message.obtain()
                        msg.what = CODE_VERIFY_SUCCESS
                        msg.obj = callbackJson
                        mHandler.sendMessage(msg)
                    }
                },
                JS_BRIDGE_NAME
            )
        }
    }

    /**
     * 初始化按钮倒计时
     */
    private fun countDownResendButton(data: CodeSendResult?) {
        // Cancels any running countdown so two timers never update the button at once.
        countDownTimer?.cancel()
        // Duration is resendTime seconds times 1000, or else 60000 ms, with a tick every second.
        // Example: resendTime 30 gives 30000 ms, and the label counts down from about 30 using
        // whole-second integer division.
        countDownTimer = object : CountDownTimer(
            data?.resendTime?.times(1000L) ?: (TOTAL_COUNT_DOWN_TIME * 1000L),
            1000
        ) {
            override fun onTick(millisUntilFinished: Long) {
                btnResendCode?.let { btn ->
                    btn.text = "${millisUntilFinished / 1000} 秒后可重新发送"
                }
            }

            // Re-enables the button that showStepInputVerificationCodeView disabled.
            override fun onFinish() {
                btnResendCode?.let { btn ->
                    btn.text = "重新发送"
                    btn.isEnabled = true
                    btn.setBackgroundResource(AppResources.drawable.xdg_agreement_positive_enable_button_bg)
                }
            }
        }
        countDownTimer?.start()
    }

    /**
     * 处理js回调信息，进行登录或者手机绑定或解绑流程
     */
    private fun handleJSCallbackData(callbackJson: String?) {
        // Expects JSON such as {"name":"awsc_success","data":"..."}. Any other name, or missing or
        // empty data, is ignored without feedback, and malformed JSON is only logged.
        try {
            if (callbackJson != null) {
                val jsonObj = JSONObject(callbackJson)
                if (NAME_AWSC_SUCCESS == jsonObj.optString("name")) {
                    val securityData = jsonObj.optString("data").takeIf { it.isNotEmpty() }
                    if (securityData != null) {
                        if (EnvHelper.isLogDebuggable()) {
                            XDLogger.d("data value: $callbackJson")
                        }
                        // Redraws the containers and tip for currentStepIndex before the send
                        // request is made.
                        updateStepView(currentStepIndex)
                        // Unbind sends without a phone number; login and bind send the typed
                        // number. Both pass the check's data.
                        if (isHandlePhoneBindProcess && !isBindRequest) {
                            // send code for unbind process.
                            mPresenter?.sendCode4UnbindProcess(securityData = securityData)
                        } else {
                            val phoneNum = etPhoneNumInput?.editableText?.toString() ?: ""
                            mPresenter?.sendCode4LoginOrBindProcess(
                                phoneNum,
                                securityData = securityData,
                                isBindProcess = isHandlePhoneBindProcess
                            )
                        }
                    }
                }
            }
        } catch (e: Exception) {
            XDLogger.e("Phone login handle callback data error: $e")
        }
    }

    private fun updateStepView(step: Int) {
        // Kept so the step transitions below can be detected.
        val oldStepIndex = currentStepIndex
        if (!isHandlePhoneBindProcess) { // 非绑定或解绑流程
            // In the login flow the code page is logged only on entering it from another step, so
            // a resend while already on the code step is not logged again.
            if (oldStepIndex != STEP_INPUT_VERIFICATION_CODE && step == STEP_INPUT_VERIFICATION_CODE) {
                LoginLogger.getInstance().codeInputPage()
            }
        }
        currentStepIndex = step
        // Each container is visible only for its own step; a step value matching none of them
        // hides all three.
        llStepInputPhoneNumberContainer?.visibility = if (step == STEP_INPUT_PHONE_NUMBER) {
            View.VISIBLE
        } else {
            View.GONE
        }
        llStepInputVerificationCodeContainer?.visibility = if (step == STEP_INPUT_VERIFICATION_CODE) {
            View.VISIBLE
        } else {
            View.GONE
        }
        flWebRiskContainer?.let { webRiskView ->
            webRiskView.visibility = if (step == STEP_WEB_RISK) {
                if (oldStepIndex != STEP_WEB_RISK) {
                    webRiskViewPreIndex = oldStepIndex
                }
                View.VISIBLE
            } else {
                View.GONE
            }
        }
        // The tip is rebuilt on every step change, so it always shows the current number or unbind
        // id.
        tvSendPhoneNumberTips?.text = buildString {
            append("已发送至 ")
            if (isHandlePhoneBindProcess && !isBindRequest && unbindOpenId != null) {
                append(unbindOpenId ?: "")
            } else {
                append(etPhoneNumInput?.editableText?.toString() ?: "")
            }
        }
    }

    private fun hideSoftInput() {
        val inputMethodManager =
            activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        // Hides the keyboard from the focused window; with no focused view the token is null.
        if (inputMethodManager != null && inputMethodManager.isActive) {
            val token = activity?.currentFocus?.windowToken
            inputMethodManager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }


    override fun onClick(v: View?) {
        // Every click hides the keyboard first.
        hideSoftInput()
        when (v?.id) {
            AccountResources.id.iv_close -> {
                // Cancel is reported with error 60010. Bind dialogs report through
                // onBindProcessResultCall and login dialogs through sendSignInResult; both of
                // these also dismiss.
                if (isHandlePhoneBindProcess) {
                    onBindProcessResultCall(null, XDGError(60010, "user cancel", "user cancel"))
                } else {
                    if (currentStepIndex == STEP_INPUT_PHONE_NUMBER) {
                        // Close is logged as phoneBtnClick(3) only when the phone step is showing.
                        LoginLogger.getInstance().phoneBtnClick(3)
                    }
                    sendSignInResult(
                        null,
                        XDGError(
                            60010,
                            Res.getStringValue(activity, "tds_authorization_cancel"),
                            "user cancel"
                        )
                    )

                }
                dismissAllowingStateLoss()
            }
            AccountResources.id.btn_next_step,
            AccountResources.id.btn_resend_code -> {
                // In the login flow only the next button is logged; resend is not.
                if (!isHandlePhoneBindProcess && v?.id == AccountResources.id.btn_next_step) {
                    LoginLogger.getInstance().phoneBtnClick(1)
                }
                if (isHandlePhoneBindProcess && !isBindRequest) {
                    // send code for unbind process.
                    mPresenter?.sendCode4UnbindProcess()
                } else {
                    mPresenter?.sendCode4LoginOrBindProcess(
                        etPhoneNumInput?.editableText?.toString() ?: "",
                        isBindProcess = isHandlePhoneBindProcess
                    )
                }
            }
            AccountResources.id.ll_error_view -> {
                // Retry reloads the web check only when a network is available; otherwise a toast
                // asks the user to check the network.
                if(NetworkUtils.isNetworkAvailable(activity)){
                    llErrorView?.visibility = View.GONE
                    showStepWebRiskView()
                }else{
                    this@PhoneVerificationCodeSignInFragment.showToast("请检查网络")
                }

            }
            AccountResources.id.iv_back -> {
                // Going back during unbind reports cancellation, since unbind has no phone step of
                // its own.
                if (isHandlePhoneBindProcess && !isBindRequest) {
                    onBindProcessResultCall(null, XDGError(60010, "user cancel", "user cancel"))
                }
                updateStepView(STEP_INPUT_PHONE_NUMBER)
            }
            AccountResources.id.iv_dismiss_risk -> {
                // Returns to the step stored when the web risk page opened.
                updateStepView(webRiskViewPreIndex)
            }
        }
    }

    override fun setupDialogSize(width: Int, height: Int) {
        // Ignores the given size and always uses a fixed 335 x 288 dp dialog.
        super.setupDialogSize(UIUtils.dp2px(335f), UIUtils.dp2px(288f))
    }

    override fun hideLoading() {
        LoadingManager.dismissLoading()
    }

    override fun showToast(msg: String) {
        activity?.let { ToastUtils.showShort(it,msg) }
    }

    override fun showLoading() {
        activity.showLoading()
    }

    override fun sendSignInResult(data: XDGUser?, error: XDGError?) {
        // Sends a token with only the PHONE type and "text" set, together with the user or the
        // error, then dismisses.
        mCallback?.onPhoneSignInResult(
            SignInToken(LoginEntryType.PHONE.type, "", "", "", "", "", "", "text"),
            data,
            error
        )
        dismissAllowingStateLoss()
    }

    override fun showVerificationErrorTips(errorMsg: String) {
        // Marks the code field with the error-stroke background; the code TextWatcher resets it on
        // the next non-empty edit.
        etVerifyCodeInput?.setBackgroundResource(AccountResources.drawable.xd_acc_shape_stroke_f64c4c_1dp_rectangle)
        tvErrorVerifyCodeTips?.visibility = View.VISIBLE
        tvErrorVerifyCodeTips?.text = errorMsg
    }

    override fun showPhoneNumberFormatErrorTips(errorMsg: String) {
        llPhoneNumInputContainer?.setBackgroundResource(AccountResources.drawable.xd_acc_shape_stroke_f64c4c_1dp_rectangle)
        tvErrorPhoneNumTips?.visibility = View.VISIBLE
        tvErrorPhoneNumTips?.text = errorMsg
    }

    /**
     * Moves to the code step and locks resend until the timer from countDownResendButton finishes.
     */
    override fun showStepInputVerificationCodeView(data: CodeSendResult?) {
        updateStepView(STEP_INPUT_VERIFICATION_CODE)

        btnResendCode?.isEnabled = false
        btnResendCode?.setBackgroundResource(AppResources.drawable.xdg_agreement_positive_disable_button_bg)
        countDownResendButton(data)
    }

    override fun showStepInputPhoneNumViewWhenVerifyCodeError() {
        // Resets for a new attempt: phone step shown, resend enabled, timer stopped and code
        // cleared.
        updateStepView(STEP_INPUT_PHONE_NUMBER)
        btnResendCode?.isEnabled = true
        btnResendCode?.setBackgroundResource(AppResources.drawable.xdg_agreement_positive_enable_button_bg)
        // 清理 CountDown 及 验证码
        countDownTimer?.cancel()
        // Setting empty text fires the watcher, but it returns early on empty input, so no check
        // is sent.
        etVerifyCodeInput?.setText("")
    }

    override fun showStepWebRiskView() {
        // Shows the page container before loading. The loading indicator is hidden by
        // onPageFinished or by a main-frame error.
        updateStepView(STEP_WEB_RISK)
        // 请求安全域名的参数配置
        val params = mapOf(
            "platform" to "Android",
            "eventSessionId" to LoginLogger.getInstance().eventSessionId,
            "login_type" to LoginEntryType.PHONE.getName(),
            "sub_login_type" to "text",
            "xd_client_id" to (XDConfigManager.getInstance().xdConfig?.clientId ?: ""),
            "device_id" to CurrentSessionDataManager.getInstance().guestUniqueID,
            "os" to "Android",
            "app_version" to DeviceUtils.getPackageVersion(activity),
            "language" to Locale.getDefault().language
        )
        // Takes the region's login host and replaces its path with awsc; HttpUtils.buildUri then
        // adds the params above.
        val uri =
            Uri.parse(HostManager.getReplacedHost(ApiEndpoint.LOGIN.getByRegionType())).buildUpon()
                .path("awsc").build()
        val uriStr = HttpUtils.buildUri(uri, params).toString()
        XDLogger.i("sign risk verify: $uriStr")
        showLoading()
        webRiskVerify?.loadUrl(uriStr)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Creates and attaches the presenter. For unbind the code is requested at once, matching
        // the code step chosen in newBindProcessInstance.
        val presenterImpl = PhoneVerificationPresenterImpl()
        presenterImpl.attachView(this)
        mPresenter = presenterImpl
        if (isHandlePhoneBindProcess && !isBindRequest) {
            // 解绑流程选择直接发送验证码
            presenterImpl.sendCode4UnbindProcess()
        }
    }

    override fun onDestroy() {
        // Drops any queued bridge result so it is not handled after destruction, then stops the
        // timer, detaches the presenter and destroys the WebView.
        mHandler.removeCallbacksAndMessages(null)
        countDownTimer?.cancel()
        (mPresenter as? PhoneVerificationPresenterImpl)?.detachView()
        webRiskVerify?.destroy()
        webRiskVerify = null
        super.onDestroy()
    }

    override fun onBindProcessResultCall(data: BindStatusBean?, error: XDGError?) {
        // Forwards the bind status or error to the callback, then closes the dialog.
        mCallback?.onPhoneBindStatusResult(data, error)
        dismissAllowingStateLoss()
    }

    override fun onDialogBackPressed() {
        // On the phone step back cancels the flow. On the code step it returns to the phone step,
        // reporting cancel first for unbind. On the web step it returns to the stored previous
        // step.
        when (currentStepIndex) {
            STEP_INPUT_PHONE_NUMBER -> {
                if (isHandlePhoneBindProcess) {
                    onBindProcessResultCall(null, XDGError(60010, "user cancel", "user cancel"))
                } else {
                    LoginLogger.getInstance().phoneBtnClick(3)
                    sendSignInResult(
                        null,
                        XDGError(
                            60010,
                            Res.getStringValue(activity, "tds_authorization_cancel"),
                            "user cancel"
                        )
                    )
                }
                // Base back handling runs only after the cancel result has been sent.
                super.onDialogBackPressed()
            }
            STEP_INPUT_VERIFICATION_CODE -> {
                if (isHandlePhoneBindProcess && !isBindRequest) {
                    onBindProcessResultCall(null, XDGError(60010, "user cancel", "user cancel"))
                }
                updateStepView(STEP_INPUT_PHONE_NUMBER)
            }
            STEP_WEB_RISK -> {
                updateStepView(webRiskViewPreIndex)
            }
        }
    }
}
