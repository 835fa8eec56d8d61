/*
 * Runs a dialog that takes the user through phone-number entry, SMS code entry and a web risk
 * check, either to sign in or to bind or unbind a phone. The factory functions store the starting
 * step and the flow flags in arguments. initView reads them and shows that step, and onViewCreated
 * attaches a PhoneVerificationPresenterImpl, whose calls come back through the show* view methods.
 * updateStepView switches the three step containers and records in webRiskViewPreIndex which step
 * to return to when the risk page closes. A passed web check arrives on the JavaScript bridge, is
 * posted to a main-looper handler and triggers a code send with the check data; results leave
 * through the AuthorizationCallback, after which the dialog dismisses itself.
 */
package com.xd.intl.account.ui

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.xd.intl.account.R
import com.xd.intl.account.base.PhoneVerificationContract.PhoneVerificationPresenter
import com.xd.intl.account.base.PhoneVerificationContract.PhoneVerificationView
import com.xd.intl.account.bean.BindStatusBean
import com.xd.intl.account.bean.CodeSendResult
import com.xd.intl.account.callback.AuthorizationCallback
import com.xd.intl.account.entity.SignInToken
import com.xd.intl.account.impl.PhoneVerificationPresenterImpl
import com.xd.intl.account.js.IPhoneVerifyJsCallback
import com.xd.intl.common.R as CommonR
import com.xd.intl.common.base.BaseDialogFragment
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.bean.XDGUser
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.net.HostManager
import com.xd.intl.common.tracker.aliyun.LoginLogger
import com.xd.intl.common.utils.CurrentSessionDataManager
import com.xd.intl.common.utils.DeviceUtils
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.HttpUtils
import com.xd.intl.common.utils.NetworkUtils
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.UIUtils
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.common.widget.TDSToastManager
import com.xd.intl.common.widget.TDSWebView

import java.util.Locale

import org.json.JSONObject

class PhoneVerificationCodeSignInFragment : BaseDialogFragment(), PhoneVerificationView,
    View.OnClickListener {
    /**
     * Created in onViewCreated, so it is null until then; every call goes through ?. and is
     * skipped while it is null.
     */
    private var mPresenter: PhoneVerificationPresenter? = null

    // 登录、绑定、解绑过程
    private var llStepInputPhoneNumberContainer: LinearLayout? = null
    private var llPhoneNumInputContainer: LinearLayout? = null
    private var etPhoneNumInput: EditText? = null
    private var tvErrorPhoneNumTips: TextView? = null

    private var llStepInputVerificationCodeContainer: LinearLayout? = null
    private var etVerifyCodeInput: EditText? = null
    private var tvErrorVerifyCodeTips: TextView? = null
    private var btnResendCode: Button? = null

    private var flWebRiskContainer: FrameLayout? = null
    /**
     * These two are internal rather than private, unlike the other view fields, so other code in
     * the module can reach them.
     */
    internal var webRiskVerify: TDSWebView? = null
    internal var llErrorView: LinearLayout? = null

    private var countDownTimer: CountDownTimer? = null

    /**
     * Holds one of the STEP_ constants and is written only by updateStepView.
     */
    private var currentStepIndex: Int = STEP_INPUT_PHONE_NUMBER
    /**
     * Set on entering STEP_WEB_RISK to the step shown just before it. For example, going from
     * phone entry (1) to the risk page (3) stores 1, and closing the risk page returns to 1.
     */
    private var webRiskViewPreIndex: Int = STEP_INPUT_PHONE_NUMBER

    private var tvSendPhoneNumberTips: TextView? = null

    private var mCallback: AuthorizationCallback? = null

    /**
     * True for instances from newBindProcessInstance. Paired with isBindRequest == false it marks
     * the unbind flow, a test repeated throughout this class.
     */
    private var isHandlePhoneBindProcess: Boolean = false
    private var isBindRequest: Boolean = false
    /**
     * During unbind, shown in the "sent to" text in place of a typed phone number.
     */
    private var unbindOpenId: String? = null
    /**
     * Bound to the main looper because JavascriptInterface methods are called on a WebView
     * background thread; handleJSCallbackData changes views, so it must run here. Pending messages
     * are cleared in onDestroy.
     */
    private val mHandler: Handler =
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if (msg.what == CODE_VERIFY_SUCCESS) {
                    handleJSCallbackData(msg.obj as? String)
                } else {
                    XDLogger.w("unsupported msg: " + msg.what)
                }
            }
        }

    /**
     * Cancels any running timer first, so two timers never write the button label at once. The
     * duration is result.resendTime seconds, or 60 when the result or its field is null. For
     * example, resendTime 30 gives 30000 ms, with a label of the whole seconds left (integer
     * division) on each one-second tick.
     */
    private fun countDownResendButton(result: CodeSendResult?) {
        if (countDownTimer != null) {
            countDownTimer?.cancel()
        }

        countDownTimer = object : CountDownTimer((result?.resendTime ?: TOTAL_COUNT_DOWN_TIME) * 1000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                btnResendCode?.text = (millisUntilFinished / 1000).toString() + " 秒后可重新发送"
            }

            // Undoes the disabled state that showStepInputVerificationCodeView set before starting
            // the countdown.
            override fun onFinish() {
                btnResendCode?.text = "重新发送"
                btnResendCode?.isEnabled = true
                btnResendCode?.setBackgroundResource(CommonR.drawable.xdg_agreement_positive_enable_button_bg)
            }

        }

        countDownTimer?.start()
    }

    /**
     * Expects JSON with a "name" and a "data" field and acts only when name is awsc_success and
     * data is non-empty. optString returns an empty string for a missing key, so a missing data
     * field is ignored too. For example, {"name":"awsc_success","data":"abc"} sends a code with
     * verifyData "abc". Null input does nothing, and malformed JSON is caught and logged.
     */
    private fun handleJSCallbackData(data: String?) {
        try {
            if (data != null) {
                val jsonObject = JSONObject(data)
                val action = jsonObject.optString("name")
                if (NAME_AWSC_SUCCESS == action) {
                    val jsonData = jsonObject.optString("data")
                    val verifyData =
                        if (jsonData != null && jsonData.isNotEmpty()) jsonData else null
                    if (verifyData != null) {
                        if (EnvHelper.isLogDebuggable()) {
                            XDLogger.d("data value: $data")
                        }
                        // 调用接口验证 看是否可以进行下一步
                        updateStepView(if (currentStepIndex == STEP_WEB_RISK) webRiskViewPreIndex else currentStepIndex)

                        // Unbind sends to the bound number with no typed input; login and bind
                        // pass the typed phone text along with the risk data.
                        if (isHandlePhoneBindProcess && isBindRequest.not()) {
                            // 解绑流程
                            mPresenter?.sendCode4UnbindProcess(verifyData = verifyData)
                        } else {
                            mPresenter?.sendCode4LoginOrBindProcess(
                                etPhoneNumInput?.getEditableText()?.toString()
                                    ?: "", verifyData = verifyData, isBindProcess =
                                isHandlePhoneBindProcess
                            )
                        }
                    }
                }
            }
        } catch (e: Exception) {
            XDLogger.e("Phone login handle callback data error: $e")
        }
    }

    /**
     * Does nothing unless the input method is active. It hides the keyboard for whichever view
     * currently has focus in the activity.
     */
    private fun hideSoftInput() {
        val inputManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        if (inputManager?.isActive == true) {
            inputManager.hideSoftInputFromWindow(activity?.currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    companion object {
        const val TAG = "PhoneVerificationCodeSignInFragment"

        const val STEP_INPUT_PHONE_NUMBER = 1 // 第一步 输入手机号 发送验证码
        const val STEP_INPUT_VERIFICATION_CODE = 2 // 第二步 输入验证码
        private const val STEP_WEB_RISK = 3 // 第三步 弹出web风险控制

        private const val CODE_VERIFY_SUCCESS = 1
        /**
         * Defines window._xd_jsbridge.invoke, which forwards its JSON argument to the object
         * registered as xd_android and logs any thrown error to the console.
         */
        private const val ANDROID_JAVASCRIPT_INTERFACE_METHOD: String = """javascript:;(function (window) {
  window._xd_jsbridge = {
    invoke: function (json) {
      try {
             window.xd_android.onVerifySuccess(json)      } catch (error) {
        console.error('xd-jsbridge error::', error)
      }
    },
  };
})(window);"""

        private const val NAME_AWSC_SUCCESS = "awsc_success"
        /**
         * Prepended, with its trailing space, to the typed number in the SignInToken built when
         * the code reaches six characters.
         */
        private const val PHONE_NUM_AREA_CODE_PREFIX = "86 "
        /**
         * Must match window.xd_android in the script above and the name passed to
         * addJavascriptInterface in initWebView.
         */
        private const val JS_BRIDGE_NAME = "xd_android"

        private const val TOTAL_COUNT_DOWN_TIME = 60
        /**
         * Argument keys written by the factory functions and read back in initView.
         */
        private const val ARGS_CUSTOM_STEP = "custom_step"
        private const val ARGS_UNBIND_OPEN_ID = "args_unbind_open_id"
        private const val ARGS_IS_BIND_REQUEST = "args_is_bind_request"
        private const val ARGS_IS_HANDLE_BIND_PROCESS = "args_is_handle_bind_process"

        /**
         * 登录流程
         */
        fun newLoginProcessInstance(callback: AuthorizationCallback?): PhoneVerificationCodeSignInFragment {
            // Sets only the step, so initView reads false for both bind flags and the dialog runs
            // the login flow.
            val fragment = PhoneVerificationCodeSignInFragment()
            val bundle = Bundle()
            bundle.putInt(ARGS_CUSTOM_STEP, STEP_INPUT_PHONE_NUMBER)
            fragment.arguments = bundle
            fragment.setAuthorizationCallback(callback)
            return fragment
        }

        /**
         * 绑定、解绑流程
         */
        fun newBindProcessInstance(isBind: Boolean, unbindOpenId: String?=null, callback: AuthorizationCallback?): PhoneVerificationCodeSignInFragment {
            // Bind starts at phone entry. Unbind starts directly at code entry, because
            // onViewCreated sends the code to the bound number without asking for one.
            val fragment = PhoneVerificationCodeSignInFragment()
            val bundle = Bundle()
            bundle.putInt(
                ARGS_CUSTOM_STEP,
                if (isBind) STEP_INPUT_PHONE_NUMBER else STEP_INPUT_VERIFICATION_CODE
            )
            bundle.putBoolean(ARGS_IS_BIND_REQUEST, isBind)
            bundle.putString(ARGS_UNBIND_OPEN_ID, unbindOpenId)
            bundle.putBoolean(ARGS_IS_HANDLE_BIND_PROCESS, true)
            fragment.arguments = bundle
            fragment.setAuthorizationCallback(callback)
            return fragment
        }
    }

    /**
     * Turns on WebView remote debugging outside release builds. It then clips the web view to its
     * outline and sets the view client before registering the bridge that receives the risk-check
     * result.
     */
    private fun initWebView() {
        if (EnvHelper.isReleaseEnv().not()) {
            WebView.setWebContentsDebuggingEnabled(true)
        }

        webRiskVerify?.let { webView ->
            webView.outlineProvider = WebRiskOutlineProvider()
            webView.clipToOutline = true

            webView.webViewClient = WebRiskViewClient(webView, this)

            webView.addJavascriptInterface(object :
                IPhoneVerifyJsCallback {
                @JavascriptInterface
                override fun onVerifySuccess(data: String?) {
                    XDLogger.i("onVerifySuccess")
                    if (EnvHelper.isLogDebuggable()) {
                        XDLogger.d("callbackJson: " + data)
                    }
                    // Message.obtain takes a pooled message; sending it to mHandler moves the
                    // result from the bridge thread to the main thread.
                    val message = Message.obtain()
                    message.what = CODE_VERIFY_SUCCESS
                    message.obj = data
                    mHandler.sendMessage(message)
                }
            }, JS_BRIDGE_NAME)
        }
    }

    private fun setAuthorizationCallback(callback: AuthorizationCallback?) {
        mCallback = callback
    }

    /**
     *  更新step 时候 对应的实例也要更新
     */
    private fun updateStepView(index: Int) {
        // Records the code-input page only in the login flow, and only on entering the code step
        // from another step, so re-showing that step logs nothing. For index 1 to 3 exactly one
        // container is visible; any other value hides all three.
        val oriIndex = currentStepIndex
        if (!isHandlePhoneBindProcess && oriIndex != STEP_INPUT_VERIFICATION_CODE && index == STEP_INPUT_VERIFICATION_CODE) {
            LoginLogger.getInstance().codeInputPage()
        }
        currentStepIndex = index
        llStepInputPhoneNumberContainer?.visibility =
            if (index == STEP_INPUT_PHONE_NUMBER) View.VISIBLE else View.GONE

        llStepInputVerificationCodeContainer?.visibility =
            if (index == STEP_INPUT_VERIFICATION_CODE) View.VISIBLE else View.GONE

        flWebRiskContainer?.visibility =
            if (index == STEP_WEB_RISK) {
                webRiskViewPreIndex = oriIndex
                View.VISIBLE
            } else View.GONE

        // Shows unbindOpenId during unbind when one was given, otherwise the typed phone text, or
        // an empty string if the field is unavailable.
        tvSendPhoneNumberTips?.text =
            "已发送至 " + ((if (isHandlePhoneBindProcess && isBindRequest.not() && unbindOpenId != null) unbindOpenId else etPhoneNumInput?.getEditableText()
                ?.toString()) ?: "")
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_phone_verification_code_sign_in
    }

    override fun hideLoading() {
        TDSToastManager.instance().dismiss()
    }

    /**
     * Binds views and listeners first, then reads the flow arguments and shows the starting step.
     * Until then, both flags keep their false defaults.
     */
    override fun initView(view: View) {
        llStepInputPhoneNumberContainer =
            view.findViewById(R.id.ll_step_input_phone_number_container)
        llPhoneNumInputContainer = view.findViewById(R.id.ll_phone_num_input_container)
        etPhoneNumInput = view.findViewById(R.id.et_phone_num_input)
        tvErrorPhoneNumTips = view.findViewById(R.id.tv_error_phone_num_tips)

        llStepInputVerificationCodeContainer =
            view.findViewById(R.id.ll_step_input_verification_code_container)
        etVerifyCodeInput = view.findViewById(R.id.et_verify_code_input)
        tvErrorVerifyCodeTips = view.findViewById(R.id.tv_error_verify_code_tips)
        btnResendCode = view.findViewById(R.id.btn_resend_code)

        flWebRiskContainer = view.findViewById(R.id.fl_web_risk_container)
        webRiskVerify = view.findViewById(R.id.web_risk_verify)
        llErrorView = view.findViewById(R.id.ll_error_view)

        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.iv_dismiss_risk).setOnClickListener(this)
        view.findViewById<Button>(R.id.btn_next_step).setOnClickListener(this)
        btnResendCode?.setOnClickListener(this)
        llErrorView?.setOnClickListener(this)
        tvSendPhoneNumberTips = view.findViewById(R.id.tv_send_phone_number_tips)

        // 监听手机号输入变化
        etPhoneNumInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Clears the phone-number error once any text is present; emptying the field does not
            // bring the error back.
            override fun afterTextChanged(s: Editable?) {
                if (s?.isNotEmpty() == true) {
                    tvErrorPhoneNumTips?.visibility = View.INVISIBLE
                    llPhoneNumInputContainer?.setBackgroundResource(R.drawable.xd_acc_shape_stroke_f2f2f2_1dp_rectangle)
                }
            }
        })

        // 监听验证码输入变化
        etVerifyCodeInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (s?.isNotEmpty() == true) {
                    // 清空错误提示
                    tvErrorVerifyCodeTips?.visibility = View.INVISIBLE
                    etVerifyCodeInput?.setBackgroundResource(R.drawable.xd_acc_shape_stroke_f2f2f2_1dp_rectangle)

                    // Submits as soon as the code reaches six characters, so no button press is
                    // needed. Any later edit that brings it back to six submits again. Bind and
                    // unbind use the bind check; login uses the login check.
                    if (s.length == 6) {
                        // 一输入完成 就验证
                        val signInToken = SignInToken(
                            LoginEntryType.PHONE.type,
                            PHONE_NUM_AREA_CODE_PREFIX + (etPhoneNumInput?.editableText?.toString()
                                ?: ""),
                            s.toString(),
                            "",
                            "",
                            "",
                            "",
                            "text"
                        )
                        if (isHandlePhoneBindProcess) {
                            mPresenter?.checkVerifyCode4BindOrUnbindProcess(
                                signInToken,
                                isBindRequest
                            )
                        } else {
                            mPresenter?.checkVerifyCode4LoginProcess(signInToken)
                        }
                    }
                }
            }
        })

        initWebView() // 初始化webView

        // The fallback applies only when there are no arguments at all; Bundle.getInt returns 0
        // for a missing key, and updateStepView hides every container for 0.
        val customStep = arguments?.getInt(ARGS_CUSTOM_STEP) ?: STEP_INPUT_PHONE_NUMBER
        isHandlePhoneBindProcess = arguments?.getBoolean(ARGS_IS_HANDLE_BIND_PROCESS) ?: false
        isBindRequest = arguments?.getBoolean(ARGS_IS_BIND_REQUEST) ?: false
        unbindOpenId = arguments?.getString(ARGS_UNBIND_OPEN_ID)
        updateStepView(customStep)
    }

    /**
     * Forwards the bind or unbind outcome, including cancellations made with a null bean, and then
     * dismisses the dialog.
     */
    override fun onBindProcessResultCall(bindStatusBean: BindStatusBean?, error: XDGError?) {
        mCallback?.onPhoneBindStatusResult(bindStatusBean, error)
        dismissAllowingStateLoss()
    }

    /**
     * Hides the keyboard before any action. Close reports a cancel through the bind callback in
     * bind flows. In the login flow it logs the button only from the phone step, then reports the
     * cancel as a sign-in result.
     */
    override fun onClick(v: View?) {
        hideSoftInput()
        val id = v?.id
        when (id) {
            R.id.iv_close -> {
                if (isHandlePhoneBindProcess) {
                    onBindProcessResultCall(null, XDGError(4099, "user cancel", "user cancel"))
                } else {
                    if (currentStepIndex == STEP_INPUT_PHONE_NUMBER) {
                        // 当前处于手机号输入页面
                        LoginLogger.getInstance().phoneBtnClick(3)
                    }
                    sendSignInResult(
                        null,
                        XDGError(
                            4099,
                            Res.getStringValue(activity, "tds_authorization_cancel"),
                            "user cancel"
                        )
                    )
                }
                dismissAllowingStateLoss()
            }

            // Next and resend share one path, and only Next is logged, only in the login flow.
            // Unbind sends without a phone number; login and bind send the typed text.
            R.id.btn_next_step, R.id.btn_resend_code -> {

                if (!isHandlePhoneBindProcess && id == R.id.btn_next_step) {
                    LoginLogger.getInstance().phoneBtnClick(1)//1-下一步按钮
                }
                if (isHandlePhoneBindProcess && isBindRequest.not()) {
                    mPresenter?.sendCode4UnbindProcess()
                } else {
                    mPresenter?.sendCode4LoginOrBindProcess(
                        etPhoneNumInput?.getEditableText()?.toString()
                            ?: "", isBindProcess = isHandlePhoneBindProcess
                    )
                }
            }

            // In unbind, back reports a cancel, which dismisses the dialog. In every flow it then
            // switches to the phone step.
            R.id.iv_back -> {
                if (isHandlePhoneBindProcess && isBindRequest.not()) {
                    onBindProcessResultCall(null, XDGError(4099, "user cancel", "user cancel"))
                }
                updateStepView(STEP_INPUT_PHONE_NUMBER)
            }

            R.id.iv_dismiss_risk -> {
                // 关闭风险验证
                updateStepView(webRiskViewPreIndex)
            }

            // Reloads the risk page only when a network is available; otherwise the error view
            // stays and a toast asks the user to check the network.
            R.id.ll_error_view -> {
                // 监听错误数据点击重新加载WebView
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    llErrorView?.visibility = View.GONE
                    showStepWebRiskView()
                } else {
                    showToast("请检查网络")
                }
            }
        }
    }

    /**
     * Clearing handler messages first stops a queued risk result from reaching views after
     * destruction. The countdown is cancelled so it stops updating the button. The web view is
     * destroyed and nulled so later ?. calls do nothing.
     */
    override fun onDestroy() {
        mHandler.removeCallbacksAndMessages(null)
        countDownTimer?.cancel()
        (mPresenter as? PhoneVerificationPresenterImpl)?.detachView()
        webRiskVerify?.destroy()

        webRiskVerify = null
        super.onDestroy()
    }

    /**
     * From the phone step, back reports a cancel and lets the base class handle the key. From the
     * code step it goes back to phone entry, first reporting a cancel in unbind. From the risk
     * page it returns to the step recorded before it.
     */
    override fun onDialogBackPressed() {
        // 监听返回键
        when (currentStepIndex) {
            STEP_INPUT_PHONE_NUMBER -> {
                if (isHandlePhoneBindProcess) {
                    onBindProcessResultCall(null, XDGError(4099, "user cancel", "user cancel"))
                } else {
                    // 当前处于手机号输入页面
                    LoginLogger.getInstance().phoneBtnClick(3)
                    sendSignInResult(
                        null,
                        XDGError(
                            4099,
                            Res.getStringValue(activity, "tds_authorization_cancel"),
                            "user cancel"
                        )
                    )
                }
                super.onDialogBackPressed()
            }

            STEP_INPUT_VERIFICATION_CODE -> {
                if (isHandlePhoneBindProcess && isBindRequest.not()) {
                    // 解绑流程 返回时回调取消
                    onBindProcessResultCall(null, XDGError(4099, "user cancel", "user cancel"))
                }

                updateStepView(STEP_INPUT_PHONE_NUMBER)
            }

            STEP_WEB_RISK -> {
                updateStepView(webRiskViewPreIndex)
            }

            else -> {}
        }
    }

    /**
     * The unbind check reads flags set in initView, so the code is sent right away only if
     * initView has already run.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mPresenter = PhoneVerificationPresenterImpl().apply {
            attachView(this@PhoneVerificationCodeSignInFragment)
        }

        if (isHandlePhoneBindProcess && isBindRequest.not()) {
            // 如果是解绑流程 初始化的时候调用发送验证码
            mPresenter?.sendCode4UnbindProcess()
        }
    }

    /**
     * Sends a token that carries only the entry type and "text", with every other field empty,
     * together with the user or error, then dismisses.
     */
    override fun sendSignInResult(xdgUser: XDGUser?, error: XDGError?) {
        mCallback?.onPhoneSignInResult(
            SignInToken(
                LoginEntryType.PHONE.type,
                "",
                "",
                "",
                "",
                "",
                "",
                "text"
            ), xdgUser, error
        )
        dismissAllowingStateLoss()
    }

    /**
     * Ignores the sizes passed in and always requests 335 by 288 dp.
     */
    override fun setupDialogSize(width: Int, height: Int) {
        super.setupDialogSize(
            UIUtils.dp2px(335f),
            UIUtils.dp2px(288f)
        )
    }

    override fun showLoading() {
        activity?.let {
            TDSToastManager.instance().showLoading(it)
        }
    }

    override fun showPhoneNumberFormatErrorTips(errorMsg: String) {
        llPhoneNumInputContainer?.setBackgroundResource(R.drawable.xd_acc_shape_stroke_f64c4c_1dp_rectangle)
        tvErrorPhoneNumTips?.visibility = View.VISIBLE
        tvErrorPhoneNumTips?.text = errorMsg
    }

    /**
     * Returns to phone entry and stops the countdown so the resend button stays usable. Clearing
     * the code text reaches the watcher with empty text, which does nothing.
     */
    override fun showStepInputPhoneNumViewWhenVerifyCodeError() {
        updateStepView(STEP_INPUT_PHONE_NUMBER)
        btnResendCode?.isEnabled = true
        btnResendCode?.setBackgroundResource(CommonR.drawable.xdg_agreement_positive_enable_button_bg)
        countDownTimer?.cancel()
        etVerifyCodeInput?.setText("")
    }

    /**
     * Disables resend until the countdown's onFinish enables it again.
     */
    override fun showStepInputVerificationCodeView(result: CodeSendResult?) {
        updateStepView(STEP_INPUT_VERIFICATION_CODE)
        btnResendCode?.isEnabled = false
        btnResendCode?.setBackgroundResource(CommonR.drawable.xdg_agreement_positive_disable_button_bg)
        countDownResendButton(result)
    }

    /**
     * Switches to the risk step, which records the prior step, then builds the check page URL. The
     * query carries session, client, device, version and language values, and loading starts with
     * a loading indicator shown.
     */
    override fun showStepWebRiskView() {
        updateStepView(STEP_WEB_RISK)
        val builder = HttpUtils.buildUri(
            Uri.parse(HostManager.getReplacedHost("https://login.sdk.example/awsc")),
            mapOf(
                "platform" to "Android",
                "eventSessionId" to LoginLogger.getInstance().eventSessionId,
                "login_type" to LoginEntryType.PHONE.getName(),
                "sub_login_type" to "text",
                "xd_client_id" to (XDConfigManager.getInstance().xdConfig?.clientId ?: ""),
                "device_id" to CurrentSessionDataManager.getInstance().getGuestUniqueID(),
                "os" to "Android",
                "app_version" to DeviceUtils.getPackageVersion(activity),
                "language" to Locale.getDefault().language
            )
        )
        XDLogger.i("sign risk verify: " + builder.toString())
        showLoading()

        webRiskVerify?.loadUrl(builder.toString())
    }

    override fun showToast(msg: String) {
        activity?.let {
            TDSToastManager.instance().showShortMessage(it, msg)
        }
    }

    /**
     * Marks the code field with a red stroke; the code watcher removes it when the field next has
     * non-empty text.
     */
    override fun showVerificationErrorTips(errorMsg: String) {
        etVerifyCodeInput?.setBackgroundResource(R.drawable.xd_acc_shape_stroke_f64c4c_1dp_rectangle)
        tvErrorVerifyCodeTips?.visibility = View.VISIBLE
        tvErrorVerifyCodeTips?.text = errorMsg
    }
}
