/*
 * Shows centered, custom-styled toasts from string resources or plain text, with optional format
 * arguments, always on the main thread. Each public entry point rejects a null context, formats
 * the text, and hands it to show, which posts the work to the main-thread handler. On the main
 * thread the toast is built, restyled by setupToastStyle and then displayed by showToast, in that
 * order, through the shared _mToast field. On API 25 the toast view's context is swapped for a
 * wrapper whose window manager logs failures from addView instead of throwing them. Formatting
 * errors are caught and logged, so callers never see an exception.
 */
package com.xd.sdk.core.utils

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.graphics.Region
import android.view.Display
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManager.BadTokenException
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import com.xd.sdk.core.ResourceIds
import com.xd.sdk.core.log.XDLogger

/**
 * Toast 工具类
 */
object ToastUtils {

    /**
     * 当前的 Toast
     */
    private var _mToast: Toast? = null

    // 确保 Toast 在主线程中执行
    private val HANDLER = Handler(Looper.getMainLooper())
    /**
     * Resolved on first use and then cached; with density 2.0, 20dp gives (20 * 2 + 0.5).toInt() =
     * 40px, and the 8dp vertical padding gives 16px.
     */
    private val paddingHorizontalValue: Int by lazy {
        UIUtils.dp2px(20f)
    }
    private val paddingVerticalValue: Int by lazy {
        UIUtils.dp2px(8f)
    }

    /**
     * 取消当前的 TDSToast
     */
    private fun cancel() {
        _mToast?.cancel()
    }

    /**
     * Does nothing unless _mToast was just assigned, so it must run after Toast.makeText in the
     * same posted block. It replaces the toast's default view with a white 14dp TextView on the
     * tds_toast background.
     */
    private fun setupToastStyle(context: Context, text: CharSequence) {
        _mToast?.apply {
            view = TextView(context).apply {
                this.text = text
                this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                setTextColor(Color.WHITE)
                setBackgroundResource(ResourceIds.drawable.tds_toast)
                val paddingHorizontal = paddingHorizontalValue
                val paddingVertical = paddingVerticalValue
                setPaddingRelative(
                    paddingHorizontal,
                    paddingVertical,
                    paddingHorizontal,
                    paddingVertical
                )
                // Long messages wrap instead of stretching across the screen; at density 2.0 this
                // caps the width at 640px.
                this.maxWidth = UIUtils.dp2px(320f)
                gravity = Gravity.CENTER
            }
            // Centers the toast itself on screen with no offset, separate from the text gravity
            // set inside the view.
            setGravity(Gravity.CENTER, 0, 0)
        }
    }

    /**
     * 在主线程中创建并显示 Toast，空文本不显示
     */
    private fun show(context: Context, text: CharSequence?, duration: Int) {
        // 创建并设置 Toast 参数
        if (text.isNullOrEmpty()) return
        // Toast creation and display are posted to the main looper, so these methods can be called
        // from any thread; null or empty text is dropped before anything is posted.
        HANDLER.post {
            // Each posted call overwrites _mToast with a new toast, so only the most recent one is
            // reachable through the field.
            _mToast = Toast.makeText(context, text, duration)
            setupToastStyle(context, text)
            showToast(context)
        }
    }

    /**
     * Long time to display Toast
     *
     * @param context context
     */
    @JvmOverloads
    @JvmStatic
    fun showLong(context: Context?, @StringRes strResId: Int, vararg args: Any) {
        // 添加对 context 是否为 null 的检查
        if (context == null) {
            XDLogger.w("ToastUtils: showLong context is null")
            return
        }
        try {
            if (args.isEmpty()) {
                // String.format still runs with no arguments: "%%" in the resource becomes "%",
                // and a bare specifier such as "%d" throws, which the catch below logs, and no
                // toast is shown.
                val str = String.format(context.resources.getText(strResId).toString())
                show(context, str, Toast.LENGTH_LONG)
            } else {
                val str =
                    String.format(context.resources.getText(strResId).toString(), *args)
                show(context, str, Toast.LENGTH_LONG)
            }
        } catch (e: Exception) {
            XDLogger.w("ToastUtils: showLong error: $e")
        }
    }

    /**
     * Short time to display Toast
     *
     * @param context context
     */
    @JvmOverloads
    @JvmStatic
    fun showShort(context: Context?, @StringRes strResId: Int, vararg args: Any) {
        // 添加对 context 是否为 null 的检查
        if (context == null) {
            XDLogger.w("ToastUtils: showShort context is null")
            return
        }
        try {
            if (args.isEmpty()) {
                val str = String.format(context.resources.getText(strResId).toString())
                show(context, str, Toast.LENGTH_SHORT)
            } else {
                val str =
                    String.format(context.resources.getText(strResId).toString(), *args)
                show(context, str, Toast.LENGTH_SHORT)
            }
        } catch (e: Exception) {
            XDLogger.w("ToastUtils: showShort error: $e")
        }
    }

    /**
     * 显示 TDSToast
     *
     * @param context
     */
    private fun showToast(context: Context) {
        val toast = _mToast ?: return
        // Runs only on API 25 and reaches the toast view's private mContext field by reflection;
        // if the field can't be reached, the error is logged and the toast is shown anyway.
        if (Build.VERSION.SDK_INT == 25) {
            try {
                val field = View::class.java.getDeclaredField("mContext")
                field.isAccessible = true
                // After this assignment, window service lookups made through the view's context
                // return the WindowManagerWrapper below.
                field[toast.view] = ApplicationContextWrapper4Api25(context)
            } catch (e: Throwable) {
                XDLogger.w("ToastUtils: [showToast] $e")
            }
        }
        toast.show()
    }

    /**
     * 处理 Android 7.1 (API 25) 上 Toast 的兼容性问题
     */
    class ApplicationContextWrapper4Api25(base: Context) : ContextWrapper(base) {

        override fun getApplicationContext(): Context {
            return baseContext.applicationContext
        }

        /**
         * Only "window" service is wrapped.
         */
        override fun getSystemService(name: String): Any? {
            // Only the "window" service is wrapped, and each lookup creates a new wrapper around
            // the real WindowManager; every other service comes from the base context.
            return if ("window" == name) {
                WindowManagerWrapper(baseContext.getSystemService(name) as WindowManager)
            } else {
                super.getSystemService(name)
            }
        }

        /**
         * Forwards each call to the real WindowManager; addView alone adds error handling.
         */
        private inner class WindowManagerWrapper(private val base: WindowManager) : WindowManager {
            override fun getDefaultDisplay(): Display {
                return base.defaultDisplay
            }

            override fun removeViewImmediate(view: View) {
                base.removeViewImmediate(view)
            }

            override fun addView(view: View, params: ViewGroup.LayoutParams) {
                // A BadTokenException, or any other Throwable from adding the toast window, is
                // logged here instead of reaching toast.show callers, so the toast is silently
                // skipped.
                try {
                    base.addView(view, params)
                } catch (e: BadTokenException) {
                    XDLogger.e("WindowManagerWrapper: ${e.message}")
                } catch (e: Throwable) {
                    XDLogger.e("WindowManagerWrapper: [addView] ${e.message}")
                }
            }

            override fun updateViewLayout(view: View, params: ViewGroup.LayoutParams) {
                base.updateViewLayout(view, params)
            }

            override fun removeView(view: View) {
                base.removeView(view)
            }

            override fun requestAppKeyboardShortcuts(receiver: WindowManager.KeyboardShortcutsReceiver?, deviceId: Int) {
                base.requestAppKeyboardShortcuts(receiver, deviceId)
            }

            override fun getCurrentImeTouchRegion(): Region = base.currentImeTouchRegion
        }
    }

    /**
     * Long time to display Toast
     *
     * @param context context
     */
    @JvmOverloads
    @JvmStatic
    fun showLong(context: Context?, txt: CharSequence?, vararg args: Any) {
        // 添加对 context 是否为 null 的检查
        if (context == null) {
            XDLogger.w("ToastUtils: showLong context is null")
            return
        }
        try {
            if (args.isEmpty()) {
                // Without arguments the text is passed through unchanged, so any '%' in it is kept
                // as typed, unlike the resource overloads.
                show(context, txt, Toast.LENGTH_LONG)
            } else {
                val str = String.format(txt.toString(), *args)
                show(context, str, Toast.LENGTH_LONG)
            }
        } catch (e: Exception) {
            XDLogger.w("ToastUtils: showLong error: $e")
        }
    }

    /**
     * Short time to display Toast
     *
     * @param context context
     */
    @JvmOverloads
    @JvmStatic
    fun showShort(context: Context?, str: CharSequence?, vararg args: Any) {
        // 添加对 context 是否为 null 的检查
        if (context == null) {
            XDLogger.w("ToastUtils: showShort context is null")
            return
        }
        try {
            if (args.isEmpty()) {
                show(context, str, Toast.LENGTH_SHORT)
            } else {
                val string = String.format(str.toString(), *args)
                show(context, string, Toast.LENGTH_SHORT)
            }
        } catch (e: Exception) {
            XDLogger.w("ToastUtils: showShort error: $e")
        }
    }

}
