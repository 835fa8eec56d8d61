/*
 * Shows repay orders in a RecyclerView, choosing one of two row layouts for each item from its
 * platform field. Callers pass the whole list to submitList, which replaces the stored copy and
 * rebinds every row. A bound row then shows either a fixed tip text or the order id, price and a
 * repay action that hands the item to the onRepayClick callback.
 */
package com.xd.sdk.payment.global.ui.repay

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xd.sdk.common.utils.Res
import com.xd.sdk.payment.R
import com.xd.sdk.payment.global.model.RepayOrderItem

class RepayOrderAdapter(
    private val onRepayClick: (RepayOrderItem) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val VIEW_TYPE_ANDROID = 1
        private const val VIEW_TYPE_IOS = 2
    }

    private val data = mutableListOf<RepayOrderItem>()

    override fun getItemCount(): Int = data.size

    /**
     * Only platform 1 gets the tip row; any other value, such as 0 or 2, gets the order row.
     */
    override fun getItemViewType(position: Int): Int {
        return if (data[position].platform == 1) {
            VIEW_TYPE_IOS
        } else {
            VIEW_TYPE_ANDROID
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]

        // Branches on the holder class rather than the view type; the tip row uses none of the
        // item's fields.
        if (holder is IOSRefundViewHolder) {
            holder.iosRemindTextView.text =
                Res.getStringValue(holder.itemView.context, "tds_refund_ios_pay_tip")
        } else if (holder is RefundViewHolder) {
            holder.orderIdTextView.text = "ID ${item.tradeNo}"
            holder.priceTextView.text = item.price

            // The repay action appears only when supplyStatus is exactly 1.
            if (item.supplyStatus == 1) {
                holder.repayTextView.visibility = View.VISIBLE
                holder.repayTextView.text =
                    Res.getStringValue(holder.itemView.context, "tds_refund_action")
                holder.repayTextView.setOnClickListener {
                    onRepayClick(item)
                }
            } else {
                holder.repayTextView.visibility = View.GONE
                // Holders are reused across positions, so visibility and the listener are reset
                // here; otherwise a reused row could still call onRepayClick with an earlier item.
                holder.repayTextView.setOnClickListener(null)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_IOS) {
            val inflater = LayoutInflater.from(parent.context)
                .inflate(R.layout.xdg_pay_itemview_ios_refund_remind, parent, false)
            return IOSRefundViewHolder(inflater)
        } else {
            val inflater = LayoutInflater.from(parent.context)
                .inflate(R.layout.xdg_pay_itemview_refund_product, parent, false)
            RefundViewHolder(inflater)
        }
    }

    /**
     * Items are copied into the adapter's own list, so later changes to the passed list do not
     * show until the next call; an empty list leaves no rows.
     */
    fun submitList(items: List<RepayOrderItem>) {
        data.clear()
        data.addAll(items)
        notifyDataSetChanged()
    }

    private class IOSRefundViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iosRemindTextView: TextView = itemView.findViewById(R.id.iv_ios_refund_warning_tips)
    }

    private class RefundViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val orderIdTextView: TextView = itemView.findViewById(R.id.orderIdTextView)
        val priceTextView: TextView = itemView.findViewById(R.id.priceTextView)
        val repayTextView: TextView = itemView.findViewById(R.id.repayTextView)
    }
}
