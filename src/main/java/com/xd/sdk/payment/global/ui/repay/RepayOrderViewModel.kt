/*
 * Keeps the repay-order screen's state as streams: a BehaviorSubject holds the current order list,
 * seeded from the constructor, and a PublishSubject carries one-off error and finish events.
 * start() arms a six-second interval timer whose ticks fetch the list through the repository. A
 * fetched list replaces the state, or finishes the screen when nothing is left, and every other
 * fetch outcome re-arms polling. repayProduct pauses polling and cancels in-flight fetches before
 * paying. On success it drops the paid order and refreshes; on failure it restores the list and
 * reports the error.
 */
package com.xd.sdk.payment.global.ui.repay

import io.reactivex.Observable
import android.app.Activity
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.net.NetworkObserver
import com.xd.sdk.common.utils.ioToMain
import com.xd.sdk.core.utils.ActivityUtils
import com.xd.sdk.payment.analytics.PaymentLogTrace
import com.xd.sdk.payment.analytics.PaymentLogger
import com.xd.sdk.payment.callback.PaymentResultCallback
import com.xd.sdk.payment.global.BillingPaymentManager
import com.xd.sdk.payment.global.data.repository.RepayOrderRepository
import com.xd.sdk.payment.global.data.repository.RepayOrderRepositoryImpl
import com.xd.sdk.payment.global.internal.BillingOrderContext
import com.xd.sdk.payment.global.model.RepayOrderItem
import com.xd.sdk.payment.global.model.RepayOrderResult
import com.xd.sdk.payment.global.model.toUiRepayOrderList
import java.util.concurrent.TimeUnit
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

/**
 * 补单页状态机 VM。
 *
 * 首屏直接使用传入的补单列表渲染，并每 6 秒轮询刷新补单列表；补单成功后立即刷新，并由轮询同步真实状态。
 */
internal class RepayOrderViewModel(
    private val repayOrderRepository: RepayOrderRepository = RepayOrderRepositoryImpl(),
    initialRepayOrderList: List<RepayOrderItem>,
) {
    /**
     * A BehaviorSubject replays the latest state to each new subscriber, and seeding it with the
     * passed list lets the first render happen without a request.
     */
    private val stateSubject = BehaviorSubject.createDefault<RepayOrderContract.RepayOrderViewState>(
        RepayOrderContract.RepayOrderViewState.RefundList(
            items = initialRepayOrderList,
        ),
    )
    /**
     * Events go only to current subscribers and are not replayed.
     */
    private val eventSubject = PublishSubject.create<RepayOrderContract.RepayOrderEvent>()
    private val disposables = CompositeDisposable()
    /**
     * Kept apart from disposables so repayProduct can cancel fetches with clear() without touching
     * the polling subscription, and the container stays usable for later fetches.
     */
    private val fetchDisposables = CompositeDisposable()
    /**
     * Null or disposed means no timer is running, which startPollingIfNeeded checks before
     * creating one.
     */
    private var pollingDisposable: Disposable? = null

    /**
     * hide() stops callers from casting back to the subject and pushing states themselves.
     */
    fun observeViewState(): Observable<RepayOrderContract.RepayOrderViewState> =
        stateSubject.hide()

    fun observeEvent(): Observable<RepayOrderContract.RepayOrderEvent> =
        eventSubject.hide()

    /**
     * Both refresh actions run the same fetch, so a refresh after payment behaves exactly like a
     * timer tick.
     */
    fun dispatch(action: RepayOrderContract.RepayOrderAction) {
        when (action) {
            RepayOrderContract.RepayOrderAction.RefreshAfterRepay,
            RepayOrderContract.RepayOrderAction.PollingRefresh,
            -> fetchRefundList()
        }
    }

    fun start() {
        // 首屏数据由构造参数传入，启动时只负责开启轮询。
        startPollingIfNeeded()
    }

    /**
     * Polling stops first so no tick adds a new fetch to fetchDisposables after it has been
     * disposed.
     */
    fun dispose() {
        stopPolling()
        fetchDisposables.dispose()
        disposables.dispose()
    }

    fun repayProduct(
        activity: Activity?,
        repayOrder: RepayOrderItem,
    ) {
        // 发起支付前先停止轮询，并取消进行中的刷新请求。
        stopPolling()
        // Cancelling in-flight fetches keeps a late response from overwriting the state during
        // payment.
        fetchDisposables.clear()
        val currentState = stateSubject.value
        // The list is snapshotted here and reused by the callbacks below; any state other than
        // RefundList yields an empty list.
        val currentOrderList = (currentState as? RepayOrderContract.RepayOrderViewState.RefundList)?.let { state ->
            if (state.showRefreshError) {
                stateSubject.onNext(state.copy(showRefreshError = false))
            }
            state.items
        } ?: emptyList()
        // A null or finished activity ends here, and onRepayFailed resumes the polling stopped
        // above.
        if (activity == null || ActivityUtils.isActivityNotAlive(activity)) {
            onRepayFailed(currentOrderList, 60001, "init activity is Finished, can't handle payment")
            return
        }

        val paymentContext = BillingOrderContext.fromRepayOrder(repayOrder)
        val trace = PaymentLogTrace.googleRepay(repayOrder.productId ?: "")
        PaymentLogger.repayStart(trace)
        BillingPaymentManager.startPaymentProcess(
            activity = activity,
            orderContext = paymentContext,
            trace = trace,
            callback = object : PaymentResultCallback<Any> {
                    override fun onSuccess(data: Any) {
                        // Works on the snapshot from before payment, not on any state published
                        // since.
                        val updatedList = markRepayingItemSupplying(currentOrderList, repayOrder.tradeNo)
                        stateSubject.onNext(RepayOrderContract.RepayOrderViewState.RefundList(updatedList, false))
                        // This fetch's result is what restarts polling.
                        dispatch(RepayOrderContract.RepayOrderAction.RefreshAfterRepay)
                    }

                    override fun onError(error: XDGError) {
                        onRepayFailed(currentOrderList, error.code, error.message)
                    }
                },
            )
    }

    /**
     * The captured disposable lets doFinally remove only this request, and delete() does so
     * without disposing it, so the set does not grow with each tick.
     */
    private fun fetchRefundList() {
        var requestDisposable: Disposable? = null
        repayOrderRepository.fetchRefundList()
            .ioToMain()
            .doOnSubscribe {
                requestDisposable = it
                fetchDisposables.add(it)
            }
            .doFinally { requestDisposable?.let(fetchDisposables::delete) }
            .subscribe(
                object : NetworkObserver<List<RepayOrderItem>>() {
                    override fun onRequestSuccess(data: List<RepayOrderItem>) {
                        // An empty response means nothing is left to repay, so the screen is asked
                        // to finish with RepayComplete.
                        if (data.isEmpty()) {
                            eventSubject.onNext(
                                RepayOrderContract.RepayOrderEvent.Finish(RepayOrderResult.RepayComplete),
                            )
                            return
                        }
                        val uiRepayOrderList = data.toUiRepayOrderList()
                        // The converted list is checked again, so a non-empty response that maps
                        // to no items also finishes.
                        if (uiRepayOrderList.isEmpty()) {
                            eventSubject.onNext(
                                RepayOrderContract.RepayOrderEvent.Finish(RepayOrderResult.RepayComplete),
                            )
                            return
                        }
                        stateSubject.onNext(
                            RepayOrderContract.RepayOrderViewState.RefundList(
                                items = uiRepayOrderList,
                                showRefreshError = false,
                            ),
                        )
                        // This restarts the timer after repayProduct stopped it, and does nothing
                        // if a timer is already running.
                        startPollingIfNeeded()
                    }

                    override fun onRequestFailure(networkError: NetworkError) {
                        // A failed fetch keeps the shown items and only raises the error flag; a
                        // non-RefundList state is left unchanged.
                        val currentState = stateSubject.value
                        if (currentState is RepayOrderContract.RepayOrderViewState.RefundList) {
                            stateSubject.onNext(currentState.copy(showRefreshError = true))
                        }
                        startPollingIfNeeded()
                    }
                },
            )
    }

    // 将刚补单的订单标记为补发中（5），并从列表中移除所有补发中的订单。
    private fun markRepayingItemSupplying(
        repayOrderList: List<RepayOrderItem>,
        tradeNo: String?,
    ): List<RepayOrderItem> {
        // Example: [A(tradeNo "t1", status 1), B(status 5)] with tradeNo "t1" turns A into status
        // 5, then drops both, giving an empty list; a null tradeNo matches items whose tradeNo is
        // null.
        return repayOrderList.mapNotNull { item ->
            var updatedItem = item
            if (updatedItem.tradeNo == tradeNo) {
                updatedItem = updatedItem.copy(supplyStatus = 5)
            }
            when (updatedItem.supplyStatus) {
                5 -> null
                else -> updatedItem
            }
        }
    }

    private fun onRepayFailed(
        repayOrderList: List<RepayOrderItem>,
        errorCode: Int,
        errorMessage: String,
    ) {
        // The pre-payment list is restored with the refresh error cleared before the error event
        // is sent.
        stateSubject.onNext(
            RepayOrderContract.RepayOrderViewState.RefundList(
                items = repayOrderList,
                showRefreshError = false,
            ),
        )
        eventSubject.onNext(
            RepayOrderContract.RepayOrderEvent.ShowRepayError(
                code = errorCode,
                message = errorMessage,
            ),
        )
        // This resumes the polling that repayProduct stopped.
        startPollingIfNeeded()
    }

    private fun startPollingIfNeeded() {
        // A live timer is kept, so repeated calls never stack a second timer.
        if (pollingDisposable != null && pollingDisposable?.isDisposed == false) {
            return
        }
        // The first tick comes after 1 s and the next every 6 s after that, so ticks fall at 1, 7
        // and 13 s.
        pollingDisposable = Observable.interval(
            1L,
            6L,
            TimeUnit.SECONDS,
        ).subscribe(
            {
                dispatch(RepayOrderContract.RepayOrderAction.PollingRefresh)
            },
            {
                // A timer error clears the field, so the next startPollingIfNeeded can start a new
                // timer.
                stopPolling()
            },
        )
        // Registered here so dispose() also tears the timer down through disposables.
        pollingDisposable?.let(disposables::add)
    }

    private fun stopPolling() {
        pollingDisposable?.dispose()
        // Nulling the field marks polling as stopped for startPollingIfNeeded.
        pollingDisposable = null
    }
}
