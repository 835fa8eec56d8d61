/*
 * Drives a phone-number verification screen: it checks the number, requests SMS codes, and submits
 * codes to sign in, bind or unbind, turning each network result into calls on the attached view.
 * Each request is an RxJava chain on TDSGlobalAccountComponent.INSTANCE. It runs on the io
 * scheduler and delivers to the Android main thread, where a NetRespObserver hands the result to
 * an OnNetReqResultListener. The only shared state is the view reference, set by attachView and
 * cleared by detachView. Every view call uses a safe call, so results that arrive after detachView
 * do nothing on screen. Login chains sign-in, token storage and a user-info fetch, while
 * checkVerifyCode4BindOrUnbindProcess chooses between bind and unbind.
 */
package com.xd.sdk.account.impl

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.xd.sdk.account.analytics.LoginLogger
import com.xd.sdk.account.base.PhoneVerificationContract.PhoneVerificationPresenter
import com.xd.sdk.account.base.PhoneVerificationContract.PhoneVerificationView
import com.xd.sdk.account.bean.BindStatusBean
import com.xd.sdk.account.bean.CodeSendResult
import com.xd.sdk.account.bean.UnbindTypeBean
import com.xd.sdk.account.entity.SignInToken
import com.xd.sdk.account.entity.VerificationReqParam
import com.xd.sdk.common.base.NetRespObserver
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.bean.XDAccessToken
import com.xd.sdk.common.bean.XDGUser
import com.xd.sdk.common.callback.OnNetReqResultListener
import com.xd.sdk.common.global.GlobalUserStore
import com.xd.sdk.common.utils.Res
import com.xd.sdk.core.utils.LifeUtil

class PhoneVerificationPresenterImpl : PhoneVerificationPresenter {

    /**
     * Null until attachView is called and again after detachView; requests still go out while it
     * is null, but their loading and result calls are skipped.
     */
    private var mView: PhoneVerificationView? = null

    /**
     * 绑定流程
     */
    private fun bindProcess(token: SignInToken) {
        // showLoading comes before the request, and both listener callbacks hide it again before
        // anything else.
        mView?.showLoading()
        TDSGlobalAccountComponent.INSTANCE.bind(token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NetRespObserver(object : OnNetReqResultListener<BindStatusBean> {

                override fun onSuccess(t: BindStatusBean) {
                    mView?.hideLoading()
                    mView?.onBindProcessResultCall(t, null)
                }

                override fun onFailure(status: Int, xdgError: XDGError) {
                    mView?.hideLoading()
                    // A wrong code keeps the user on the code-entry step with an inline tip; every
                    // other failure first sends the view back to the phone-number step.
                    if (xdgError.code == ERROR_CODE_VERIFY_ERROR) {
                        mView?.showVerificationErrorTips(xdgError.message)
                        return
                    }
                    mView?.showStepInputPhoneNumViewWhenVerifyCodeError()

                    // 1029: network error
                    if (xdgError.code == 1029) {
                        mView?.showToast(
                            Res.getStringValue(
                                LifeUtil.getApp(),
                                "tds_network_error_safe_retry"
                            )
                        )
                        return
                    }
                    // Any other error falls through to a toast with the server message.
                    mView?.showToast(xdgError.message)
                }
            }))
    }


    /**
     * 获取用户信息
     */
    private fun getUserInfo() {
        TDSGlobalAccountComponent.INSTANCE.getUserInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NetRespObserver(object : OnNetReqResultListener<XDGUser> {

                override fun onSuccess(t: XDGUser) {
                    // Final step of the login path: the view gets the user with a null error.
                    mView?.sendSignInResult(t, null)
                }

                override fun onFailure(status: Int, xdgError: XDGError) {
                    // An HTTP 401 status replaces whatever error the server sent with a fixed
                    // token-expired XDGError, so the view sees the same code for every 401; other
                    // statuses pass xdgError through unchanged.
                    if (401 == status) {
                        mView?.sendSignInResult(
                            null, XDGError(
                                62002,
                                "XD_TOKEN_EXPIRED"
                            )
                        )
                    } else
                        mView?.sendSignInResult(null, xdgError)
                }
            }))
    }


    /**
     * 检查解绑时的验证码
     */
    private fun unbindProcess(token: SignInToken) {
        mView?.showLoading()
        // Only loginType and secret are taken from the token for the unbind request.
        TDSGlobalAccountComponent.INSTANCE.unBind(UnbindTypeBean(token.loginType, token.secret))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NetRespObserver(object : OnNetReqResultListener<BindStatusBean> {
                override fun onSuccess(t: BindStatusBean) {
                    mView?.hideLoading()
                    mView?.onBindProcessResultCall(t, null)
                }

                override fun onFailure(status: Int, xdgError: XDGError) {
                    mView?.hideLoading()
                    if (xdgError.code == ERROR_CODE_VERIFY_ERROR) {
                        mView?.showVerificationErrorTips(xdgError.message)
                        return
                    }
                    // Unlike bindProcess, other failures go to the view as a result with a null
                    // bean and an error, with no step change or toast.
                    mView?.onBindProcessResultCall(null, xdgError)
                }
            }))
    }

    /**
     * 检查手机号码
     */
    private fun checkPhoneNumber(phoneNumber: String): Boolean {
        // The check requires exactly 11 characters starting with "1". For example, "13800000000"
        // passes, while "+8613800000000" (14 characters) and "2380000000" fail. It does not look
        // at the country code.
        if (phoneNumber.isNullOrEmpty() || phoneNumber.length != 11 || !phoneNumber.startsWith("1")) {
            mView?.showPhoneNumberFormatErrorTips("手机号码格式错误")
            return false
        }
        return true
    }

    /**
     * Must be called before any presenter method for the user to see loading states and results.
     */
    fun attachView(view: PhoneVerificationView) {
        this.mView = view
    }

    /**
     * 发送验证码（登录和绑定流程可以共用）
     */
    override fun sendCode4LoginOrBindProcess(
        phoneNumber: String,
        countryCode: String?,
        riskSig: String?,
        isBindProcess: Boolean
    ) {
        if (!checkPhoneNumber(phoneNumber)) {
            return
        }
        // Send counts are reported to LoginLogger only on the login path, never when binding.
        if (!isBindProcess) {
            LoginLogger.getInstance().increaseCodeSendCount()
        }
        mView?.showLoading()
        // The Risk-Authenticate-Sig header is added only when riskSig has content; a null or empty
        // riskSig sends no extra headers.
        val list = if (!riskSig.isNullOrEmpty()) mapOf("Risk-Authenticate-Sig" to riskSig) else emptyMap()
        // A null countryCode is sent as "86".
        TDSGlobalAccountComponent.INSTANCE.sendVerificationCode(
            VerificationReqParam(
                phoneNumber,
                countryCode ?: "86"
            ),list
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NetRespObserver(object : OnNetReqResultListener<CodeSendResult> {
                override fun onSuccess(t: CodeSendResult) {
                    mView?.hideLoading()
                    if (!isBindProcess) {
                        LoginLogger.getInstance().codeSendSuccess()
                    }
                    mView?.showStepInputVerificationCodeView(t)
                }

                override fun onFailure(status: Int, xdgError: XDGError) {
                    mView?.hideLoading()
                    if (!isBindProcess) {
                        LoginLogger.getInstance().codeSendFailed(xdgError.message)
                    }
                    // The server error code picks the reaction. 40022 shows an inline format tip
                    // and 42901 a toast. 40024 and 40025 open the web risk step, and a later send
                    // can then carry a signature through riskSig.
                    when (xdgError.code) {
                        ERROR_CODE_PHONE_FORMAT_ERROR -> {
                            mView?.showPhoneNumberFormatErrorTips(xdgError.message)
                            return
                        }
                        ERROR_CODE_FREQUENT_REQUEST -> {
                            mView?.showToast(xdgError.message)
                            return
                        }

                        ERROR_CODE_RISK_ACCOUNT, ERROR_CODE_SLIDE_VERIFY_ERROR -> {
                            mView?.showStepWebRiskView()
                            return
                        }
                        1029 -> {
                            // This case shows fixed text instead of the server message.
                            mView?.showToast("发送失败")
                            return
                        }
                        else -> {
                            mView?.showToast(xdgError.message)
                            return
                        }
                    }
                }

            }))
    }

    /**
     * The send request is built only from the header map; no phone number is passed for unbinding.
     */
    override fun sendCode4UnbindProcess(userToken: String?, riskSig: String?) {
        mView?.showLoading()
        val list = if (!riskSig.isNullOrEmpty()) mapOf("Risk-Authenticate-Sig" to riskSig) else emptyMap()
        TDSGlobalAccountComponent.INSTANCE.sendVerificationCode4BindProcess(list)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NetRespObserver(object : OnNetReqResultListener<CodeSendResult> {
                override fun onSuccess(t: CodeSendResult) {
                    mView?.hideLoading()
                    mView?.showStepInputVerificationCodeView(t)
                }

                override fun onFailure(status: Int, xdgError: XDGError) {
                    mView?.hideLoading()
                    when (xdgError.code) {
                        ERROR_CODE_RISK_ACCOUNT, ERROR_CODE_SLIDE_VERIFY_ERROR -> {
                            mView?.showStepWebRiskView()
                            return
                        }
                        else -> {
                            // Errors on this path, including the network case, appear as inline
                            // verification tips rather than toasts.
                            if (xdgError.code == 1029) {
                                mView?.showVerificationErrorTips(
                                    Res.getStringValue(
                                        LifeUtil.getApp(),
                                        "tds_network_error_safe_retry"
                                    )
                                )
                                return
                            }
                            mView?.showVerificationErrorTips(xdgError.message)
                        }
                    }
                }
            }))
    }

    /**
     * 用于登录流程时检查验证码
     */
    override fun checkVerifyCode4LoginProcess(phoneSignInToken: SignInToken) {
        // The attempt is counted before the request, so failed and network-error attempts are
        // counted too.
        LoginLogger.getInstance().increaseCodeVerifyCount()
        mView?.showLoading()
        // The sign-in carries LoginLogger's event session id along with the token.
        TDSGlobalAccountComponent.INSTANCE.signIn(
            phoneSignInToken,
            LoginLogger.getInstance().getEventSessionId()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NetRespObserver(object : OnNetReqResultListener<XDAccessToken> {
                override fun onSuccess(t: XDAccessToken) {
                    // Loading is hidden before getUserInfo starts, so the user-info fetch runs
                    // with no loading indicator. The view only gets the sign-in result once that
                    // fetch completes.
                    mView?.hideLoading()
                    LoginLogger.getInstance().codeVerifySuccess()
                    // The access token is stored globally before the user-info request is made.
                    GlobalUserStore.INSTANCE.saveAccessToken(t)
                    getUserInfo()
                }

                override fun onFailure(status: Int, xdgError: XDGError) {
                    mView?.hideLoading()
                    LoginLogger.getInstance().codeVerifyFailed(xdgError.message)
                    // Both 40114 and 42900 keep the user on the code-entry step with an inline
                    // tip; other codes show a toast.
                    when (xdgError.code) {
                        ERROR_CODE_VERIFY_ERROR -> {
                            mView?.showVerificationErrorTips(xdgError.message)
                            return
                        }
                        ERROR_CODE_FREQUENT_SIGN_IN -> {
                            mView?.showVerificationErrorTips(xdgError.message)
                            return
                        }
                        1029 -> {
                            mView?.showToast(
                                Res.getStringValue(
                                    LifeUtil.getApp(),
                                    "tds_network_error_safe_retry"
                                )
                            )
                            return
                        }
                        else -> {
                            mView?.showToast(xdgError.message)
                            return
                        }
                    }
                }

            }))
    }

    /**
     * 用于绑定流程或者解绑流程时检查验证码
     */
    override fun checkVerifyCode4BindOrUnbindProcess(
        phoneSignInToken: SignInToken,
        isBind: Boolean
    ) {
        // isBind true goes to bindProcess; false goes to unbindProcess. Both use the same
        // wrong-code tip, but other failures are handled differently.
        if (isBind) {
            bindProcess(phoneSignInToken)
        } else {
            unbindProcess(phoneSignInToken)
        }
    }

    /**
     * Subscriptions are not kept, so pending requests still finish. Their callbacks then find a
     * null view, while LoginLogger and GlobalUserStore calls in them still run.
     */
    fun detachView() {
        mView = null
    }

    /**
     * Server error codes compared with XDGError.code in the failure callbacks; 1029 is matched
     * inline.
     */
    companion object {
        private const val ERROR_CODE_PHONE_FORMAT_ERROR = 40022
        private const val ERROR_CODE_VERIFY_ERROR = 40114
        private const val ERROR_CODE_RISK_ACCOUNT = 40024
        private const val ERROR_CODE_FREQUENT_REQUEST = 42901
        private const val ERROR_CODE_SLIDE_VERIFY_ERROR = 40025
        private const val ERROR_CODE_FREQUENT_SIGN_IN = 42900
    }

}
