/*
 * Shows a sign-in dialog that lays out the login entries, passes each tap to a sign-in presenter,
 * and sends the result to the caller's callback. newInstance stores the entry config in the
 * arguments and sets the callback. onViewCreated attaches this view to the presenter and hands it
 * the config to filter. showSignIn then builds the buttons. Closing or pressing back reports a
 * cancel error with code 4099, and onDestroy detaches the view from the presenter.
 */
package com.xd.intl.account.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.tds.common.widgets.image.TdsImage
import com.xd.intl.account.R
import com.xd.intl.account.base.AccountContract
import com.xd.intl.account.entity.LoginEntriesConfig
import com.xd.intl.account.impl.AccountSignInPresenterImpl
import com.xd.intl.account.utils.LoginEntriesHelper
import com.xd.intl.common.base.BaseDialogFragment
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.bean.XDGUser
import com.xd.intl.common.callback.CallbackStub
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.utils.ActivityUtils
import com.xd.intl.common.utils.CheckClickHelper
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.widget.TDSToastManager

class LoginFragment : BaseDialogFragment(), AccountContract.AccountSignInView {

    /**
     * The presenter is built on first use, in onViewCreated. Its callback always forwards the
     * result, but it dismisses the dialog only when a user arrived with no error, so after a
     * failure the dialog stays open for another try.
     */
    private val mSignInPresenter by lazy {
        AccountSignInPresenterImpl(
            activity,
            object : CallbackStub<XDGUser>() {
                override fun onCallback(xdgUser: XDGUser?, xdgError: XDGError?) {
                    mCallback?.onCallback(xdgUser, xdgError)
                    if (xdgUser != null && xdgError == null) {
                        dismissAllowingStateLoss()
                    }
                }
            }
        )
    }

    private var llSignInHorContainer: LinearLayout? = null
    private var llSignInVerContainer: LinearLayout? = null

    private var llLogoContainer: LinearLayout? = null

    /**
     * When the click helper returns true for a repeated tap that comes too fast, the tap is
     * dropped, so login does not start twice.
     */
    private fun createSignInHorizontalButton(loginEntryType: LoginEntryType) {
        llSignInHorContainer?.addView(
            LoginEntriesHelper.createLoginHorView(
                activity,
                loginEntryType
            ) { view ->
                if (CheckClickHelper.antiShakeClickWithTips()) {
                    return@createLoginHorView
                }
                mSignInPresenter.login(loginEntryType)
            })
    }

    /**
     * isLastIndex is passed through to the helper, which builds the vertical row differently for
     * the last vertical entry.
     */
    private fun createSignInVerticalButton(loginEntryType: LoginEntryType, isLastIndex: Boolean) {
        llSignInVerContainer?.addView(
            LoginEntriesHelper.createLoginVerView(
                activity,
                loginEntryType,
                isLastIndex
            ) { view ->
                if (CheckClickHelper.antiShakeClickWithTips()) {
                    return@createLoginVerView
                }
                mSignInPresenter.login(loginEntryType)
            })
    }


    override fun dismissSignIn() {
        dismissAllowingStateLoss()
    }

    override fun getLayoutResId(): Int {
        return R.layout.xd_acc_dialog_sign_in


    }

    override fun initView(view: View) {
        // The cancel error is sent before dismissing, so the caller gets a result even when the
        // user gives up.
        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            mCallback?.onCallback(
                null,
                XDGError(
                    4099,
                    Res.getStringValue(activity, "tds_authorization_cancel"),
                    "USER CANCELED"
                )
            )
            dismissAllowingStateLoss()
        }
        // These containers stay null until initView runs, which is why every later use goes
        // through safe calls.
        llSignInVerContainer = view.findViewById(R.id.ll_sign_in_ver_container)
        llSignInHorContainer = view.findViewById(R.id.ll_sign_in_hor_container)
        llLogoContainer = view.findViewById(R.id.ll_logo_container)

        showDistributionLogo()
    }

    override fun onDestroy() {
        super.onDestroy()
        mSignInPresenter.unAttachView()
    }


    /**
     * Back is treated like the close button: the same cancel error is reported before the default
     * back handling.
     */
    override fun onDialogBackPressed() {
        mCallback?.onCallback(
            null,
            XDGError(
                4099,
                Res.getStringValue(activity, "tds_authorization_cancel"),
                "USER CANCELED"
            )
        )
        super.onDialogBackPressed()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view is attached before the entries are filtered, so the presenter has a view to
        // report to.
        mSignInPresenter.attachView(this)

        arguments?.apply {
            val loginEntry = getParcelable<LoginEntriesConfig>("LoginEntry")
            loginEntry?.let {
                mSignInPresenter.filterLoginEntries(loginEntry)
            }
        }
    }


    /**
     * The width and height passed in are ignored; the dialog is always 335 by 288 dp.
     */
    override fun setupDialogSize(width: Int, height: Int) {
        super.setupDialogSize(Res.dip2px(activity, 335f), Res.dip2px(activity, 288f))
    }


    /**
     * Each logo URL gets its own 62 by 14 dp ImageView with 20 dp margins on both sides. A missing
     * config or an empty logo list adds nothing.
     */
    override fun showDistributionLogo() {
        XDConfigManager.getInstance().xdConfig?.apply {
            gameLogos?.takeIf {
                it.isNotEmpty()
            }?.forEach {
                llLogoContainer?.apply {
                    val iconView = ImageView(activity)
                    iconView.layoutParams = LinearLayout.LayoutParams(
                        Res.dip2px(activity, 62f),
                        Res.dip2px(activity, 14f)
                    ).apply {
                        marginStart = Res.dip2px(activity, 20f)
                        marginEnd = Res.dip2px(activity, 20f)
                    }
                    TdsImage.get(activity)
                        .load(it)
                        .into(iconView)
                    addView(iconView)
                }
            }
        }
    }

    /**
     * The first two entries become vertical buttons and the rest horizontal ones. With four
     * entries, indices 0 and 1 go vertical, with index 1 marked as last, and indices 2 and 3 go
     * horizontal. The horizontal row is shown only when there are more than two entries. A null or
     * empty list leaves the layout untouched.
     */
    override fun showSignIn(loginEntryList: MutableList<LoginEntryType>?) {
        loginEntryList?.takeIf {
            it.isNotEmpty()
        }?.apply {
            llSignInHorContainer?.visibility = if (this.size > 2) View.VISIBLE else View.GONE
            forEachIndexed { index, loginEntryType ->
                when (index) {
                    in 0..1 -> {
                        createSignInVerticalButton(loginEntryType, index == 1)
                    }
                    else -> {
                        createSignInHorizontalButton(loginEntryType)
                    }
                }
            }
        }

    }

    override fun showToast(toast: String?) {
        // The toast is skipped when the fragment has no activity or the activity is no longer
        // alive.
        activity?.takeIf { ActivityUtils.isActivityAlive(it) }?.apply {
            TDSToastManager.instance().showShortMessage(this, toast)
        }
    }


    /**
     * Set by newInstance before the dialog is shown; while it is null, results are dropped.
     */
    internal var mCallback: CallbackStub<XDGUser?>? = null


    companion object {
        const val TAG = "LoginFragment"


        /**
         * A private extension inside the companion, so only newInstance can set the callback.
         */
        private fun LoginFragment.setCallback(callback: CallbackStub<XDGUser?>?) {
            mCallback = callback
        }


        fun newInstance(
            config: LoginEntriesConfig,
            callback: CallbackStub<XDGUser?>?
        ): LoginFragment {
            return LoginFragment().apply {
                // The config goes into the arguments bundle under "LoginEntry", the key that
                // onViewCreated reads back.
                arguments = Bundle().apply {
                    putParcelable("LoginEntry", config)
                }
                setCallback(callback)
            }
        }
    }
}
