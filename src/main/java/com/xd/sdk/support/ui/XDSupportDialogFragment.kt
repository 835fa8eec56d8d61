/*
 * Full-screen dialog that fetches a customer support URL, hands it off and then closes. initView
 * wires the close and retry controls and subscribes to the view model's states. Only after that
 * does it send the first Get action, built from the path and params arguments. On success the URL
 * opens as a web page or through SupportDialogManager, depending on isXD, and the dialog dismisses
 * itself. On error a tap-to-retry view appears that resends the stored parameters.
 */
package com.xd.sdk.support.ui

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.xd.sdk.common.R
import com.xd.sdk.common.base.gone
import com.xd.sdk.common.base.visible
import com.xd.sdk.common.utils.Res
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.ui.XDFullscreenDialogFragment
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.core.widget.showLoading
import com.xd.sdk.support.R as SupportResources
import com.xd.sdk.support.domain.model.CustomerServiceReqParams
import com.xd.sdk.support.tap.SupportDialogManager
import com.xd.sdk.web.WebRequest
import com.xd.sdk.web.bean.WebParams
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class XDSupportDialogFragment : XDFullscreenDialogFragment() {

    companion object {
        const val TAG = "XDSupportDialogFragment"
        /**
         * Arguments are stored under the keys isLogin, path and params, which mViewModel and
         * initView read back.
         */
        fun newInstance(isLogin: Boolean, path: String?, params: String?): XDSupportDialogFragment {
            val fragment = XDSupportDialogFragment()
            Bundle().apply {
                putBoolean("isLogin", isLogin)
                putString("path", path)
                putString("params", params)
                fragment.arguments = this
            }
            return fragment
        }
    }

    private val mViewModel: SupportViewModel by lazy {
        // Without arguments the view model treats the user as not logged in.
        SupportViewModel(arguments?.getBoolean("isLogin") ?: false)
    }
    private val disposable = CompositeDisposable()
    private var titleBar: LinearLayout? = null
    private var flTitleBar: FrameLayout? = null
    private var llErrorView: LinearLayout? = null
    /**
     * Kept so a retry uses the same parameters as the first request.
     */
    private var reqParams: CustomerServiceReqParams? = null

    override val titleBarContainerView: View?
        get() = flTitleBar

    override val contentContainerView: View?
        get() = llErrorView

    override fun getLayoutResId(): Int {
        return SupportResources.layout.dialog_xd_support
    }

    override fun initView(view: View) {
        flTitleBar = view.findViewById(SupportResources.id.fl_title_bar)
        titleBar = view.findViewById(SupportResources.id.title_bar)
        view.findViewById<ImageButton>(R.id.iv_back)?.let {
            it.gone()
        }
        view.findViewById<ImageButton>(R.id.iv_close)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        view.findViewById<TextView>(R.id.tv_error_tips)?.text =
            Res.getStringValue(activity, "tds_network_error_retry")
        llErrorView = view.findViewById<LinearLayout>(SupportResources.id.ll_error_view)?.apply {
            // Retry hides the error view and resends reqParams, which is already set because any
            // error state arrives only after the one-second delay.
            setOnClickListener {
                llErrorView?.gone()
                reqParams?.let {
                    mViewModel.onAction(SupportAction.Get(it))
                }
            }
        }
        // The observer must be attached before the first action because the view model's subject
        // does not replay states.
        addViewStateObserver()

        // A missing path becomes an empty string before the params JSON is parsed.
        val path = arguments?.getString("path") ?: ""
        val params = CustomerServiceReqParams.fromUserParamsJson(path, arguments?.getString("params"))
        mViewModel.onAction(SupportAction.Get(params))
        reqParams = params
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes pending delays and requests so no state arrives after the dialog is gone, and
        // hides the loading indicator in case a request was still running.
        mViewModel.release()
        disposable.clear()
        LoadingManager.dismissLoading()
    }

    private fun addViewStateObserver() {
        val observable = mViewModel.viewStateSubject
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        disposable.add(observable.subscribe {
            when (it) {
                is SupportViewState.Loading -> {
                    if (it.isLoading) {
                        activity.showLoading()
                    } else {
                        LoadingManager.dismissLoading()
                    }
                }

                is SupportViewState.GetSupportUrlSuccess -> {
                    // With no activity attached nothing is opened, but the dialog still dismisses
                    // itself.
                    val localActivity = activity
                    localActivity?.let { act ->
                        if (it.isXD) {
                            WebRequest.openWebPage(
                                WebParams.newBuilder()
                                    .activity(act)
                                    .url(it.url)
                                    .build()
                            )
                        } else {
                            SupportDialogManager.setActivity(localActivity)
                            SupportDialogManager.showDialog(it.url)
                        }
                    }
                    dismissAllowingStateLoss()
                }

                is SupportViewState.GetSupportUrlError -> {
                    XDLogger.e("GetSupportUrlError: ${it.error.message}")
                    // The error view stays visible until it is tapped, which triggers a retry.
                    flTitleBar?.visible()
                    llErrorView?.visible()
                }
            }
        })
    }

    override fun setupDialogSize(width: Int, height: Int) {
        super.setupDialogSize(width, height)
    }

}
