/*
 * Shows a dialog that lists refund entries still awaiting repayment, lets the user repay one, and
 * closes itself once the server reports none left. onCreate builds the presenter. initView binds
 * the views, builds the customer-service tip and the list, and then asks the presenter for the
 * list. The presenter answers through the RepayProductListView methods. Item taps travel from the
 * adapter through eventsSubject to presenter.repayProduct. Each refreshRefundDelay call emits on
 * refreshRefundListSubject, which starts the presenter's polling timer. Every subscription is kept
 * in subscriptions and disposed in onDestroy, together with the presenter's tasks.
 */
package com.xd.intl.payment.ui.repay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xd.intl.common.R;
import com.xd.intl.common.XDGSDK;
import com.xd.intl.common.base.BaseDialogFragment;
import com.xd.intl.common.utils.ActivityUtils;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.UIUtils;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.common.utils.XDLogger;
import com.xd.intl.common.widget.TDSToastManager;
import com.xd.intl.payment.adapter.RefundListAdapter;
import com.xd.intl.payment.entities.RefundDetails;
import com.xd.intl.payment.entities.XDGOrderInfo;
import com.xd.intl.payment.models.RefreshRefundListAction;
import com.xd.intl.payment.models.RepayAction;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RepayProductListDialogFragment extends BaseDialogFragment implements RepayProductListPresenter.RepayProductListView {
    public static final String TAG = "RepayProductListDialogFragment";

    public static final int REFRESH_REFUNDS_PEROID = 5 * 1000;

    private TextView titleTextView;
    private TextView subTitleTextView;
    private TextView customServiceTextView;
    private TextView netErrorTextView;
    private LinearLayout netErrorView;

    private RecyclerView refundListRecyclerView;
    private RefundListAdapter refundListAdapter;
    private RepayProductListPresenter presenter;

    /**
     * Each emission asks the presenter to start its polling timer, which it does only if no timer
     * is running. The subject is completed in onDestroy.
     */
    private final PublishSubject<RefreshRefundListAction> refreshRefundListSubject = PublishSubject.create();

    public static final String ARGUMENT_REGION = "argument_region";

    private String region = "";

    /**
     * Handed to the adapter in initView. Every RepayAction it emits starts a repay of that
     * action's refundDetails.
     */
    private final PublishSubject<RepayAction> eventsSubject = PublishSubject.create();

    /**
     * Called at most once: updateView clears it right after calling it.
     */
    private RepayCompleteCallback repayCompleteCallback;

    /**
     * -1 means the link has never been clicked. Otherwise it holds the time of the last accepted
     * click, used for the 200 ms debounce.
     */
    private long lastClickTime = -1;

    public static final String ARGUMENT_SHOW_CUSTOMER_SERVICE = "argument_show_customer_service";
    public static final String ARGS_REPORT_INFO = "report_info";

    /**
     * Collects every subscription this fragment makes so that onDestroy can dispose them all.
     */
    private List<Disposable> subscriptions = new ArrayList<>();

    /**
     * The region is stored in the arguments bundle and read back by initArguments.
     */
    public static RepayProductListDialogFragment newInstance(String region) {
        Bundle args = new Bundle();
        args.putString(ARGUMENT_REGION, region);
        RepayProductListDialogFragment fragment = new RepayProductListDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.tds_view_repay_list;
    }

    @Override
    public void initView(@NonNull View view) {
        // bindView must run first because initView and the presenter callbacks write to the bound
        // views. The fetch comes last so that the adapter exists before updateView can be called.
        bindView(view);
        initArguments();
        initView();

        presenter.fetchRepayList();
    }

    private void addDisposable(Disposable disposable) {
        subscriptions.add(disposable);
    }

    private void bindView(View view) {
        titleTextView = view.findViewById(R.id.titleTextView);
        subTitleTextView = view.findViewById(R.id.subTitleTextView);
        customServiceTextView = view.findViewById(R.id.customServiceTextView);
        refundListRecyclerView = view.findViewById(R.id.refundListRecyclerView);
        netErrorView = view.findViewById(R.id.netErrorView);
        netErrorTextView = view.findViewById(R.id.netErrorTextView);
        // Tapping the error banner retries the full fetch, which hides the banner again when it
        // subscribes.
        netErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.fetchRepayList();
            }
        });
    }

    private void initArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            region = bundle.getString(ARGUMENT_REGION, "");
        }
    }

    private void initView() {
        Activity activity = getActivity();

        // If the activity is gone, this returns before the adapter is created, and the texts and
        // list stay unset.
        if (ActivityUtils.isActivityNotAlive(activity)) return;

        titleTextView.setText(Res.getStringValue(activity, "tds_refund_login_restrict_title"));
        subTitleTextView.setText(Res.getStringValue(activity, "tds_refund_login_restrict_sub_title"));
        netErrorTextView.setText(Res.getStringValue(activity, "tds_network_error_retry"));

        String value = Res.getStringValue(activity, "tds_refund_custom_service_tip");

        String contact = Res.getStringValue(activity, "tds_refund_contact_custom_service");

        String tipTail = Res.getStringValue(activity, "tds_refund_custom_service_tip_tail");

        SpannableString spannableString = new SpannableString(value);

        // Colours the whole leading tip text. Only the contact part that follows is clickable.
        spannableString.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.color_222222)), 0,spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString tailSpannable = null;

        if (!TextUtils.isEmpty(tipTail)) {
            tailSpannable = new SpannableString(tipTail);
        }

        // INVISIBLE keeps the layout space. The click handler below checks this state, so a hidden
        // link does nothing.
        if (TextUtils.isEmpty(XDConfigManager.getInstance().getXdConfig().reportUrl)) {
            customServiceTextView.setVisibility(View.INVISIBLE);
        }


        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(contact);

        stringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
               // ignore clicks when hidden and clicks within 200 ms of the previous one
               if (customServiceTextView.getVisibility() != View.INVISIBLE) {
                   // Example: clicks at 1000 ms and 1150 ms differ by 150, which is not more than
                   // 200, so the second click is ignored. A click at 1250 ms would be accepted.
                   if (lastClickTime == -1 || System.currentTimeMillis() - lastClickTime > 200) {
                       XDGSDK.report("", "", "");
                       lastClickTime = System.currentTimeMillis();
                   }

               }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getActivity().getResources().getColor(R.color.tds_font_green)); // 设置文本颜色
            }
        }, 0, stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder tipBuilder = new SpannableStringBuilder();
        tipBuilder.append(spannableString).append(stringBuilder);
        // The tail is appended as the plain tipTail string, so it carries no colour or click span.
        if (tailSpannable != null) tipBuilder.append(tipTail);
        // LinkMovementMethod is what routes taps to the ClickableSpan. The transparent highlight
        // stops the pressed link from showing a background.
        customServiceTextView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        customServiceTextView.setMovementMethod(LinkMovementMethod.getInstance());
        customServiceTextView.setText(tipBuilder);

        refundListAdapter = new RefundListAdapter();
        refundListAdapter.bindSubject(eventsSubject);
        // Predictive item animations are turned off for this list.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        refundListRecyclerView.setLayoutManager(linearLayoutManager);
        refundListRecyclerView.setAdapter(refundListAdapter);

        // Change animations are disabled so that an item updated on every poll does not flash. The
        // cast assumes the default item animator.
        if (refundListRecyclerView.getItemAnimator() != null) {
            ((DefaultItemAnimator) refundListRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        listenToAdapterEvent();

        listenToRefreshReFundListEvent();

    }

    private void listenToAdapterEvent() {
        addDisposable(eventsSubject.subscribe( new Consumer<RepayAction>() {
            @Override
            public void accept(RepayAction repayAction) {

                presenter.repayProduct(repayAction.refundDetails);
            }
        }));
    }

    /**
     * Each order info emitted by the given subject is removed from the adapter. Emissions are only
     * handled after initView has created refundListAdapter.
     */
    public void bindUpdateRepaySubject(PublishSubject<XDGOrderInfo> subject) {
        addDisposable(subject
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<XDGOrderInfo>() {
                    @Override
                    public void accept(XDGOrderInfo orderInfo) {
                        refundListAdapter.reomveItem(orderInfo);
                    }
                }));
    }

    private void listenToRefreshReFundListEvent() {
        addDisposable(refreshRefundListSubject
                .observeOn(AndroidSchedulers.mainThread())//切换到主线程
                .subscribe(new Consumer<RefreshRefundListAction>() {
                    @Override
                    public void accept(RefreshRefundListAction refreshRefundListAction) {

                        presenter.startUpdateRepayListTimer();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // If the subject errors, the loading indicator is shown while the list is
                        // empty. The subscription then ends, so no further timer starts come from
                        // it.
                        showLoading(refundListAdapter.getItemCount() == 0);
                    }
                }));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because initView calls the presenter, both directly and from the retry
        // click.
        presenter = new RepayProductListPresenter(this);
    }

    /**
     * Empty body, so a back press runs no handling in this fragment.
     */
    @Override
    protected void onDialogBackPressed() {
    }

    @Override
    public void onDestroy() {
        // Order: stop the presenter's requests and timer, complete the refresh subject, dispose
        // the fragment's own subscriptions, then close any loading toast, which may have been
        // shown with an unlimited duration.
        super.onDestroy();
        presenter.destroy();
        refreshRefundListSubject.onComplete();
        for(Disposable disposable : subscriptions) {
            if (!disposable.isDisposed()) disposable.dispose();
        }
        TDSToastManager.instance().dismiss();
    }

    public void setRepayCompleteCallback(RepayCompleteCallback repayCompleteCallback) {
        this.repayCompleteCallback = repayCompleteCallback;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        XDLogger.i("RepayProductListDialogFragment dismiss");
    }

    @Override
    protected void setupDialogSize(int defaultWidth, int defaultHeight) {
        // Ignores the passed defaults and always uses 335 x 320 dp.
        super.setupDialogSize(UIUtils.INSTANCE.dp2px(335), UIUtils.INSTANCE.dp2px(320));
    }

    @Override
    public void updateView(List<RefundDetails> refundDetailsList, boolean isNoRefund) {
        // isNoRefund is true only when the server's raw list was empty. It is not set for a
        // filtered list that came out empty. The callback runs once and is cleared, the dialog is
        // dismissed even if state is already saved, and the presenter's polling stops.
        if (isNoRefund) {
            XDLogger.i("updateView: no refund");
            if (repayCompleteCallback != null) {
                repayCompleteCallback.onComplete();
            }
            repayCompleteCallback = null;
            dismissAllowingStateLoss();
            presenter.destroy();
            return;
        }

        refundListAdapter.updateRefundDetailsList(refundDetailsList);

        // Example: the server returns items, but none has supplyStatus 1 or platform 1. The
        // adapter is then empty, so the loading indicator stays until a later poll brings items.
        showLoading(refundListAdapter.getItemCount() == 0);
    }

    @Override
    public void repaySuccess(RefundDetails item) {
        Activity activity = getActivity();

        if (ActivityUtils.isActivityNotAlive(activity)) return;

        TDSToastManager.instance().showShortMessage(activity, Res.getStringValue(activity, "tds_refund_success"));
    }

    @Override
    public void refreshRefundDelay() {
        // Called after every fetch, poll and repay result. Because the presenter ignores a start
        // request while a timer is alive, repeated calls do not stack timers.
        refreshRefundListSubject.onNext(new RefreshRefundListAction());
    }

    @Override
    public void showToast(String text) {
        Activity activity = getActivity();

        if (ActivityUtils.isActivityNotAlive(activity)) return;

        TDSToastManager.instance().showShortMessage(activity, text);
    }

    @Override
    public void showLoading(boolean isLoading) {

        Activity activity = getActivity();

        if (ActivityUtils.isActivityNotAlive(activity)) return;

        if (isLoading) {
            // Integer.MAX_VALUE as the duration keeps the indicator up until showLoading(false) or
            // onDestroy dismisses it.
            TDSToastManager.instance().showLoading(activity, Integer.MAX_VALUE);
        } else {
            TDSToastManager.instance().dismiss();

        }
    }

    @Override
    public void showRefreshFailView(boolean visible) {
        netErrorView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showErrorView(Throwable throwable, int code) {
        Activity activity = getActivity();

        if (ActivityUtils.isActivityNotAlive(activity)) return;

        String msg = Res.getStringValue(activity, "tds_refund_fail");
        if (code == -1) {
            msg = Res.getStringValue(activity, "tds_refund_fail");
        } else if (code == -2) {
            msg = Res.getStringValue(activity, "tds_refund_net_fail");
        } else if (code == -3) {
            msg = Res.getStringValue(activity, "tds_network_error_safe_retry");
        } else if (code == 1) {
            msg = Res.getStringValue(activity, "tds_refund_cancel");
        } else if (code == 2) {
            msg = Res.getStringValue(activity, "tds_purchase_processing");
        } else if (code == -4) {
            msg = Res.getStringValue(activity, "tds_payment_fatal_error");
        }

        TDSToastManager.instance().showShortMessage(activity, msg);

        // With no items to show, the loading indicator is shown after the message.
        if (refundListAdapter.getItemCount() == 0) {
            showLoading(true);
        }
    }

    /**
     * Serializable so that it can be stored with the fragment's saved data. It is invoked once,
     * when the server reports no refunds.
     */
    public interface RepayCompleteCallback extends Serializable {
        void onComplete();
    }
}
