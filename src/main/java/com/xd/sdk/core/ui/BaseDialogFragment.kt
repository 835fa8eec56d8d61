/*
 * Serves as the base for full-screen SDK dialogs. It builds a dialog whose back key calls
 * onDialogBackPressed, inflates the subclass layout through a localized context, and sizes the
 * window with a transparent background. onCreate records whether the host activity's status and
 * navigation bars are hidden. The one-time setupWindowStyle then copies that state and the host's
 * cutout mode onto the dialog window. show adds the fragment with a state-loss-tolerant commit,
 * and getLocalizedString reads from cached localized resources.
 */
package com.xd.sdk.core.ui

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
import android.view.WindowManager
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.xd.sdk.common.utils.Res
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.ActivityUtils
import com.xd.sdk.core.utils.XDEdgeToEdgeUtil

abstract class BaseDialogFragment : DialogFragment() {

    // 缓存本地化的Resources，避免每次获取字符串时都重新创建
    private var mLocalizedResources: Resources? = null

    /**
     * Becomes true after the first setupWindowStyle run, so later onStart calls resize the window
     * without repeating the edge-to-edge and bar setup.
     */
    private var isSetupWindowStyle: Boolean = false
    /**
     * Set in onCreate from the host's root insets. It is true only when insets exist and report
     * the bar as not visible, so missing insets leave the bars shown.
     */
    private var isStatusBarsHide: Boolean = false
    private var isNavigationBarsHide: Boolean = false

    @SuppressLint("PrivateApi")
    private fun internalShowAllowingStateLoss(
        manager: FragmentManager?,
        tag: String?,
    ) {
        // Sets the same flags that DialogFragment.show sets before committing, so the fragment is
        // tracked as shown by itself. commitAllowingStateLoss then lets the add go through even
        // after the host has saved its state.
        try {
            // 先获取 mDismissed 字段
            val dismissed = DialogFragment::class.java.getDeclaredField("mDismissed")
            dismissed.isAccessible = true
            dismissed[this] = false
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        try {
            // 再获取 mShownByMe 字段
            val shown = DialogFragment::class.java.getDeclaredField("mShownByMe")
            shown.isAccessible = true
            shown[this] = true
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        val ft = manager?.beginTransaction()
        ft?.add(this, tag)
        ft?.commitAllowingStateLoss()
    }

    private fun getLocalizedResources(): Resources {
        return getResourcesInternal()
    }

    /**
     * 获取本地化的Resources对象，并缓存结果以避免重复创建
     *
     * @return 本地化的Resources对象
     */
    private fun getResourcesInternal(): Resources {
        var resources = mLocalizedResources
        // The localized Resources are built on the first call only and reused for every later
        // getLocalizedString.
        if (resources == null) {
            val localizedContext = Res.wrapInLocalizedContext(activity)
            resources = localizedContext.getResources()
            mLocalizedResources = resources
        }
        return resources
    }

    private fun setupWindowStyle() {
        if (isSetupWindowStyle) {
            return
        }
        // 确保在 dialog 存在时就设置窗口属性
        dialog?.let { dialog ->
            val window = dialog.window
            window?.let { win ->
                // 启用边到边全面屏
                XDEdgeToEdgeUtil.enableEdgeToEdge(win)

                // 与宿主 Activity 使用相同的异形屏显示模式（Android 9 及以上）
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    win.attributes = win.attributes?.apply {
                        // Copies the host activity's cutout mode, falling back to DEFAULT when the
                        // host window or its attributes are missing.
                        layoutInDisplayCutoutMode = activity?.window?.attributes?.layoutInDisplayCutoutMode
                            ?: WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT
                    }
                }

                // 与宿主 Activity 保持一致的系统栏显示状态
                WindowCompat.getInsetsController(win, win.decorView)?.apply {
                    if (isStatusBarsHide) {
                        hide(WindowInsetsCompat.Type.statusBars())
                    }
                    if(isNavigationBarsHide) {
                        hide(WindowInsetsCompat.Type.navigationBars())
                    }
                    systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                }
                // 开启硬件加速
                win.setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                )
            }
        }
        // The flag is set even when dialog or window is null. The only caller, setupDialogSize,
        // reaches here only after finding a window.
        isSetupWindowStyle = true
    }

    /**
     * 调用父类实现，并捕获其中抛出的异常
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        runCatching {
            super.onActivityCreated(savedInstanceState)
        }.onFailure { e ->
            XDLogger.w("onActivityCreated error: ${e.message}")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets no frame over the alert theme. onCreateDialog passes this theme to the Dialog it
        // builds.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Material_Dialog_Alert)
        val window = activity?.window
        window?.decorView?.let { decorView ->
            isStatusBarsHide = ViewCompat.getRootWindowInsets(decorView)
                ?.isVisible(WindowInsetsCompat.Type.statusBars()) == false
            isNavigationBarsHide = ViewCompat.getRootWindowInsets(decorView)
                ?.isVisible(WindowInsetsCompat.Type.navigationBars()) == false
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back presses go to onDialogBackPressed instead of the Dialog's own cancel handling. Its
        // default dismisses with state loss allowed.
        return object : Dialog(activity, theme) {
            override fun onBackPressed() {
                this@BaseDialogFragment.onDialogBackPressed()
            }
        }
    }

    /**
     * The inflater is cloned with a localized context, so resources in the inflated layout resolve
     * in that locale.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View =
        inflater
            .cloneInContext(Res.wrapInLocalizedContext(inflater.context))
            .inflate(getLayoutResId(), container, false)

    /**
     * 获取 Dialog 的布局资源 id
     */
    abstract fun getLayoutResId(): Int

    protected open fun onDialogBackPressed() {
        dismissAllowingStateLoss()
    }

    override fun onResume() {
        super.onResume()
        adapterBlackScreenOnUnity()
    }

    override fun onStart() {
        // Sizing runs before super.onStart, which shows the dialog. The decor view's padding is
        // cleared after the dialog is shown.
        this.setupDialogSize()
        super.onStart()
        adapterPhoneCompatibility()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    /**
     * 初始化界面
     */
    abstract fun initView(view: View)

    fun getLocalizedString(resId: Int): String {
        val resources = getLocalizedResources()
        return resources.getString(resId)
    }

    protected open fun setupDialogSize(
        width: Int = ViewGroup.LayoutParams.MATCH_PARENT,
        height: Int = ViewGroup.LayoutParams.MATCH_PARENT
    ) {
        // Stops early when the host activity is not alive, leaving size, background and
        // outside-touch behaviour unchanged.
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return
        }
        // 设置 Dialog 大小。先获取到 Dialog 所在的 Window，再通过其 attributes 设置宽/高，setBackgroundDrawable 设置背景为透明
        dialog?.window?.let { window ->
            setupWindowStyle()
            // Both defaults are MATCH_PARENT, so without arguments the dialog window spans full
            // width and height. The transparent background lets the layout's own shape show.
            window.attributes = window.attributes?.apply {
                this.width = width
                this.height = height
            }
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        // 禁止点击外部区域让 dialog 消失
        dialog?.setCanceledOnTouchOutside(false)
    }

    /**
     * 调用宿主 Activity 的 onWindowFocusChanged(true)，避免 Unity 界面黑屏
     */
    private fun adapterBlackScreenOnUnity() {
        activity?.takeIf { ActivityUtils.isActivityAlive(it) }?.onWindowFocusChanged(true)
    }

    /**
     * 屏幕适配兼容
     */
    private fun adapterPhoneCompatibility() {
        val win = dialog?.window
        win?.decorView?.setPadding(0, 0, 0, 0)
    }

    override fun show(
        manager: FragmentManager,
        tag: String?,
    ) {
        internalShowAllowingStateLoss(manager, tag)
    }
}
