/*
 * Shows a fixed-size login dialog that lists login entries and reports the outcome to a
 * caller-supplied callback. newInstance stores the entry config in arguments and sets the
 * callback. onViewCreated attaches the lazily built presenter and asks it to filter those entries.
 * The presenter answers through showSignIn, which puts the first two entries in a vertical list
 * and any others in a horizontal row. A tap starts presenter login. Success dismisses the dialog.
 * The close button and the back key both report cancel error 60010.
 */
package com.xd.sdk.account.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.xd.sdk.account.R
import com.xd.sdk.account.base.AccountContract
import com.xd.sdk.account.entity.LoginEntriesConfig
import com.xd.sdk.account.impl.AccountSignInPresenterImpl
import com.xd.sdk.account.utils.LoginEntriesHelper
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.bean.XDGUser
import com.xd.sdk.common.callback.CallbackStub
import com.xd.sdk.common.entities.LoginEntryType
import com.xd.sdk.common.utils.Res
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.ui.BaseDialogFragment
import com.xd.sdk.core.utils.ActivityUtils
import com.xd.sdk.core.utils.CheckClickHelper
import com.xd.sdk.core.utils.ToastUtils
import com.xd.sdk.core.utils.image.ImageLoader

/**
 * Acts as the view for AccountSignInPresenterImpl: the presenter drives rendering and toasts
 * through the AccountSignInView methods overridden here.
 */
class LoginFragment : BaseDialogFragment(), AccountContract.AccountSignInView {

    /**
     * Held only in memory and not in the arguments Bundle, so it is null unless it was set through
     * newInstance.
     */
    private var mCallback: CallbackStub<XDGUser>? = null
    private var llLogoContainer: LinearLayout? = null
    private var llSignInHorContainer: LinearLayout? = null
    private var llSignInVerContainer: LinearLayout? = null
    /**
     * Because the presenter is lazy, activity is read when the presenter is first used, not at
     * construction. Its callback forwards every result to mCallback and dismisses the dialog only
     * when data is non-null and error is null.
     */
    private val mSignInPresenter: AccountSignInPresenterImpl by lazy {
        AccountSignInPresenterImpl(activity, object : CallbackStub<XDGUser>() {
            override fun onCallback(data: XDGUser?, error: XDGError?) {
                // 分发登录通知
                mCallback?.onCallback(data, error)
                if (data != null && error == null) {
                    //登录成功，关闭贴片视图
                    dismissAllowingStateLoss()
                }
            }
        })
    }

    /**
     * Used for entries from the third one onward, which go into the horizontal row.
     */
    private fun createSignInHorizontalButton(signInType: LoginEntryType) {
        llSignInHorContainer?.addView(
            LoginEntriesHelper.createLoginHorView(activity, signInType)
            {
                // When the helper returns true, the click is dropped and no login is started.
                if (CheckClickHelper.antiShakeClickWithTips()) {
                    return@createLoginHorView
                }
                mSignInPresenter.login(signInType)
            }
        )
    }

    /**
     * The entries placed in the vertical container are the first two in the list.
     */
    private fun createSignInVerticalButton(signInType: LoginEntryType, isFirst: Boolean) {
        llSignInVerContainer?.addView(
            LoginEntriesHelper.createLoginVerView(activity, signInType, isFirst)
            {
                if (CheckClickHelper.antiShakeClickWithTips()) {
                    return@createLoginVerView
                }
                mSignInPresenter.login(signInType)
            }
        )
    }

    private fun setCallback(callback: CallbackStub<XDGUser>?) {
        mCallback = callback
    }

    override fun dismissSignIn() {
        dismissAllowingStateLoss()
    }

    override fun getLayoutResId(): Int {
        return R.layout.xd_acc_dialog_sign_in
    }

    override fun initView(view: View) {
        // The !! throws if the layout lacks iv_close. The cancel error is delivered before the
        // dialog is dismissed.
        view.findViewById<ImageView>(R.id.iv_close)!!.setOnClickListener {
            //登录取消：取消登录时给出回调
            mCallback?.onCallback(
                null,
                XDGError(
                    60010,
                    Res.getStringValue(activity, "tds_authorization_cancel"),
                    "USER CANCELED"
                )
            )
            dismissAllowingStateLoss()
        }
        // These containers must be assigned before showDistributionLogo runs here and before
        // showSignIn renders into them.
        llSignInVerContainer = view.findViewById(R.id.ll_sign_in_ver_container)
        llSignInHorContainer = view.findViewById(R.id.ll_sign_in_hor_container)
        llLogoContainer = view.findViewById(R.id.ll_logo_container)
        showDistributionLogo()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with attachView in onViewCreated.
        mSignInPresenter.unAttachView()
    }

    /**
     * Reports the same cancel error as the close button before the base class handles the back
     * press.
     */
    override fun onDialogBackPressed() {
        //登录取消：取消登录时给出回调  点击返回键，导致登录列表消失
        mCallback?.onCallback(
            null,
            XDGError(
                60010,
                Res.getStringValue(activity, "tds_authorization_cancel"),
                "USER CANCELED"
            )
        )
        super.onDialogBackPressed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter is attached before filtering, so this view is already set when entries are
        // processed.
        mSignInPresenter.attachView(this)
        arguments?.let {
            // The key must match the one written in newInstance. With no arguments or no config,
            // no filtering is requested from here.
            val loginEntriesConfig = it.getParcelable<LoginEntriesConfig>("LoginEntry")
            loginEntriesConfig?.let { mSignInPresenter.filterLoginEntries(it) }
        }
    }

    override fun setupDialogSize(width: Int, height: Int) {
        // The requested width and height are ignored, and a fixed 335 × 288 dp size is passed
        // instead.
        super.setupDialogSize(Res.dip2px(activity, 335f), Res.dip2px(activity, 288f))
    }

    override fun showDistributionLogo() {
        XDConfigManager.getInstance().xdConfig?.apply {
            // A null or empty logo list adds nothing. Otherwise, each logo URL gets its own 62 ×
            // 14 dp ImageView with 20 dp start and end margins.
            gameLogos?.run {
                if (isEmpty()) {
                    null
                } else {
                    this
                }
            }?.forEach { logo ->
                llLogoContainer?.apply {
                    val logoImageView = ImageView(activity).apply {
                        layoutParams = LinearLayout.LayoutParams(
                            Res.dip2px(activity, 62f),
                            Res.dip2px(activity, 14f)
                        ).apply {
                            marginStart = Res.dip2px(activity, 20f)
                            marginEnd = Res.dip2px(activity, 20f)
                        }
                    }
                    ImageLoader.get(activity).load(logo).into(logoImageView)
                    addView(logoImageView)
                }
            }

        }
    }

    override fun showSignIn(signInList: List<LoginEntryType>?) {
        // 渲染登陆入口
        if (signInList.isNullOrEmpty()) {
            return
        }
        llSignInHorContainer?.apply {
            // For example, with 3 entries the row is shown and holds one button; with 2 entries it
            // is hidden.
            visibility = if (signInList.size > 2) View.VISIBLE else View.GONE
        }
        var index = 0;
        for (signInType in signInList) {
            if (index < 2) {
                // For entries [A, B, C], A gets false, B gets true (index == 1), and C goes to the
                // horizontal row.
                createSignInVerticalButton(signInType, index == 1)
            } else {
                createSignInHorizontalButton(signInType)
            }
            index++
        }
    }

    override fun showToast(msg: String?) {
        // The toast is shown only when the fragment has an activity that ActivityUtils reports as
        // alive.
        activity?.takeIf { ActivityUtils.isActivityAlive(it) }?.apply {
            ToastUtils.showShort(this, msg)
        }
    }

    companion object {

        const val TAG = "LoginFragment"

        /**
         * The config travels in the arguments Bundle, while the callback is set directly on the
         * instance.
         */
        fun newInstance(data: LoginEntriesConfig, callback: CallbackStub<XDGUser>?): LoginFragment {
            val args = Bundle()
            args.putParcelable("LoginEntry", data)
            val fragment = LoginFragment()
            fragment.arguments = args
            fragment.setCallback(callback)
            return fragment
        }
    }
}
