/*
 * Runs the phone verification flow: it sends SMS codes for login, bind and unbind, then checks the
 * entered code by signing in, binding or unbinding. Each public method first shows loading on the
 * attached view. It then runs a TDSGlobalAccountComponent request on the RxJava IO scheduler and
 * handles the success or failure on the Android main thread, where server error codes are mapped
 * to view actions such as the web risk step, inline tips or toasts. The only shared state is the
 * nullable view, so results show only between attachView and detachView. A successful login chains
 * a second request that loads the user.
 */
package com.xd.intl.account.impl

import com.xd.intl.account.base.PhoneVerificationContract
import com.xd.intl.account.bean.BindStatusBean
import com.xd.intl.account.bean.CodeSendResult
import com.xd.intl.account.bean.UnbindTypeBean
import com.xd.intl.account.entity.SignInToken
import com.xd.intl.account.entity.VerificationReqParam
import com.xd.intl.common.base.NetRespObserver
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.bean.XDAccessToken
import com.xd.intl.common.bean.XDGUser
import com.xd.intl.common.callback.OnNetReqResultListener
import com.xd.intl.common.global.GlobalUserStore
import com.xd.intl.common.tracker.aliyun.LoginLogger
import com.xd.intl.common.utils.LifeUtil
import com.xd.intl.common.utils.Res

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PhoneVerificationPresenterImpl : PhoneVerificationContract.PhoneVerificationPresenter {
    /**
     * Codes compared with XDGError.code in the failure handlers; 40024 and 40025 share one branch
     * that opens the web risk step, and 40114 leads to the inline code-error tip wherever it is
     * checked.
     */
    companion object {
        private const val ERROR_CODE_PHONE_FORMAT_ERROR = 40022
        private const val ERROR_CODE_RISK_ACCOUNT = 40024
        private const val ERROR_CODE_SLIDE_VERIFY_ERROR = 40025
        private const val ERROR_CODE_VERIFY_ERROR = 40114
        private const val ERROR_CODE_FREQUENT_SIGN_IN = 42900
        private const val ERROR_CODE_FREQUENT_REQUEST = 42901
    }

    /**
     * Every use goes through a safe call, so callbacks that arrive after detachView still run
     * their logging and token saving but change no UI.
     */
    private var mView: PhoneVerificationContract.PhoneVerificationView? = null

    fun attachView(view: PhoneVerificationContract.PhoneVerificationView) {
        mView = view
    }

    fun detachView() {
        mView = null
    }

    private fun checkPhoneNumber(phoneNumber: String): Boolean {
        // Local precheck before any request: only an 11-character string starting with "1" passes,
        // so "13800000000" is sent while "23800000000" or a 10-character number only shows the
        // format tip.
        if (phoneNumber.isEmpty() || phoneNumber.length != 11 || !phoneNumber.startsWith("1")) {
            mView?.showPhoneNumberFormatErrorTips("手机号码格式错误")
            return false
        }
        return true
    }

    /**
     * If the precheck fails, no request is made and no loading is shown. A null areaCode is sent
     * as "86". A non-empty sig goes in the extra map under Risk-Authenticate-Sig, and a null or
     * empty sig sends an empty map.
     */
    override fun sendCode4LoginOrBindProcess(phoneNumber: String, areaCode: String?, sig: String?, isBindProcess: Boolean) {
        if (checkPhoneNumber(phoneNumber)) {
            //alytrack begin
            if (!isBindProcess) {
                // Only the login path feeds LoginLogger; the bind path skips every tracking call
                // in this method, including those in both callbacks.
                LoginLogger.getInstance().increaseCodeSendCount()
            }
            //alytrack end
            mView?.showLoading()
            TDSGlobalAccountComponent.sendVerificationCode(VerificationReqParam(phoneNumber, areaCode
                    ?: "86"), if (sig.isNullOrEmpty()) {
                mapOf()
            } else {
                mapOf("Risk-Authenticate-Sig" to sig)
            })
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(NetRespObserver(object : OnNetReqResultListener<CodeSendResult> {
                        override fun onSuccess(t: CodeSendResult) {
                            mView?.hideLoading()
                            //alytrack begin
                            if (!isBindProcess) {
                                LoginLogger.getInstance().codeSendSuccess()
                            }
                            //alytrack end
                            mView?.showStepInputVerificationCodeView(t)
                        }

                        override fun onFailure(httpErrCode: Int, xdgError: XDGError) {
                            mView?.hideLoading()
                            //alytrack begin
                            if (!isBindProcess) {
                                LoginLogger.getInstance().codeSendFailed((xdgError.message
                                        ?: "unknown error: ${xdgError.code}"))
                            }
                            //alytrack end
                            when (xdgError.code) {
                                // Risk failures open the web risk view instead of showing a
                                // message; the other branches fall back to fixed texts only when
                                // the server message is null.
                                ERROR_CODE_RISK_ACCOUNT, ERROR_CODE_SLIDE_VERIFY_ERROR -> mView?.showStepWebRiskView()
                                ERROR_CODE_FREQUENT_REQUEST -> mView?.showToast(xdgError.message
                                        ?: "请求频繁，请稍后尝试")
                                ERROR_CODE_PHONE_FORMAT_ERROR -> mView?.showPhoneNumberFormatErrorTips(xdgError.message
                                        ?: "手机号格式错误")
                                // network error
                                1029 -> mView?.showToast("发送失败")
                                else -> mView?.showToast(xdgError.message
                                        ?: "Unknown error: ${xdgError.code}")
                            }
                        }
                    }))

        }
    }

    /**
     * The request carries no phone number, only the optional Risk-Authenticate-Sig map built the
     * same way as in the login path.
     */
    override fun sendCode4UnbindProcess(areaCode: String?, sig: String?) {
        mView?.showLoading()
        TDSGlobalAccountComponent.sendVerificationCode4BindProcess(if (sig.isNullOrEmpty()) {
            mapOf()
        } else {
            mapOf("Risk-Authenticate-Sig" to sig)
        })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(NetRespObserver(object : OnNetReqResultListener<CodeSendResult> {
                    override fun onSuccess(t: CodeSendResult) {
                        mView?.hideLoading()
                        mView?.showStepInputVerificationCodeView(t)
                    }

                    override fun onFailure(httpErrCode: Int, xdgError: XDGError) {
                        mView?.hideLoading()
                        when (xdgError.code) {
                            ERROR_CODE_RISK_ACCOUNT, ERROR_CODE_SLIDE_VERIFY_ERROR -> mView?.showStepWebRiskView()
                            else -> mView?.showVerificationErrorTips(if (xdgError.code == 1029) {
                                Res.getStringValue(LifeUtil.getApp(), "tds_network_error_safe_retry")
                            } else {
                                xdgError.message ?: "unknown error: ${xdgError.code}"
                            })
                        }
                    }
                }))
    }

    /**
     * The counter is raised before the request, so failed attempts are counted too. The sign-in
     * request carries the logger's event session id. On success the token is stored in
     * GlobalUserStore before getUserInfo is called, and the view gets its final result only from
     * that second request.
     */
    override fun checkVerifyCode4LoginProcess(phoneSignInToken: SignInToken) {
        //alytrack begin
        LoginLogger.getInstance().increaseCodeVerifyCount()
        //alytrack end
        mView?.showLoading()
        TDSGlobalAccountComponent.signIn(phoneSignInToken, LoginLogger.getInstance().eventSessionId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(NetRespObserver(object : OnNetReqResultListener<XDAccessToken> {
                    override fun onSuccess(t: XDAccessToken) {
                        mView?.hideLoading()
                        //alytrack begin
                        LoginLogger.getInstance().codeVerifySuccess()
                        //alytrack end
                        GlobalUserStore.saveAccessToken(t)
                        getUserInfo()
                    }

                    override fun onFailure(httpErrCode: Int, xdgError: XDGError) {
                        mView?.hideLoading()
                        //alytrack begin
                        LoginLogger.getInstance().codeVerifyFailed(xdgError.message
                                ?: "unknown error: ${xdgError.code}")
                        //alytrack end
                        when (xdgError.code) {
                            // Frequent-sign-in and wrong-code failures stay inline on the code
                            // input; any other code becomes a toast.
                            ERROR_CODE_FREQUENT_SIGN_IN -> mView?.showVerificationErrorTips(xdgError.message
                                    ?: "登录频繁，请稍后尝试")
                            ERROR_CODE_VERIFY_ERROR -> mView?.showVerificationErrorTips(xdgError.message
                                    ?: "验证码错误")
                            else -> mView?.showToast(if (xdgError.code == 1029) {
                                Res.getStringValue(LifeUtil.getApp(), "tds_network_error_safe_retry")
                            } else {
                                xdgError.message ?: "unknown error: ${xdgError.code}"
                            })
                        }

                    }

                }))
    }


    /**
     * Reports exactly one of user or error through sendSignInResult. It does not touch loading
     * because the caller already hid it. An HTTP 401 is replaced by XDGError(4101,
     * "XD_TOKEN_EXPIRED") whatever the server error was; other failures pass the server error
     * through unchanged.
     */
    private fun getUserInfo() {
        TDSGlobalAccountComponent.getUserInfo().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(NetRespObserver(object : OnNetReqResultListener<XDGUser> {
                    override fun onSuccess(t: XDGUser) {
                        mView?.sendSignInResult(t, null)
                    }

                    override fun onFailure(httpErrCode: Int, xdgError: XDGError) {
                        if (401 == httpErrCode) {
                            mView?.sendSignInResult(null, XDGError(4101, "XD_TOKEN_EXPIRED"))
                        } else {
                            mView?.sendSignInResult(null, xdgError)
                        }
                    }

                }))

    }

    /**
     * The same code-check entry serves both directions; isBind only picks which request is made.
     */
    override fun checkVerifyCode4BindOrUnbindProcess(phoneSignInToken: SignInToken, isBind: Boolean) {
        if (isBind) {
            bindProcess(phoneSignInToken)
        } else {
            unbindProcess(phoneSignInToken)
        }
    }

    /**
     * On success the view gets the BindStatusBean with a null error. A wrong code keeps the user
     * on code entry with a tip. Any other failure sends the view back to the phone number step and
     * toasts, and it never reaches onBindProcessResultCall.
     */
    private fun bindProcess(phoneSignInToken: SignInToken) {
        mView?.showLoading()
        TDSGlobalAccountComponent.bind(phoneSignInToken).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(NetRespObserver(object : OnNetReqResultListener<BindStatusBean> {
                    override fun onSuccess(result: BindStatusBean) {
                        mView?.hideLoading()
                        mView?.onBindProcessResultCall(result, null)
                    }

                    override fun onFailure(httpErrCode: Int, xdgError: XDGError) {
                        mView?.hideLoading()
                        when (xdgError.code) {
                            ERROR_CODE_VERIFY_ERROR -> mView?.showVerificationErrorTips(xdgError.message ?: "验证码错误")
                            else -> {
                                mView?.showStepInputPhoneNumViewWhenVerifyCodeError()
                                mView?.showToast(if (xdgError.code == 1029) {
                                    Res.getStringValue(LifeUtil.getApp(), "tds_network_error_safe_retry")
                                } else {
                                    xdgError.message ?: "unknown error: ${xdgError.code}"
                                })
                            }
                        }
                    }
                }))

    }

    /**
     * The unbind request is built from the token's loginType and secret only.
     */
    private fun unbindProcess(phoneSignInToken: SignInToken) {
        mView?.showLoading()
        TDSGlobalAccountComponent.unBind(UnbindTypeBean(phoneSignInToken.loginType, phoneSignInToken.secret)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(NetRespObserver(object : OnNetReqResultListener<BindStatusBean> {
                    override fun onSuccess(result: BindStatusBean) {
                        mView?.hideLoading()
                        mView?.onBindProcessResultCall(result, null)
                    }

                    override fun onFailure(httpErrCode: Int, xdgError: XDGError) {
                        mView?.hideLoading()
                        // A wrong code returns early so the user can retry on the same step
                        // without the view receiving a final result.
                        if (xdgError.code == ERROR_CODE_VERIFY_ERROR) {
                            mView?.showVerificationErrorTips(xdgError.message ?: "验证码错误")
                            return
                        }
                        // Other failures reach the view as a result with a null bean, while bind
                        // shows them as a toast.
                        mView?.onBindProcessResultCall(null, xdgError)
                    }
                }))
    }
}
