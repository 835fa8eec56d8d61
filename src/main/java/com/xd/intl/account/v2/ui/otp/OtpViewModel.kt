/*
 * Drives the one-time-code screen: callers push OtpAction requests into onAction and OtpLogEvent
 * events into trackEvent, and they observe the resulting OtpViewState stream. An action kind is
 * admitted only while no request of that kind is running. It is then dispatched to one of five
 * request methods that call AccountApiManager on the io scheduler, bracket the call with
 * Loading(true) and Loading(false), and turn a success or a NetworkError into a view state on the
 * main thread. Failures pass through biz-code filters before a generic error tip is shown. Tracker
 * methods log to LoginLogger only for the phone and email login types, using counters kept here.
 */
package com.xd.intl.account.v2.ui.otp

import com.xd.intl.account.bean.BindStatusBean
import com.xd.intl.account.bean.CodeSendResult
import com.xd.intl.account.bean.UnbindTypeBean
import com.xd.intl.account.utils.AccountApiManager
import com.xd.intl.account.v2.domain.model.OtpReqParam
import com.xd.intl.account.v2.domain.model.UnionToken
import com.xd.intl.common.bean.XDAccessToken
import com.xd.intl.common.net.NetworkError
import com.xd.intl.common.net.NetworkObserver
import com.xd.intl.common.tracker.aliyun.LoginLogger
import com.xd.intl.common.utils.LifeUtil
import com.xd.intl.common.utils.Res

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import java.util.concurrent.TimeUnit

/**
 * otpType is read only by the tracker methods, so it changes which log calls fire and never the
 * requests or view states.
 */
internal class OtpViewModel(private val otpType: OtpType) {

    /**
     * A BehaviorSubject keeps the last state, so an observer that subscribes late still gets the
     * current state at once; hide() keeps callers from pushing states themselves.
     */
    private val _viewStateSubject: BehaviorSubject<OtpViewState> = BehaviorSubject.create()
    val viewStateSubject: Observable<OtpViewState> = _viewStateSubject.hide()

    // 跟踪器
    private var captchaTimes = 0
    /**
     * codeSendTimes and verifyTimes count only successful sends and logins. A failure is logged
     * with the count so far, so a first send that fails reports 0 and the next success reports 1.
     */
    private var codeSendTimes = 0
    private var verifyTimes = 0

    /**
     * Holds the dispatch subscriptions from onAction and trackEvent and each request's upstream
     * subscription, which is added in doOnSubscribe, so clear() reaches all of them.
     */
    private val _disposable = CompositeDisposable()

    /** Kinds of action whose request is still running; a repeat of the same kind is dropped until it ends. */
    private val actionsInFlight: MutableSet<Class<*>> = java.util.Collections.synchronizedSet(HashSet())

    // region Request

    private fun sendCode(otpReqParam: OtpReqParam, sig: String?) {
        // The signature header is attached only when sig is non-null; otherwise a null header map
        // is passed. doOnSubscribe sits above subscribeOn, so Loading(true) is emitted from the io
        // thread, while results arrive on the main thread through observeOn.
        AccountApiManager
            .sendVerificationCode(otpReqParam, sig?.let { mapOf(Pair("Risk-Authenticate-Sig", sig)) })
            .doOnSubscribe { _disposable.add(it); renderViewState(OtpViewState.Loading(true)) }
            .doFinally { actionsInFlight.remove(OtpAction.SendCode::class.java); renderViewState(OtpViewState.Loading(false)) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetworkObserver<CodeSendResult>() {
                override fun onRequestSuccess(data: CodeSendResult) {
                    // Incremented before tracking so the first successful send logs 1.
                    codeSendTimes++
                    trackOtpSendSuccess(codeSendTimes)
                    renderViewState(OtpViewState.ShowCountDownTimer(data))
                }

                override fun onRequestFailure(networkError: NetworkError) {
                    // The unchanged success count is logged, and a null message becomes an empty
                    // reason.
                    trackOtpSendFailed(codeSendTimes, networkError.errorMsg ?: "")
                    // Risk codes open the captcha view; any other failure shows an account-level
                    // tip, while every other request here uses the code tip.
                    handleRiskViewError(networkError) {
                        renderViewState(
                            OtpViewState.ShowAccountErrorTips(
                                networkError.errorMsg
                                    ?: Res.getStringValue(LifeUtil.getApp(), "tds_network_error_safe_retry")
                            )
                        )
                    }
                }
            })
    }

    /**
     * Follows the same pipeline as sendCode against the unbind endpoint and shares codeSendTimes
     * with it, but it frees the SendCode4Unbind slot and reports failures as a code tip.
     */
    private fun sendCode4Unbind(otpReqParam: OtpReqParam, sig: String?) {
        AccountApiManager
            .sendVerificationCode4Unbind(otpReqParam, sig?.let { mapOf(Pair("Risk-Authenticate-Sig", sig)) })
            .doOnSubscribe { _disposable.add(it); renderViewState(OtpViewState.Loading(true)) }
            .doFinally { actionsInFlight.remove(OtpAction.SendCode4Unbind::class.java); renderViewState(OtpViewState.Loading(false)) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetworkObserver<CodeSendResult>() {
                override fun onRequestSuccess(data: CodeSendResult) {
                    codeSendTimes++
                    trackOtpSendSuccess(codeSendTimes)
                    renderViewState(OtpViewState.ShowCountDownTimer(data))
                }

                override fun onRequestFailure(networkError: NetworkError) {
                    trackOtpSendFailed(codeSendTimes, networkError.errorMsg ?: "")
                    handleRiskViewError(networkError) {
                        renderViewState(
                            OtpViewState.ShowCodeErrorTips(
                                networkError.errorMsg
                                    ?: Res.getStringValue(LifeUtil.getApp(), "tds_network_error_safe_retry")
                            )
                        )
                    }
                }
            })
    }

    /**
     * A successful union login counts as a verification and hands the access token to the view.
     */
    private fun logIn(unionToken: UnionToken) {
        AccountApiManager
            .unionLogin(unionToken)
            .doOnSubscribe { _disposable.add(it); renderViewState(OtpViewState.Loading(true)) }
            .doFinally { actionsInFlight.remove(OtpAction.LogIn::class.java); renderViewState(OtpViewState.Loading(false)) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetworkObserver<XDAccessToken>() {
                override fun onRequestSuccess(data: XDAccessToken) {
                    verifyTimes++
                    trackOtpVerifySuccess(verifyTimes)
                    renderViewState(OtpViewState.UnionLoginSuccess(data))
                }

                override fun onRequestFailure(networkError: NetworkError) {
                    trackOtpVerifyFailed(verifyTimes, networkError.errorMsg ?: "")
                    // The filters nest: email conflict codes first, then risk codes, then the
                    // generic code tip. For example, bizCode 40901 yields EmailConflictError,
                    // 40024 yields ShowRiskView and 500 yields ShowCodeErrorTips.
                    handleEmailConflictError(networkError) {
                        handleRiskViewError(networkError) {
                            renderViewState(
                                OtpViewState.ShowCodeErrorTips(
                                    networkError.errorMsg
                                        ?: Res.getStringValue(LifeUtil.getApp(), "tds_network_error_safe_retry")
                                )
                            )
                        }
                    }
                }
            })
    }

    /**
     * Bind and unbind do no tracking or counting, and both report their result as
     * BindProcessResult; on failure only risk codes are singled out.
     */
    private fun bind(unionToken: UnionToken) {
        AccountApiManager
            .unionBind(unionToken)
            .doOnSubscribe { _disposable.add(it); renderViewState(OtpViewState.Loading(true)) }
            .doFinally { actionsInFlight.remove(OtpAction.Bind::class.java); renderViewState(OtpViewState.Loading(false)) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetworkObserver<BindStatusBean>() {
                override fun onRequestSuccess(data: BindStatusBean) {
                    renderViewState(OtpViewState.BindProcessResult(data))
                }

                override fun onRequestFailure(networkError: NetworkError) {
                    handleRiskViewError(networkError) {
                        renderViewState(
                            OtpViewState.ShowCodeErrorTips(
                                networkError.errorMsg
                                    ?: Res.getStringValue(LifeUtil.getApp(), "tds_network_error_safe_retry")
                            )
                        )
                    }
                }
            })
    }

    // Biz codes that report an email conflict; anything else goes to otherWise
    private fun handleEmailConflictError(networkError: NetworkError, otherWise: () -> Unit) {
        when (networkError.bizCode) {
            // The whole NetworkError is passed on so the view can read its fields.
            40021, 40902, 40901 -> renderViewState(OtpViewState.EmailConflictError(networkError))
            else -> otherWise.invoke()
        }
    }

    // Biz codes that ask for the risk (captcha) view; anything else goes to otherWise
    private fun handleRiskViewError(networkError: NetworkError, otherWise: () -> Unit) {
        when (networkError.bizCode) {
            40024, 40025 -> {
                // captcha_scene is read from the error data, and if it is missing or not a String
                // the scene falls back to an empty string.
                renderViewState(
                    OtpViewState.ShowRiskView(
                        (networkError.errorDataMap?.get("captcha_scene") as? String) ?: ""
                    )
                )
            }
            else -> otherWise.invoke()
        }
    }

    /**
     * Handles results the same way as bind, and frees the Unbind slot when the request ends.
     */
    private fun unbind(unbindTypeBean: UnbindTypeBean) {
        AccountApiManager
            .unbind(unbindTypeBean)
            .doOnSubscribe { _disposable.add(it); renderViewState(OtpViewState.Loading(true)) }
            .doFinally { actionsInFlight.remove(OtpAction.Unbind::class.java); renderViewState(OtpViewState.Loading(false)) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetworkObserver<BindStatusBean>() {
                override fun onRequestSuccess(data: BindStatusBean) {
                    renderViewState(OtpViewState.BindProcessResult(data))
                }

                override fun onRequestFailure(networkError: NetworkError) {
                    handleRiskViewError(networkError) {
                        renderViewState(
                            OtpViewState.ShowCodeErrorTips(
                                networkError.errorMsg
                                    ?: Res.getStringValue(LifeUtil.getApp(), "tds_network_error_safe_retry")
                            )
                        )
                    }
                }
            })
    }

    // endregion

    // region Tracker
    private fun trackOtpSendSuccess(times: Int) {
        // Only the Login values of PhoneOtpType and EmailOtpType are logged; for any other otpType
        // this method and the other tracker methods do nothing.
        if (otpType == PhoneOtpType.Login) {
            LoginLogger.getInstance().mobileOtpSendSuccess(times)
        } else if (otpType == EmailOtpType.Login) {
            LoginLogger.getInstance().emailOtpSendSuccess(times)
        }
    }

    private fun trackOtpSendFailed(times: Int, reason: String) {
        if (otpType == PhoneOtpType.Login) {
            LoginLogger.getInstance().mobileOtpSendFailed(times, reason)
        } else if (otpType == EmailOtpType.Login) {
            LoginLogger.getInstance().emailOtpSendFailed(times, reason)
        }
    }

    private fun trackOtpVerifySuccess(times: Int) {
        if (otpType == PhoneOtpType.Login) {
            LoginLogger.getInstance().mobileOtpVerifySuccess(times)
        } else if (otpType == EmailOtpType.Login) {
            LoginLogger.getInstance().emailOtpVerifySuccess(times)
        }
    }

    private fun trackOtpVerifyFailed(times: Int, reason: String) {
        if (otpType == PhoneOtpType.Login) {
            LoginLogger.getInstance().mobileOtpVerifyFailed(times, reason)
        } else if (otpType == EmailOtpType.Login) {
            LoginLogger.getInstance().emailOtpVerifyFailed(times, reason)
        }
    }

    private fun trackPageView() {
        if (otpType == PhoneOtpType.Login) {
            LoginLogger.getInstance().smsLoginPage("", "")
        } else if (otpType == EmailOtpType.Login) {
            LoginLogger.getInstance().emailLoginPage()
        }
    }

    /**
     * Both login types share one captcha log call, unlike the send and verify logs, which are
     * split by channel.
     */
    private fun trackCaptchaSuccess(scene: String, times: Int) {
        if (otpType == PhoneOtpType.Login || otpType == EmailOtpType.Login) {
            LoginLogger.getInstance().captchaSuccess(scene, times)
        }
    }

    private fun trackCaptchaPageView(scene: String, times: Int) {
        if (otpType == PhoneOtpType.Login || otpType == EmailOtpType.Login) {
            LoginLogger.getInstance().captchaPage(scene, times)
        }
    }

    private fun trackButtonClick(buttonType: OtpLogEvent.ButtonType) {
        if (otpType == PhoneOtpType.Login) {
            LoginLogger.getInstance().phoneBtnClick(buttonType.type)
        } else if (otpType == EmailOtpType.Login) {
            LoginLogger.getInstance().emailBtnClick(buttonType.type)
        }
    }
    // endregion

    private fun renderViewState(viewState: OtpViewState) {
        // onNext is called from the io thread for Loading(true) and from the main thread for
        // request results.
        _viewStateSubject.onNext(viewState)
    }

    fun clear() {
        // clear() disposes the tracked subscriptions but leaves the container usable, so later
        // onAction and trackEvent calls still register.
        _disposable.clear()
    }

    fun onAction(action: OtpAction) {
        // The slot is keyed by class, so a second SendCode with different parameters is dropped
        // while the first runs. The matching request's doFinally removes the class so the next one
        // can pass.
        if (!actionsInFlight.add(action.javaClass)) return
        // The single action is emitted at once on the caller's thread, and the dispatch
        // subscription is kept in _disposable.
        _disposable.add(Observable.just(action).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            when (action) {
                is OtpAction.SendCode -> sendCode(action.otpReqParam, action.sig)
                is OtpAction.SendCode4Unbind -> sendCode4Unbind(action.otpReqParam, action.sig)
                is OtpAction.LogIn -> logIn(action.unionToken)
                is OtpAction.Bind -> bind(action.unionToken)
                is OtpAction.Unbind -> unbind(action.unbindTypeBean)
            }
        })
    }

    fun trackEvent(event: OtpLogEvent) {
        // Events are handled synchronously on the caller's thread, so the counter updates below
        // happen in call order.
        _disposable.add(Observable.just(event).subscribe {
            when (event) {
                is OtpLogEvent.ButtonClick -> trackButtonClick(event.buttonType)
                is OtpLogEvent.CaptchaPageView -> trackCaptchaPageView(event.scene, ++captchaTimes)
                is OtpLogEvent.CaptchaSuccess -> trackCaptchaSuccess(event.scene, captchaTimes)
                is OtpLogEvent.PageView -> trackPageView()
            }
        })
    }
}
