/*
 * Turns LoadData actions into an auth-code request and publishes the screen states that result.
 * Each action passes through a throttled subject to applyCode, which requests a code for the
 * userinfo scope. That request emits Loading(true), then either Error or LoadTokenSessionWeb, and
 * finally Loading(false). States go out through a BehaviorSubject, so a subscriber first receives
 * the latest state, and clear() drops the action subscription.
 */
package com.xd.sdk.account.v2.ui.userdashboard

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import com.xd.sdk.account.utils.AccountApiManager
import com.xd.sdk.account.v2.bean.WebSessionCode
import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.net.NetworkObserver
import java.util.concurrent.TimeUnit

class UserDashboardViewModel {

    /**
     * Keeps the last state; it is exposed only through the hidden viewStateSubject, so outside
     * code cannot push states into it.
     */
    private val _viewStateSubject: BehaviorSubject<UserDashboardViewState> =
        BehaviorSubject.create()

    val viewStateSubject: Observable<UserDashboardViewState> = _viewStateSubject.hide()

    private val _disposable = CompositeDisposable()

    /**
     * Results are moved to the main thread, so the success, failure and finally steps render their
     * states there.
     */
    private fun applyCode() {
        AccountApiManager.applyCode(
            SCOPE
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                renderViewState(UserDashboardViewState.Loading(true))
            }
            .doFinally {
                // Runs after either outcome, so Loading(false) always comes after the Error or
                // LoadTokenSessionWeb state.
                renderViewState(UserDashboardViewState.Loading(false))
            }
            .subscribe(object :
                NetworkObserver<WebSessionCode>() {
                override fun onRequestFailure(networkError: NetworkError) {
                    // The message may be null; the activity then shows its own retry text.
                    renderViewState(UserDashboardViewState.Error(networkError.errorMsg))
                }

                override fun onRequestSuccess(data: WebSessionCode) {
                    renderViewState(
                        UserDashboardViewState.LoadTokenSessionWeb(data.code)
                    )
                }
            })
    }


    private fun renderViewState(viewState: UserDashboardViewState) {
        _viewStateSubject.onNext(viewState)
    }

    /**
     * Only the action subscription is held here; after clear(), onAction no longer triggers a
     * request.
     */
    fun clear() {
        _disposable.clear()
    }

    private val _actionSubject = PublishSubject.create<UserDashboardAction>()

    fun onAction(action: UserDashboardAction) {
        _actionSubject.onNext(action)
    }

    init {
        // Actions share one stream, so a repeat within a second of the last handled one is dropped
        val actionDisposable =
            _actionSubject.throttleFirst(1, TimeUnit.SECONDS)
                .subscribe { action ->
                    // Only LoadData triggers work.
                    if (action is UserDashboardAction.LoadData) {
                        applyCode()
                    }
                }
        // Collected so that clear() can release it.
        _disposable.add(actionDisposable)
    }

    companion object {
        /**
         * Scope name sent with the code request.
         */
        private const val SCOPE = "userinfo"
    }
}
