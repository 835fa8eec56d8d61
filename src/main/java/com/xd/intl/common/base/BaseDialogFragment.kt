/*
 * Base for full-screen dialog fragments styled after their host activity. onCreate fills
 * isStatusBarsHide and isNavigationBarsHide from the host decor view. onStart then sizes the
 * dialog window and runs setupWindowStyle once, which copies the host cutout mode and acts on
 * those flags. Views and strings use a context wrapped by Res.wrapInLocalizedContext, and show
 * commits with state loss.
 */
package com.xd.intl.common.base

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.DialogFragment
import android.app.FragmentManager
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.J_2
import androidx.annotation.f0_2
import androidx.core.view.K0_2
import androidx.core.view.l1_2
import androidx.core.view.w0_2

import com.epicgames.ue4.j_2
import com.xd.intl.common.utils.ActivityUtils
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.XDEdgeToEdgeUtil
import com.xd.intl.common.utils.XDLogger

abstract class BaseDialogFragment : DialogFragment() {
    /**
     * Filled in onCreate and read by setupWindowStyle; stays false when there is no activity or
     * the lookup returns null.
     */
    private var isStatusBarsHide = false
    private var isNavigationBarsHide = false
    /**
     * Lets setupWindowStyle take effect only once per instance, although onStart calls it on every
     * start.
     */
    private var isSetupWindowStyle = false
    private var mLocalizedResources: Resources? = null

    @J_2
    abstract fun getLayoutResId(): Int
    abstract fun initView(view: View)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before the dialog is built, so onCreateDialog receives this theme through the
        // theme property.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Material_Dialog_Alert)

        activity?.window?.decorView?.let { decorView ->
            w0_2.r0(decorView)?.let {
                isStatusBarsHide = it.C(l1_2.m_2.h()).not()
            }
            w0_2.r0(decorView)?.let {
                isNavigationBarsHide = it.C(l1_2.m_2.g()).not()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The cloned inflater is bound to the wrapped context, so the layout's resources resolve
        // through it; attachToRoot is false because the fragment attaches the returned view
        // itself.
        return inflater.cloneInContext(Res.wrapInLocalizedContext(inflater.context))
            .inflate(getLayoutResId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    override fun onResume() {
        super.onResume()
        adapterBlackScreenOnUnity()
    }

    override fun onStart() {
        // Size and style are put on the window before super.onStart shows the dialog; the decor
        // padding is cleared afterwards.
        setupDialogSize()
        super.onStart()
        adapterPhoneCompatibility()
    }

    /**
     * 清除Dialog窗口decorView的内边距
     */
    private fun adapterPhoneCompatibility() {
        dialog?.window?.decorView?.setPadding(0, 0, 0, 0)
    }

    /**
     * The defaults fill the screen, and subclasses override this to pass other sizes; nothing
     * happens once ActivityUtils reports the host as not alive.
     */
    protected open fun setupDialogSize(width: Int = ViewGroup.LayoutParams.MATCH_PARENT, height: Int = ViewGroup.LayoutParams.MATCH_PARENT) {
        if (ActivityUtils.isActivityNotAlive(activity)) return
        dialog?.window?.apply {
            // 设置dialog弹框尺寸
            setupWindowStyle()
            attributes = attributes?.apply {
                this.width = width
                this.height = height
            }
            // 设置dialog背景透明显示背景
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        // Outside touches never cancel the dialog; back presses go through onDialogBackPressed
        // instead.
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun show(p0: FragmentManager, p1: String?) {
        // Routed through internalShowAllowingStateLoss, so showing after the host has saved its
        // state commits instead of failing the state check.
        internalShowAllowingStateLoss(p0, p1)
    }

    /**
     * 适配Unity横竖屏通过画面黑屏问题
     */
    private fun adapterBlackScreenOnUnity() {
        val activity = activity ?: return
        if (ActivityUtils.isActivityAlive(activity)) {
            // Each resume reports window focus to the host activity while it is alive.
            activity.onWindowFocusChanged(true)
        }
    }

    /**
     * 设置Dialog匹配当前状态style
     */
    private fun setupWindowStyle() {
        if (isSetupWindowStyle) return
        dialog?.window?.apply {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Falls back to 0 when the host activity or its attributes are missing.
                attributes = attributes?.also {
                    // 沿用宿主Activity的异形屏显示模式
                    j_2.a(it, activity?.window?.attributes?.layoutInDisplayCutoutMode ?: 0)
                }
            }
            K0_2.a(this, decorView)?.apply {
                // Each d call depends on its flag from onCreate; j(2) runs either way.
                if (isStatusBarsHide) {
                    d(l1_2.m_2.h())
                }
                if (isNavigationBarsHide) {
                    d(l1_2.m_2.g())
                }
                j(2)
            }
            XDEdgeToEdgeUtil.enableEdgeToEdge(this)
        }
        // Set even when the dialog or window is null, so a later start does not retry.
        isSetupWindowStyle = true
    }

    protected open fun onDialogBackPressed() {
        dismissAllowingStateLoss()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        try {
            super.onActivityCreated(savedInstanceState)
        } catch (ex: Exception) {
            // Exceptions from the base call are logged as warnings and not rethrown.
            XDLogger.w("onActivityCreated error: ${ex.message}")
        }
    }

    fun getLocalizedString(@f0_2 resId: Int): String {
        return getLocalizedResources().getString(resId)
    }

    private fun getLocalizedResources(): Resources {
        return getResourcesInternal()
    }

    private fun getResourcesInternal(): Resources {
        // The first call wraps the activity context and caches its resources; later calls return
        // the cache without reading activity.
        return mLocalizedResources ?: run {
            val c = Res.wrapInLocalizedContext(activity)
            c.resources.apply {
                mLocalizedResources = this
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(activity, theme) {
            override fun onBackPressed() {
                onDialogBackPressed()
            }
        }
    }

    @SuppressLint("PrivateApi")
    private fun internalShowAllowingStateLoss(fragmentManager: FragmentManager?, tag: String?) {
        try {
            // Reflection sets the private flags that the framework show sets, so dismissal treats
            // the dialog as shown; if a field is missing, the stack trace is printed and the
            // commit still runs.
            val dismissedField = DialogFragment::class.java.getDeclaredField("mDismissed")
            dismissedField.isAccessible = true
            dismissedField.set(this, false)
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

        try {
            val dismissedField = DialogFragment::class.java.getDeclaredField("mShownByMe")
            dismissedField.isAccessible = true
            dismissedField.set(this, true)
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

        // A null fragmentManager adds nothing, and the dialog stays unshown.
        val ft = fragmentManager?.beginTransaction()
        ft?.add(this, tag)
        ft?.commitAllowingStateLoss()
    }
}
