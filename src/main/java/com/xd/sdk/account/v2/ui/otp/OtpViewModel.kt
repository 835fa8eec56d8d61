/*
 * Drives a one-time-passcode screen: the view calls onAction, which starts one network request at
 * a time through AccountApiManager, and each outcome is pushed as an OtpViewState into a
 * BehaviorSubject the view observes through viewStateSubject. Every request follows the same
 * chain: Loading(true) on subscribe, the call on the io scheduler, result handling on the Android
 * main thread, and Loading(false) plus release of the in-flight flag when it ends. Failures pass
 * through handleEmailConflictError (login only) and handleRiskViewError before falling back to an
 * error-tips state. Send, verify and captcha counters feed LoginLogger, which is only called when
 * otpType is a login type. clear() must be called when the screen goes away so pending
 * subscriptions are cancelled.
 */
package com.xd.sdk.account.v2.ui.otp

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import com.xd.sdk.account.analytics.LoginLogger
import com.xd.sdk.account.bean.BindStatusBean
import com.xd.sdk.account.bean.CodeSendResult
import com.xd.sdk.account.bean.UnbindTypeBean
import com.xd.sdk.account.utils.AccountApiManager
import com.xd.sdk.account.v2.domain.model.OtpReqParam
import com.xd.sdk.account.v2.domain.model.UnionToken
import com.xd.sdk.common.bean.XDAccessToken
import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.net.NetworkObserver
import com.xd.sdk.common.utils.Res
import com.xd.sdk.core.utils.LifeUtil
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit

internal class OtpViewModel(private val otpType: OtpType) {

    /**
     * Counts successful code sends for the lifetime of this instance. Success increments it before
     * logging, so the first success logs 1. A failure logs the current count unchanged, which is 0
     * if nothing was sent yet. clear() does not reset it.
     */
    private var codeSendTimes = 0
    /**
     * Same scheme for logIn: incremented on each successful login, read as-is on failed ones.
     */
    private var verifyTimes = 0
    /**
     * Incremented on each CaptchaPageView event, before the login-type check in
     * trackCaptchaPageView, so it counts even when nothing is logged.
     */
    private var captchaTimes = 0

    /**
     * Replays the latest state to a new subscriber, so a view that subscribes after a request
     * finished still receives its result.
     */
    private val _viewStateSubject: BehaviorSubject<OtpViewState> = BehaviorSubject.create()
    /**
     * hide() exposes only the Observable side, so views cannot push states themselves.
     */
    val viewStateSubject: Observable<OtpViewState> = _viewStateSubject.hide()
    /**
     * Holds the event subscriptions and, through the second doOnSubscribe in each request chain,
     * every network subscription, so clear() reaches them all.
     */
    private val _disposable = CompositeDisposable()
    @Volatile
    private var requestInFlight = false

    fun onAction(action: OtpAction) {
        // A tap while a request is still running is ignored, so a double tap sends one request.
        if (requestInFlight) return
        // Only the doFinally of the started request clears this. Every action branch must
        // therefore start exactly one request chain, or the flag stays set and all later actions
        // are dropped.
        requestInFlight = true
        _disposable.add(
            Observable.just(action)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe { action ->
                    when (action) {
                        is OtpAction.SendCode -> sendCode(action.otpReqParam, action.sig)
                        is OtpAction.SendCode4Unbind -> sendCode4Unbind(
                            action.otpReqParam,
                            action.sig
                        )

                        is OtpAction.LogIn -> logIn(action.unionToken)
                        is OtpAction.Bind -> bind(action.unionToken)
                        is OtpAction.Unbind -> unbind(action.unbindTypeBean)
                    }
                }
        )
    }

    /**
     * Runs synchronously through a one-item Observable. Event types not matched in the when fall
     * to the empty else branch and are ignored.
     */
    fun trackEvent(event: OtpLogEvent) {
        // captchaTimes is pre-incremented for CaptchaPageView but passed unchanged for
        // CaptchaSuccess. For example, two captcha page views followed by a success log 1, then 2,
        // then a success with 2.
        _disposable.add(
            Observable.just(event)
                .subscribe { event ->
                    when (event) {
                        is OtpLogEvent.PageView -> trackPageView()
                        is OtpLogEvent.ButtonClick -> trackButtonClick(event.buttonType)
                        is OtpLogEvent.CaptchaPageView ->trackCaptchaPageView(event.scene, ++captchaTimes)
                        is OtpLogEvent.CaptchaSuccess -> trackCaptchaSuccess(event.scene, captchaTimes)
                        // AuthCancel and AuthSuccess are matched by equality with a single
                        // instance rather than by type.
                        OtpLogEvent.AuthCancel -> trackAuthCancel()
                        OtpLogEvent.AuthSuccess -> trackAuthSuccess()
                        else -> {}
                    }
                }
        )
    }

    /**
     * doFinally in each request chain also runs on disposal, so a request cut off here still
     * resets requestInFlight and emits Loading(false). clear() rather than dispose() leaves the
     * container usable, so later actions still work.
     */
    fun clear() {
        // This acts on every subscription added to _disposable by onAction, trackEvent and the
        // network requests.
        _disposable.clear()
    }

    /**********************************  验证码发送  **********************************/
    private fun sendCode(
        param: OtpReqParam,
        sig: String?
    ) {
        // A null sig passes no header map; a non-null one is sent under the Risk-Authenticate-Sig
        // key. The first doOnSubscribe sits above subscribeOn, so it runs when the io scheduler
        // subscribes. The second sits below observeOn and registers the whole chain's Disposable
        // in _disposable at subscribe time.
        AccountApiManager.sendVerificationCode(
            param,
            sig?.let {
                mapOf("Risk-Authenticate-Sig" to it)
            }
        ).doOnSubscribe { renderViewState(OtpViewState.Loading(true)) }
            .doFinally { requestInFlight = false; renderViewState(OtpViewState.Loading(false)) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { _disposable.add(it) }
            .subscribe(object : NetworkObserver<CodeSendResult>() {
                override fun onRequestSuccess(data: CodeSendResult) {
                    trackOtpSendSuccess(++codeSendTimes)
                    renderViewState(OtpViewState.ShowCountDownTimer(data))
                }

                // The logged error is an empty string when errorMsg is null, while the user
                // instead sees the tds_network_error_safe_retry resource.
                override fun onRequestFailure(networkError: NetworkError) {
                    trackOtpSendFailed(codeSendTimes, networkError.errorMsg ?: "")
                    // Risk codes 40024 and 40025 show a captcha instead of the error. This send
                    // path reports other errors with ShowAccountErrorTips, whereas the other four
                    // requests use ShowCodeErrorTips.
                    handleRiskViewError(networkError) {
                        val msg = networkError.errorMsg
                            ?: Res.getStringValue(
                                LifeUtil.getApp(),
                                "tds_network_error_safe_retry"
                            )
                        renderViewState(OtpViewState.ShowAccountErrorTips(msg))
                    }
                }
            })
    }

    /**********************************  验证码发送解绑  **********************************/
    private fun sendCode4Unbind(
        param: OtpReqParam,
        sig: String?
    ) {
        // Same chain as sendCode, differing only in the API call and in using ShowCodeErrorTips
        // for non-risk failures. It shares codeSendTimes, so these sends add to the same logged
        // totals.
        AccountApiManager.sendVerificationCode4Unbind(
            param,
            sig?.let { mapOf("Risk-Authenticate-Sig" to it) }
        ).doOnSubscribe { renderViewState(OtpViewState.Loading(true)) }
            .doFinally { requestInFlight = false; renderViewState(OtpViewState.Loading(false)) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { _disposable.add(it) }
            .subscribe(object : NetworkObserver<CodeSendResult>() {
                override fun onRequestSuccess(data: CodeSendResult) {
                    trackOtpSendSuccess(++codeSendTimes)
                    renderViewState(OtpViewState.ShowCountDownTimer(data))
                }

                override fun onRequestFailure(networkError: NetworkError) {
                    trackOtpSendFailed(codeSendTimes, networkError.errorMsg ?: "")
                    handleRiskViewError(networkError) {
                        val msg = networkError.errorMsg
                            ?: Res.getStringValue(
                                LifeUtil.getApp(),
                                "tds_network_error_safe_retry"
                            )
                        renderViewState(OtpViewState.ShowCodeErrorTips(msg))
                    }
                }
            })
    }

    /**********************************  登录  **********************************/
    private fun logIn(token: UnionToken) {
        // A successful login hands the XDAccessToken to the view through UnionLoginSuccess.
        AccountApiManager.unionLogin(token)
            .doOnSubscribe { renderViewState(OtpViewState.Loading(true)) }
            .doFinally { requestInFlight = false; renderViewState(OtpViewState.Loading(false)) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { _disposable.add(it) }
            .subscribe(object : NetworkObserver<XDAccessToken>() {
                override fun onRequestSuccess(data: XDAccessToken) {
                    trackOtpVerifySuccess(++verifyTimes)
                    renderViewState(OtpViewState.UnionLoginSuccess(data))
                }

                override fun onRequestFailure(networkError: NetworkError) {
                    trackOtpVerifyFailed(verifyTimes, networkError.errorMsg ?: "")
                    // Failures are checked in order: email conflict codes first, then risk codes,
                    // then generic code error tips. For example, a bizCode of 40901 yields
                    // EmailConflictError, 40024 yields ShowRiskView, and any other code shows the
                    // message.
                    handleEmailConflictError(networkError) {
                        handleRiskViewError(networkError) {
                            val msg = networkError.errorMsg
                                ?: Res.getStringValue(
                                    LifeUtil.getApp(),
                                    "tds_network_error_safe_retry"
                                )
                            renderViewState(OtpViewState.ShowCodeErrorTips(msg))
                        }
                    }
                }
            })
    }

    /**********************************  绑定  **********************************/
    private fun bind(token: UnionToken) {
        // Bind and unbind log nothing through LoginLogger and render their BindStatusBean as
        // BindProcessResult. Their failures skip the email conflict check.
        AccountApiManager.unionBind(token)
            .doOnSubscribe { renderViewState(OtpViewState.Loading(true)) }
            .doFinally { requestInFlight = false; renderViewState(OtpViewState.Loading(false)) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { _disposable.add(it) }
            .subscribe(object : NetworkObserver<BindStatusBean>() {
                override fun onRequestSuccess(data: BindStatusBean) {
                    renderViewState(OtpViewState.BindProcessResult(data))
                }

                override fun onRequestFailure(networkError: NetworkError) {
                    handleRiskViewError(networkError) {
                        val msg = networkError.errorMsg
                            ?: Res.getStringValue(
                                LifeUtil.getApp(),
                                "tds_network_error_safe_retry"
                            )
                        renderViewState(OtpViewState.ShowCodeErrorTips(msg))
                    }
                }
            })
    }

    /**********************************  解绑  **********************************/
    private fun unbind(bean: UnbindTypeBean) {
        // Same handling as bind; only the API call differs.
        AccountApiManager.unbind(bean)
            .doOnSubscribe { renderViewState(OtpViewState.Loading(true)) }
            .doFinally { requestInFlight = false; renderViewState(OtpViewState.Loading(false)) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { _disposable.add(it) }
            .subscribe(object : NetworkObserver<BindStatusBean>() {
                override fun onRequestSuccess(data: BindStatusBean) {
                    renderViewState(OtpViewState.BindProcessResult(data))
                }

                override fun onRequestFailure(networkError: NetworkError) {
                    handleRiskViewError(networkError) {
                        val msg = networkError.errorMsg
                            ?: Res.getStringValue(
                                LifeUtil.getApp(),
                                "tds_network_error_safe_retry"
                            )
                        renderViewState(OtpViewState.ShowCodeErrorTips(msg))
                    }
                }
            })
    }

    // Risk control errors ask for a captcha in the given scene
    private fun handleRiskViewError(e: NetworkError, block: () -> Unit) {
        // Any other bizCode runs block, so each caller's fallback happens only when no captcha is
        // shown.
        when (e.bizCode) {
            40024, 40025 -> {
                // A missing errorDataMap, a missing captcha_scene key or a non-String value still
                // renders ShowRiskView, with an empty scene.
                val scene = e.errorDataMap?.get("captcha_scene") as? String
                renderViewState(OtpViewState.ShowRiskView(scene ?: ""))
            }

            else -> block()
        }
    }

    /**
     * Codes 40021, 40901 and 40902 pass the whole NetworkError to the view; any other code runs
     * block. Only logIn uses this check.
     */
    private fun handleEmailConflictError(e: NetworkError, block: () -> Unit) {
        when (e.bizCode) {
            // Email conflict errors
                40021,
                40901,
                40902->
                    renderViewState(OtpViewState.EmailConflictError(e))

                else -> block()
            }
    }

    /**
     * Every state from every request chain goes through this single emitter.
     */
    private fun renderViewState(state: OtpViewState) {
        _viewStateSubject.onNext(state)
    }

    /**
     * Each track method logs only for PhoneOtpType.Login or EmailOtpType.Login, compared with ==;
     * any other otpType makes it a no-op.
     */
    private fun trackPageView() {
        if (otpType == PhoneOtpType.Login) {
            LoginLogger.getInstance().smsLoginPage("", "")
        } else if (otpType == EmailOtpType.Login) {
            LoginLogger.getInstance().emailLoginPage()
        }
    }

    /**
     * The ButtonType's type value is forwarded unchanged to the phone or email logger.
     */
    private fun trackButtonClick(type: OtpLogEvent.ButtonType) {
        if (otpType == PhoneOtpType.Login) {
            LoginLogger.getInstance().phoneBtnClick(type.type)
        } else if (otpType == EmailOtpType.Login) {
            LoginLogger.getInstance().emailBtnClick(type.type)
        }
    }

    /**
     * times is codeSendTimes after its increment, so it includes this success.
     */
    private fun trackOtpSendSuccess(times: Int) {
        if (otpType == PhoneOtpType.Login) {
            LoginLogger.getInstance().mobileOtpSendSuccess(times)
        } else if (otpType == EmailOtpType.Login) {
            LoginLogger.getInstance().emailOtpSendSuccess(times)
        }
    }

    /**
     * times is codeSendTimes without an increment, so it counts only earlier successes.
     */
    private fun trackOtpSendFailed(times: Int, error: String) {
        if (otpType == PhoneOtpType.Login) {
            LoginLogger.getInstance().mobileOtpSendFailed(times, error)
        } else if (otpType == EmailOtpType.Login) {
            LoginLogger.getInstance().emailOtpSendFailed(times, error)
        }
    }

    private fun trackOtpVerifySuccess(times: Int) {
        if (otpType == PhoneOtpType.Login) {
            LoginLogger.getInstance().mobileOtpVerifySuccess(times)
        } else if (otpType == EmailOtpType.Login) {
            LoginLogger.getInstance().emailOtpVerifySuccess(times)
        }
    }

    /**
     * As with sends, times here counts only earlier successful verifications.
     */
    private fun trackOtpVerifyFailed(times: Int, error: String) {
        if (otpType == PhoneOtpType.Login) {
            LoginLogger.getInstance().mobileOtpVerifyFailed(times, error)
        } else if (otpType == EmailOtpType.Login) {
            LoginLogger.getInstance().emailOtpVerifyFailed(times, error)
        }
    }

    /**
     * Phone and email login share one captcha logger call, unlike the send and verify events.
     */
    private fun trackCaptchaPageView(scene: String, times: Int) {
        if (otpType == PhoneOtpType.Login || otpType == EmailOtpType.Login) {
            LoginLogger.getInstance().captchaPage(scene, times)
        }
    }

    private fun trackCaptchaSuccess(scene: String, times: Int) {
        if (otpType == PhoneOtpType.Login || otpType == EmailOtpType.Login) {
            LoginLogger.getInstance().captchaSuccess(scene, times)
        }
    }

    /**
     * Logs a cancellation as an authorize failure with a fixed reason text.
     */
    private fun trackAuthCancel() {
        if (otpType == PhoneOtpType.Login || otpType == EmailOtpType.Login) {
            LoginLogger.getInstance().login2AuthorizeFailed("Login canceled")
        }
    }

    private fun trackAuthSuccess() {
        if (otpType == PhoneOtpType.Login || otpType == EmailOtpType.Login) {
            LoginLogger.getInstance().login2AuthorizeSuccess()
        }
    }
}
