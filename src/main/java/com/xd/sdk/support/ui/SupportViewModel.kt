/*
 * Turns support-screen actions into a customer support URL request and reports the outcome as view
 * states. Each action waits one second in onAction, then getSupportUrl picks the logged-in or
 * anonymous endpoint by isLogin. Loading states bracket the request, and a success or error state
 * carries the result, all pushed to a subject observed through viewStateSubject. The delays and
 * the requests are held in one composite, so release stops them.
 */
package com.xd.sdk.support.ui

import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.net.NetworkObserver
import com.xd.sdk.support.XDSupportManager
import com.xd.sdk.support.bean.SupportBean
import com.xd.sdk.support.data.api.SupportApiManager
import com.xd.sdk.support.domain.model.CustomerServiceReqParams
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class SupportViewModel constructor(
    private val isLogin: Boolean,
) {

    /**
     * Keeps no history, so states emitted before anyone subscribes are lost.
     */
    private val _viewStateSubject = PublishSubject.create<SupportViewState>()
    val viewStateSubject: Observable<SupportViewState> = _viewStateSubject.hide()

    private val _disposable = CompositeDisposable()

    private fun renderViewState(viewState: SupportViewState) {
        _viewStateSubject.onNext(viewState)
    }

    /**
     * 在后台处理对应的动作
     */
    fun onAction(action: SupportAction) {
        // The one-second delay runs on RxJava's default computation scheduler, and any error goes
        // to the empty handler.
        _disposable.add(Observable.just(action)
            .delay(1, TimeUnit.SECONDS)
            .subscribe({
                when (it) {
                    is SupportAction.Get -> {
                        getSupportUrl(it.params)
                    }
                }
            }, {}))
    }

    private fun getSupportUrl(params: CustomerServiceReqParams) {
        val singleResult = if (isLogin) {
            SupportApiManager.getUserCustomerSupportUrl(params)
        } else {
            SupportApiManager.getAnonymousCustomerSupportUrl(
                XDSupportManager.getInstance().anonymousId,
                params
            )
        }

        // These hooks sit above subscribeOn, so loading states may be emitted off the main thread.
        singleResult.doOnSubscribe {
            renderViewState(SupportViewState.Loading(true))
        }
            .doFinally {
                renderViewState(SupportViewState.Loading(false))
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetworkObserver<SupportBean>() {

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    // Registering the request here lets release cancel it.
                    _disposable.add(d)
                }

                override fun onRequestSuccess(data: SupportBean) {
                    val dataUrlIsOK = !data.url.isNullOrEmpty()
                    // A null or empty url, e.g. "", becomes an error state, so the !! below cannot
                    // fail.
                    if (dataUrlIsOK) {
                        renderViewState(SupportViewState.GetSupportUrlSuccess(data.url!!, data.isXD))
                    } else {
                        renderViewState(SupportViewState.GetSupportUrlError(Throwable("URL is empty")))
                    }
                }

                override fun onRequestFailure(networkError: NetworkError) {
                    renderViewState(SupportViewState.GetSupportUrlError(networkError))
                }
            })
    }

    fun release() {
        // clear disposes the current subscriptions but keeps the composite usable for later
        // actions.
        if (_disposable.size() > 0) {
            _disposable.clear()
        }
    }
}
