package com.xd.sdk.account.v2.ui.userdashboard

import a1.l_2
import com.xd.sdk.account.utils.AccountApiManager
import com.xd.sdk.account.v2.bean.WebSessionCode
import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.net.NetworkObserver
import java.util.concurrent.TimeUnit

/**
 * Requests a web session code with scope "userinfo" and publishes Loading, Error or
 * LoadTokenSessionWeb states to the screen.
 */
class UserDashboardViewModel {

    private val _viewStateSubject: y1.a_2<UserDashboardViewState> =
        y1.a_2.T()

    /**
     * Observers read from this. Only renderViewState pushes values, because the subject is
     * private.
     */
    val viewStateSubject: l_2<UserDashboardViewState> = _viewStateSubject.w()

    private val _disposable = d1.a_2()

    private fun applyCode() {
        AccountApiManager.applyCode(
            SCOPE
        )
            .k {
                renderViewState(UserDashboardViewState.Loading(true))
            }
            .i {
                renderViewState(UserDashboardViewState.Loading(false))
            }
            .y(x1.a_2.b())
            .r(c1.a_2.a())
            .b(object :
                NetworkObserver<WebSessionCode>() {
                override fun onRequestFailure(networkError: NetworkError) {
                    // The message may be null, in which case the screen falls back to its own
                    // text.
                    renderViewState(UserDashboardViewState.Error(networkError.getErrorMsg()))
                }

                override fun onRequestSuccess(data: WebSessionCode) {
                    // The code may be null, and the screen then injects an empty authCode.
                    renderViewState(
                        UserDashboardViewState.LoadTokenSessionWeb(data.getCode())
                    )
                }
            })
    }


    private fun renderViewState(viewState: UserDashboardViewState) {
        _viewStateSubject.onNext(viewState)
    }

    fun clear() {
        _disposable.d()
    }

    fun onAction(action: UserDashboardAction) {
        // Each action is handled after a one-second delay
        val actionDisposable =
            l_2.A(action).M(1, TimeUnit.SECONDS)
                .H {
                    // Only LoadData triggers work. Each call issues its own request, so repeated
                    // calls mean repeated requests.
                    if (action is UserDashboardAction.LoadData) {
                        applyCode()
                    }
                }
        // Collected so that clear() can release pending delayed actions.
        _disposable.a(actionDisposable)
    }

    companion object {
        private const val SCOPE = "userinfo"
    }
}
