/*
 * Shows a fixed-size dialog listing repay orders, lets the user repay them, and reports one result
 * back to the caller. The companion show() sets the initial list and result callback on a new
 * instance before showing it. initView then binds views, builds texts, sets up the list,
 * subscribes to the view model's state and event streams, and calls viewModel.start() last, after
 * both subscriptions exist. States drive the adapter, the loading overlay and the retry row. A
 * Finish event passes its result to the callback and dismisses the dialog. onDestroyView disposes
 * subscriptions and the view model, hides the loading overlay and drops the callback.
 */
package com.xd.sdk.payment.global.ui.repay

import android.app.Activity
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.xd.sdk.account.XDGAccount
import com.xd.sdk.common.AppResources
import com.xd.sdk.common.utils.Res
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.ui.BaseDialogFragment
import com.xd.sdk.core.utils.ActivityUtils
import com.xd.sdk.core.utils.ToastUtils
import com.xd.sdk.core.utils.UIUtils
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.payment.global.model.RepayOrderItem
import com.xd.sdk.payment.global.model.RepayOrderResult

import io.reactivex.disposables.CompositeDisposable

internal class RepayOrderDialogFragment : BaseDialogFragment() {

    private val disposables = CompositeDisposable()
    private var initialRepayOrderList: List<RepayOrderItem> = emptyList()
    /**
     * Lazy, so the view model is built on first access in initView, after show() has assigned
     * initialRepayOrderList; built earlier, it would capture the empty default list.
     */
    private val viewModel: RepayOrderViewModel by lazy {
        RepayOrderViewModel(initialRepayOrderList = initialRepayOrderList)
    }

    private lateinit var repayOrderAdapter: RepayOrderAdapter

    private lateinit var titleTextView: TextView
    private lateinit var subTitleTextView: TextView
    private lateinit var customServiceTextView: TextView
    private lateinit var netErrorTextView: TextView
    private lateinit var netErrorView: LinearLayout
    private lateinit var refundListRecyclerView: RecyclerView

    private var onResult: ((RepayOrderResult) -> Unit)? = null
    /**
     * -1 means no accepted click yet; together with the 200 ms window in the span's onClick it
     * limits how often customer service can be opened.
     */
    private var lastClickTime = -1L

    override fun getLayoutResId(): Int = AppResources.layout.tds_view_repay_list

    override fun initView(view: View) {
        bindViews(view)
        initStaticTexts()
        initRecyclerView()
        bindListeners()
        viewModel.start()
    }

    override fun onDestroyView() {
        // Guarded because the view may be destroyed before initView assigned the RecyclerView.
        if (::refundListRecyclerView.isInitialized) {
            refundListRecyclerView.adapter = null
        }
        disposables.dispose()
        viewModel.dispose()
        LoadingManager.dismissLoading()
        onResult = null
        super.onDestroyView()
    }

    override fun setupDialogSize(windowWidth: Int, windowHeight: Int) {
        // Ignores the window size it receives and always requests 335 x 320 dp.
        super.setupDialogSize(UIUtils.dp2px(335f), UIUtils.dp2px(320f))
    }

    /**
     * Back presses are swallowed, so the dismissal shown here happens through the Finish event.
     */
    override fun onDialogBackPressed() = Unit

    private fun bindViews(view: View) {
        titleTextView = view.findViewById(AppResources.id.titleTextView)
        subTitleTextView = view.findViewById(AppResources.id.subTitleTextView)
        customServiceTextView = view.findViewById(AppResources.id.customServiceTextView)
        netErrorTextView = view.findViewById(AppResources.id.netErrorTextView)
        netErrorView = view.findViewById(AppResources.id.netErrorView)
        refundListRecyclerView = view.findViewById(AppResources.id.refundListRecyclerView)
    }

    private fun initStaticTexts() {
        // Without a live activity the texts stay unset and the contact span is never installed.
        val activity = getActivity() ?: return
        if (ActivityUtils.isActivityNotAlive(activity)) return
        titleTextView.text = Res.getStringValue(activity, "tds_refund_login_restrict_title")
        subTitleTextView.text = Res.getStringValue(activity, "tds_refund_login_restrict_sub_title")
        netErrorTextView.text = Res.getStringValue(activity, "tds_network_error_retry")

        val customServiceTipResId = "tds_refund_custom_service_tip"
        val customServiceTipTeamResId = "tds_refund_contact_custom_service"
        val customServiceTipTailResId = "tds_refund_custom_service_tip_tail"
        val customServiceTipString = Res.getStringValue(activity, customServiceTipResId)
        val customServiceTipTeamString = Res.getStringValue(activity, customServiceTipTeamResId)
        val customServiceTipTailString = Res.getStringValue(activity, customServiceTipTailResId)
        val tipBuilder = SpannableString(customServiceTipString)
        // Colours the whole leading tip text, from 0 to its full length.
        tipBuilder.setSpan(
            ForegroundColorSpan(getResources().getColor(AppResources.color.color_222222)),
            0, tipBuilder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        if (TextUtils.isEmpty(XDConfigManager.getInstance().getXdConfig()?.reportUrl)) {
            // INVISIBLE rather than GONE keeps the row's space in the layout, and the click
            // handler checks this exact value to ignore taps.
            customServiceTextView.visibility = View.INVISIBLE
        }
        val orderBuilder = SpannableStringBuilder(customServiceTipTeamString)
        val contactTeamClickSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Ignore clicks while hidden and repeated clicks within 200 ms
                if (customServiceTextView.visibility != View.INVISIBLE && (lastClickTime == -1L || System.currentTimeMillis() - lastClickTime > 200L)) {
                    XDGAccount.openCustomerService(activity, null, null, null)
                    // The timestamp moves only on accepted clicks. Example: clicks at 0 ms and 150
                    // ms open customer service once; a click at 250 ms opens it again.
                    lastClickTime = System.currentTimeMillis()
                }
            }

            override fun updateDrawState(paint: TextPaint) {
                // Does not call super, so the link gets only this green colour and not the default
                // link colour or underline.
                paint.setColor(getResources().getColor(AppResources.color.tds_font_green))
            }
        }
        orderBuilder.setSpan(contactTeamClickSpan, 0, orderBuilder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val builder = SpannableStringBuilder()
            .append(tipBuilder)
            .append(orderBuilder)
        // The tail is optional and is appended only when non-empty.
        if (!customServiceTipTailString.isNullOrEmpty()) {
            builder.append(customServiceTipTailString)
        }
        // A transparent highlight hides the press background on the link. LinkMovementMethod is
        // what routes taps to the ClickableSpan.
        customServiceTextView.setHighlightColor(getResources().getColor(android.R.color.transparent))
        customServiceTextView.movementMethod = LinkMovementMethod.getInstance()
        customServiceTextView.text = builder
    }

    private fun initRecyclerView() {
        repayOrderAdapter = RepayOrderAdapter(onRepayClick = { orderItem ->
            viewModel.repayProduct(getActivity(), orderItem)
        })
        // Turns off predictive item animations for the list.
        refundListRecyclerView.layoutManager = object : LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) {
            override fun supportsPredictiveItemAnimations(): Boolean {
                return false
            }
        }
        refundListRecyclerView.adapter = repayOrderAdapter
        val recyclerViewAnimator = refundListRecyclerView.getItemAnimator()
        // Turning off change animations stops rows that are updated in place from cross-fading.
        if (recyclerViewAnimator is SimpleItemAnimator) {
            (recyclerViewAnimator as SimpleItemAnimator).setSupportsChangeAnimations(false)
        }
    }

    private fun bindListeners() {
        // Hides the retry row at once and asks for a refresh. The row shows again if the next
        // state still has showRefreshError set.
        netErrorView.setOnClickListener {
            netErrorView.visibility = View.GONE
            viewModel.dispatch(RepayOrderContract.RepayOrderAction.PollingRefresh)
        }
        disposables.add(viewModel.observeViewState().subscribe { renderState(it) })
        disposables.add(viewModel.observeEvent().subscribe { handleEvent(it) })
    }

    private fun renderState(state: RepayOrderContract.RepayOrderViewState) {
        when (state) {
            is RepayOrderContract.RepayOrderViewState.RefundList -> {
                repayOrderAdapter.submitList(state.items)
                val itemCount = repayOrderAdapter.itemCount
                // The loading overlay stays up while the adapter is empty. For example, a state
                // with no items keeps the spinner showing.
                showLoading(itemCount == 0)
                netErrorView.visibility = if (state.showRefreshError) View.VISIBLE else View.GONE
            }
        }
    }

    private fun handleEvent(event: RepayOrderContract.RepayOrderEvent) {
        when (event) {
            is RepayOrderContract.RepayOrderEvent.Finish -> {
                // Hides the overlay before the callback runs, then dismisses with state loss
                // allowed so this also works after the activity has saved its state.
                showLoading(false)
                onResult?.invoke(event.result)
                dismissAllowingStateLoss()
            }

            is RepayOrderContract.RepayOrderEvent.ShowRepayError -> {
                // After a failed repay the spinner remains only if the list is still empty, and a
                // toast explains the failure.
                showLoading(repayOrderAdapter.itemCount == 0)
                showErrorToast(event.code, event.message)
            }
        }
    }

    private fun showLoading(show: Boolean) {
        val activity = getActivity() ?: return
        if (ActivityUtils.isActivityNotAlive(activity)) return
        if (show) {
            LoadingManager.showLoading(activity, Long.MAX_VALUE)
        } else {
            LoadingManager.dismissLoading()
        }
    }

    private fun showErrorToast(errorCode: Int, message: String?) {
        val activity = getActivity() ?: return
        if (ActivityUtils.isActivityNotAlive(activity)) return
        // The toast text depends only on the code. Unknown codes fall back to the same text as
        // 60001.
        val fallbackMessage = when (errorCode) {
            63002 -> Res.getStringValue(activity, "tds_purchase_processing")
            60001 -> Res.getStringValue(activity, "tds_refund_fail")
            60010 -> Res.getStringValue(activity, "tds_refund_cancel")
            60040 -> Res.getStringValue(activity, "tds_refund_net_fail")
            else -> Res.getStringValue(activity, "tds_refund_fail")
        }
        ToastUtils.showShort(activity, fallbackMessage)
    }

    companion object {
        private const val TAG = "RepayOrderDialogFragment"

        fun show(
            activity: Activity,
            initialRepayOrderList: List<RepayOrderItem>,
            onResult: (RepayOrderResult) -> Unit,
        ) {
            // With a dead activity nothing is shown, and the caller gets Error(60001, ...)
            // immediately.
            if (ActivityUtils.isActivityNotAlive(activity)) {
                onResult(RepayOrderResult.Error(60001, "activity is not alive"))
                return
            }
            val repayDialogFragment = RepayOrderDialogFragment()
            // Both values are set on the instance before show(), so the lazy view model and the
            // Finish handler can read them later.
            repayDialogFragment.initialRepayOrderList = initialRepayOrderList
            repayDialogFragment.onResult = onResult
            // Uses the activity's platform fragmentManager, tagged with TAG.
            repayDialogFragment.show(
                activity.fragmentManager,
                TAG
            )
        }
    }
}
