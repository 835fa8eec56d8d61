/*
 * Feeds a RecyclerView list of refund records and picks one of two card layouts for each record
 * from its platform field. Records with platform 1 get a fixed reminder card; all others get a
 * card with trade number, price and, when supplyStatus is 1, a repay button. A repay click emits a
 * RepayAction for that record on the subject passed to bindSubject, so bindSubject must be called
 * before the user can click. The list can be replaced whole or shrunk by removing the record whose
 * tradeNo matches a settled order, and each change is followed by a full refresh.
 */
package com.xd.intl.payment.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xd.intl.common.utils.Res;
import com.xd.intl.payment.R_2;
import com.xd.intl.payment.entities.RefundDetails;
import com.xd.intl.payment.entities.XDGOrderInfo;
import com.xd.intl.payment.models.RepayAction;

import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class RefundListAdapter extends RecyclerView.h_2<RecyclerView.F_2> {


    /**
     * Starts as an empty list, so the count is 0 before any data arrives; the constructor and
     * updateRefundDetailsList keep the caller's list itself, not a copy.
     */
    List<RefundDetails> data = new ArrayList<>();

    public static int ANDROID_REFUND_CARD = 1;
    public static int IOS_REFUND_CARD = 2;
    private PublishSubject<RepayAction> eventsSubject;

    public void bindSubject(PublishSubject<RepayAction> eventsSubject) {
        this.eventsSubject = eventsSubject;
    }


    public RefundListAdapter() {
    }

    public RefundListAdapter(List<RefundDetails> data) {
        this.data = data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        RefundDetails refundDetails = data.get(position);
        // Platform 1 gives IOS_REFUND_CARD; any other value, such as 0 or 2, gives
        // ANDROID_REFUND_CARD.
        if (refundDetails.platform == 1) {
            return IOS_REFUND_CARD;
        } else {
            return ANDROID_REFUND_CARD;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.F_2 viewHolder, int position) {
        RefundDetails refundDetails = data.get(position);
        // Dispatches on the holder class, which onCreateViewHolder chose from the same view type,
        // so the cast always matches the record's card.
        if (viewHolder instanceof IOSRefundViewHolder) {
            renderIOSRefundRemindCard((IOSRefundViewHolder) viewHolder);
        } else {
            renderAndroidRefundCard((RefundViewHolder) viewHolder, refundDetails);
        }
    }

    private void renderAndroidRefundCard(RefundViewHolder remindViewHolder, RefundDetails refundDetails) {
        remindViewHolder.orderIdTextView.setText("ID " + refundDetails.tradeNo);
        remindViewHolder.priceTextView.setText(refundDetails.price);
        // The repay button is visible only for supplyStatus 1; any other value hides it.
        if (1 == refundDetails.supplyStatus) {
            remindViewHolder.repayTextView.setText(Res.getStringValue(remindViewHolder.itemView.getContext(), "tds_refund_action"));
            remindViewHolder.repayTextView.setVisibility(View.VISIBLE);
        } else {
            remindViewHolder.repayTextView.setVisibility(View.GONE);
        }
        // The listener is reset on every bind, so a recycled holder always reports the record it
        // currently shows, and each click emits a new RepayAction.
        remindViewHolder.repayTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventsSubject.onNext(new RepayAction(refundDetails));
            }
        });
    }

    private void renderIOSRefundRemindCard(IOSRefundViewHolder remindViewHolder) {

        // The iOS card does not depend on the record; it only shows a localized tip.
        remindViewHolder.iosRemindTextView.setText(Res.getStringValue(remindViewHolder.itemView.getContext(), "tds_refund_ios_pay_tip"));
    }

    @Override
    public RecyclerView.F_2 onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == IOS_REFUND_CARD) {
            return new IOSRefundViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R_2.layout.xdg_pay_itemview_ios_refund_remind, viewGroup, false));
        } else {
            return new RefundViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R_2.layout.xdg_pay_itemview_refund_product, viewGroup, false));
        }
    }


    private static class RefundViewHolder extends RecyclerView.F_2 {

        TextView orderIdTextView, priceTextView, repayTextView;

        public RefundViewHolder(View rootView) {
            super(rootView);

            orderIdTextView = rootView.findViewById(R_2.id.orderIdTextView);
            priceTextView = rootView.findViewById(R_2.id.priceTextView);
            repayTextView = rootView.findViewById(R_2.id.repayTextView);
        }
    }

    private static class IOSRefundViewHolder extends RecyclerView.F_2 {

        TextView iosRemindTextView;

        public IOSRefundViewHolder(View rootView) {
            super(rootView);

            iosRemindTextView = rootView.findViewById(R_2.id.iv_ios_refund_warning_tips);
        }
    }


    /**
     * Removes at most one record: the first whose tradeNo equals the order's orderId, where two
     * nulls also count as equal. The list is refreshed in full even when nothing matched, and
     * since data may be the caller's list, the removal changes that list too.
     */
    public void reomveItem(XDGOrderInfo orderInfo) {
        RefundDetails tagetRefund = null;
        Iterator<RefundDetails> iterator = data.iterator();
        while (iterator.hasNext()) {
            RefundDetails current = iterator.next();
            if (Objects.equals(current.tradeNo, orderInfo.orderId)) {
                tagetRefund = current;
                break;
            }
        }
        if (tagetRefund != null) {
            data.remove(tagetRefund);
        }
        // 暂时先粗暴的全部刷新吧
        notifyDataSetChanged();

    }

    public void updateRefundDetailsList(List<RefundDetails> refundDetailsList) {
        // Swaps in the given list reference; the adapter then reads that list directly.
        this.data = refundDetailsList;
        notifyDataSetChanged();
    }
}
