/*
 * Turns dashboard actions into an auth-code request and publishes the results as view states.
 * onAction feeds a publish subject that the init block throttles with throttleFirst, so only the
 * first action in each one-second window runs applyCode. applyCode requests a code for the
 * userinfo scope and emits Loading, then either LoadTokenSessionWeb or Error. States pass through
 * a behavior subject exposed with hide(), so subscribers get the latest state and cannot push
 * states themselves.
 */
package com.xd.intl.account.v2.ui.userdashboard

import com.xd.intl.account.utils.AccountApiManager
import com.xd.intl.account.v2.bean.WebSessionCode
import com.xd.intl.common.net.NetworkError
import com.xd.intl.common.net.NetworkObserver

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

class UserDashboardViewModel {

    companion object {
        private const val SCOPE = "userinfo"
    }

    /**
     * Keeps only the latest state, which is replayed to each new subscriber.
     */
    private val _viewStateSubject = BehaviorSubject.create<UserDashboardViewState>()

    val viewStateSubject: Observable<UserDashboardViewState> = _viewStateSubject.hide()

    private val _disposable = CompositeDisposable()

    fun applyCode() {
        // Loading(true) is sent on subscribe. doFinally sends Loading(false) on the main thread
        // after success or failure, so the indicator always closes.
        AccountApiManager.applyCode(SCOPE)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { renderViewState(UserDashboardViewState.Loading(true)) }
            .doFinally { renderViewState(UserDashboardViewState.Loading(false)) }
            .subscribe(object : NetworkObserver<WebSessionCode>() {
                override fun onRequestSuccess(data: WebSessionCode) {
                    // The code is passed on unchanged, even when it is null.
                    renderViewState(UserDashboardViewState.LoadTokenSessionWeb(data.code))
                }

                override fun onRequestFailure(networkError: NetworkError) {
                    renderViewState(UserDashboardViewState.Error(networkError.errorMsg))
                }
            })
    }

    private fun renderViewState(viewState: UserDashboardViewState) {
        _viewStateSubject.onNext(viewState)
    }

    fun clear() {
        _disposable.clear()
    }

    /**
     * Declared before the init block, so it is already initialized when init subscribes; Kotlin
     * runs property initializers and init blocks in declaration order. Actions sent while nothing
     * is subscribed are lost.
     */
    private val _actionSubject = PublishSubject.create<UserDashboardAction>()

    /**
     * 通过节流事件处理 action
     */
    fun onAction(action: UserDashboardAction) {
        _actionSubject.onNext(action)
    }

    init {
        _disposable.add(
            _actionSubject.throttleFirst(1, TimeUnit.SECONDS).subscribe { action ->
                when (action) {
                    UserDashboardAction.LoadData -> applyCode()
                }
            }
        )
    }
}
