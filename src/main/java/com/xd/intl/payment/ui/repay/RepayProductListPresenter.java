/*
 * Loads refund entries that need repayment, filters them for display, keeps them fresh by polling,
 * and runs the payment for the entry the user picks. fetchRepayList chooses the CN or the global
 * source and filters the raw list. It then calls updateView, followed by refreshRefundDelay, and
 * the view answers that by calling startUpdateRepayListTimer. The timer calls updateRepayList,
 * which repeats the same filtering against the global source only. repayProduct first cancels all
 * requests and the timer. It then starts a payment and, on the result, edits oldUiRefundList and
 * calls refreshRefundDelay, which restarts the polling. destroy cancels every request and the
 * timer.
 */
package com.xd.intl.payment.ui.repay;

import android.app.Activity;
import android.content.Context;

import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.common.utils.XDLogger;
import com.xd.intl.payment.callback.XDGPaymentCallback;
import com.xd.intl.payment.entities.RefundDetails;
import com.xd.intl.payment.entities.RefundDetailsWrapper;
import com.xd.intl.payment.entities.XDGOrderInfo;
import com.xd.intl.payment.impl.CNPaymentComponent;
import com.xd.intl.payment.impl.TDSGlobalPaymentComponent;
import com.xd.intl.payment.wallet.XDGPaymentResult;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RepayProductListPresenter {
    /**
     * One-shot requests. Disposed entries are pruned each time a new one is added.
     */
    private List<Disposable> subscriptions = new ArrayList<>();
    /**
     * Kept apart from subscriptions so startUpdateRepayListTimer can tell whether a timer is still
     * running.
     */
    private Disposable timerSubscription;

    private RepayProductListView view;

    /**
     * The last filtered list passed to the view. A successful repay edits its items in place.
     */
    private List<RefundDetails> oldUiRefundList = new ArrayList<>();
    /**
     * The unfiltered list from the last successful fetch or poll.
     */
    private List<RefundDetails> originRefundList = new ArrayList<>();
    /**
     * Filled from the current user on each successful initial fetch. It stays empty if no user is
     * set.
     */
    private String reportUserId = "";

    /**
     * Private, so every instance is built with a view.
     */
    private RepayProductListPresenter() {
    }

    public RepayProductListPresenter(RepayProductListView view) {
        this.view = view;
    }

    public void fetchRepayList() {
        boolean isCN = XDConfigManager.getInstance().isRegionTypeCN();
        Observable<RefundDetailsWrapper> observer;
        if (isCN) {
             observer = CNPaymentComponent.queryRefundList();
        } else {
             observer = TDSGlobalPaymentComponent.getInstance().fetchRefundList();
        }
        addToDisposable(
                observer
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RefundDetailsWrapper>() {
                    @Override
                    public void accept(RefundDetailsWrapper refundDetailsWrapper) throws Exception {

                        GlobalUserStore userStore = GlobalUserStore.INSTANCE;

                        if (userStore.getCurrentXDUser() != null) {
                            reportUserId = userStore.getCurrentXDUser().getId();
                        }

                        List<RefundDetails> refundDetailsList = refundDetailsWrapper.refundDetailsList;
                        // Computed from the raw list, not the filtered one. Example: two raw items
                        // with supplyStatus 2 give an empty dataList, but the flag is false, so
                        // the dialog stays open.
                        boolean dataListAllEmpty = refundDetailsList.size() == 0;

                        List<RefundDetails> dataList = new ArrayList<>();
                        RefundDetails googleRefundDetail = null;
                        boolean hasGoogle = false;

                        for (int i = 0; i < refundDetailsList.size(); i++) {
                            RefundDetails refundDetails = refundDetailsList.get(i);
                            // Platform 1 items skip the supplyStatus check. Each one found
                            // replaces the previous, so only the last is kept.
                            if (refundDetails.platform == 1) {
                                hasGoogle = true;
                                googleRefundDetail = refundDetails;
                            } else if (1 == refundDetails.supplyStatus) {
                                dataList.add(refundDetails);
                            }
                        }

                        // the last platform 1 item goes to the top
                        if (hasGoogle) {
                            dataList.add(0, googleRefundDetail);
                        }

                        if (view != null) {
                            view.updateView(dataList, dataListAllEmpty);
                        }

                        oldUiRefundList = dataList;
                        originRefundList = refundDetailsList;

                        if (view != null) {
                            view.refreshRefundDelay();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure, the loading indicator is hidden and the retry banner shown,
                        // and a refresh is still scheduled so polling goes on.
                        if (view != null) {
                            view.showLoading(false);
                            view.refreshRefundDelay();
                            view.showRefreshFailView(true);
                        }
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        if (view != null) {
                            view.showLoading(false);
                        }
                    }
                }, new Consumer<Disposable>() {
                    // Runs on subscribe, before the request: shows loading and hides any earlier
                    // retry banner.
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        if (view != null) {
                            view.showLoading(true);
                            view.showRefreshFailView(false);
                        }
                    }
                }));
    }

    public String getReportUserId() {
        return reportUserId;
    }

    /**
     * Same filtering as fetchRepayList, but always from the global source and with no loading
     * indicator or banner changes. reportUserId is not updated here.
     */
    private void updateRepayList() {
        addToDisposable(TDSGlobalPaymentComponent.getInstance().fetchRefundList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RefundDetailsWrapper>() {
                    @Override
                    public void accept(RefundDetailsWrapper refundDetailsWrapper) throws Exception {
                        List<RefundDetails> refundDetailsList = refundDetailsWrapper.refundDetailsList;

                        boolean dataListAllEmpty = refundDetailsList.size() == 0;

                        List<RefundDetails> dataList = new ArrayList<>();
                        boolean hasGoogle = false;
                        RefundDetails googleRefundDetail = null;

                        for (int i = 0; i < refundDetailsList.size(); i++) {
                            RefundDetails refundDetails = refundDetailsList.get(i);
                            if (refundDetails.platform == 1) {
                                hasGoogle = true;
                                googleRefundDetail = refundDetails;
                            } else if (1 == refundDetails.supplyStatus) {
                                dataList.add(refundDetails);
                            }

                        }

                        if (hasGoogle) {
                            dataList.add(0, googleRefundDetail);
                        }

                        if (view != null) {
                            view.updateView(dataList, dataListAllEmpty);
                        }

                        oldUiRefundList = dataList;
                        originRefundList = refundDetailsList;

                        if (view != null) {
                            view.refreshRefundDelay();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed poll only schedules the next refresh, so polling keeps going.
                        if (view != null) {
                            view.refreshRefundDelay();

                        }
                    }
                }));
    }

    private void addToDisposable(Disposable disposable) {
        // Iterates from the end so that removing an index does not shift the entries still to be
        // visited.
        for (int i = subscriptions.size() - 1; i >= 0; i--) {
            if (subscriptions.get(i).isDisposed()) subscriptions.remove(i);
        }
        subscriptions.add(disposable);
    }

    public void startUpdateRepayListTimer() {

        // Starts a timer only when none is alive, so repeated refreshRefundDelay calls do not
        // stack timers.
        if (timerSubscription == null || timerSubscription.isDisposed()) {
            XDLogger.i("startUpdateRepayListTimer");
            // The first tick comes after 1000 ms, then one every 6000 ms. Example: polls at 1 s, 7
            // s, 13 s. Each tick starts one updateRepayList.
            timerSubscription = Observable.interval(1000, 6000, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            updateRepayList();
                        }
                    });
        }
    }

    /**
     * Disposes but does not clear the list. The disposed entries are pruned on the next
     * addToDisposable.
     */
    private void cancelPreTask() {
        for (Disposable subscription : subscriptions) {
            if (!subscription.isDisposed()) subscription.dispose();
        }

        if (timerSubscription != null && !timerSubscription.isDisposed()) {
            timerSubscription.dispose();
        }
    }

    public void repayProduct(final RefundDetails refundDetails) {
        boolean isCN = XDConfigManager.getInstance().isRegionTypeCN();
        // In the CN region no payment starts. Only a fixed toast message is shown.
        if (isCN) {
            if (view != null) {
                view.showToast("暂不支持补款，请联系客服处理");
            }
            return;
        }
        // Stops the fetches and the timer so that no poll replaces the list while the payment
        // runs. The timer is restarted through refreshRefundDelay in the payment callback.
        cancelPreTask();

        // The context is later cast to Activity, so the view's context must be an Activity.
        if (view == null || view.getContext() == null) return;

        // Built from the entry's tradeNo and productId. The remaining arguments are fixed values.
        XDGOrderInfo orderInfo = new XDGOrderInfo(refundDetails.tradeNo,
                refundDetails.productId, "", "", "",
                1,
                0,
                "", false);

        TDSGlobalPaymentComponent.getInstance().startPaymentProcess((Activity) view.getContext(), refundDetails.productId, new XDGPaymentCallback<Object>(orderInfo) {
            @Override
            public void onPaymentCallback(XDGPaymentResult result, Object data) {
                // Code 0 is the success path. Every other code goes to the error branch.
                if (result.code == 0) {
                    List<RefundDetails> dataList = new ArrayList<>();

                    // mark the repaid item as done (5) and drop done items from the list
                    for (RefundDetails details : oldUiRefundList) {
                        // Example: the list holds A and B, both with supplyStatus 1. Repaying B
                        // sets B to 5, so only A is passed on. The item is changed in place, so
                        // the same object held elsewhere changes too.
                        if (details.tradeNo.equals(refundDetails.tradeNo)) {
                            details.supplyStatus = 5;
                        }

                        if (!(5 == details.supplyStatus)) {
                            dataList.add(details);
                        }
                    }


                    if (view != null) {
                        // false keeps the dialog open even if the list is now empty. It closes
                        // only when a later poll returns an empty raw list.
                        view.updateView(dataList, false);
                    }

                    oldUiRefundList = dataList;
                    if (view != null) {
                        view.refreshRefundDelay();
                        view.repaySuccess(refundDetails);
                    }
                } else {
                    XDLogger.i("补款失败:" + result.code + "," + result.debugMessage);
                    if (view != null) {
                        // Polling is rescheduled, and the view picks a message from result.code.
                        view.refreshRefundDelay();
                        view.showErrorView(new Throwable(result.debugMessage),  result.code);
                    }
                }
            }
        });
    }

    /**
     * Cancels all requests and the polling timer. A later refreshRefundDelay from the view can
     * start the timer again.
     */
    public void destroy() {
        cancelPreTask();
    }

    /**
     * Callbacks the presenter uses to drive the dialog. They are called on the main thread from
     * the request and timer subscriptions.
     */
    public interface RepayProductListView {
        void updateView(List<RefundDetails> refundDetailsList, boolean shouldHide);

        void repaySuccess(RefundDetails refundDetails);

        void showLoading(boolean isLoading);

        void refreshRefundDelay();

        void showRefreshFailView(boolean visible);

        void showErrorView(Throwable throwable, int code);

        void showToast(String text);

        Context getContext();
    }

}
