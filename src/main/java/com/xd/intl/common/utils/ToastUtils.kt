/*
 * Shows styled toasts from a string resource or a char sequence, optionally formatted with
 * arguments. Each public entry point formats its text, logs any formatting error instead of
 * throwing, and then hands off to show. show drops null or empty text and posts the rest to the
 * main thread. On that thread a new Toast replaces the shared _mToast, gets a centered white
 * TextView as its view, and is shown. On API 25 only, the toast view's context is swapped by
 * reflection for a wrapper whose window manager logs instead of throwing when adding the window
 * fails.
 */
package com.xd.intl.common.utils

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Display
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import com.xd.intl.common.R

object ToastUtils {
    /**
     * Main-thread handler, so callers on any thread can show toasts; show writes and reads _mToast
     * only inside blocks posted here.
     */
    private val HANDLER = Handler(Looper.getMainLooper())

    /**
     * Most recently created toast. Each show replaces it, and setupToastStyle and showToast act on
     * whatever it holds at that moment.
     */
    private var _mToast:  Toast? = null

    @JvmStatic
    fun showLong(context: Context, resId: Int, vararg args: Any) {
        try {
            // Even with no arguments the resource text goes through String.format, so a resource
            // holding 50%% shows as 50%, and a lone stray % throws and is only logged.
            val text = if (args.isEmpty()) {
                String.format(context.resources.getText(resId).toString(), *arrayOf<Any?>())
            } else {
                String.format(context.resources.getText(resId).toString(), *args)
            }
            show(context, text, Toast.LENGTH_LONG)
        } catch (e: Exception) {
            XDLogger.w("ToastUtils: showLong error: $e")
        }
    }

    @JvmStatic
    fun showShort(context: Context, resId: Int, vararg args: Any) {
        try {
            val text = if (args.isEmpty()) {
                String.format(context.resources.getText(resId).toString(), *arrayOf<Any?>())
            } else {
                String.format(context.resources.getText(resId).toString(), *args)
            }
            show(context, text, Toast.LENGTH_SHORT)
        } catch (e: Exception) {
            XDLogger.w("ToastUtils: showShort error: $e")
        }
    }

    @JvmStatic
    fun showLong(context: Context, text: CharSequence?, vararg args: Any?) {
        try {
            // Without arguments the text is shown as given and keeps any spans. With arguments it
            // is flattened by toString before formatting, so spans are lost and a null text
            // formats as the string null.
            val result: CharSequence? = if (args.isEmpty()) {
                text
            } else {
                String.format(text.toString(), *args)
            }
            show(context, result, Toast.LENGTH_LONG)
        } catch (e: Exception) {
            XDLogger.w("ToastUtils: showLong error: $e")
        }
    }

    @JvmStatic
    fun showShort(context: Context, text: CharSequence?, vararg args: Any?) {
        try {
            val result: CharSequence? = if (args.isEmpty()) {
                text
            } else {
                String.format(text.toString(), *args)
            }
            show(context, result, Toast.LENGTH_SHORT)
        } catch (e: Exception) {
            XDLogger.w("ToastUtils: showShort error: $e")
        }
    }

    private fun cancel() {
        _mToast?.cancel()
    }

    /**
     * Padding sizes are computed once, on first styling, from the system display density via
     * UIUtils.dp2px.
     */
    private val paddingHorizontalValue by lazy { UIUtils.dp2px(20f) }
    private val paddingVerticalValue by lazy { UIUtils.dp2px(8f) }
    /**
     * Replaces the default toast view with a custom TextView. It must run after _mToast is
     * assigned, since it does nothing while _mToast is null.
     */
    private fun setupToastStyle(context: Context, text: CharSequence) {
        _mToast?.apply {
            val textView = TextView(context)
            textView.text = text
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            textView.setTextColor(Color.WHITE)
            textView.setBackgroundResource(R.drawable.tds_toast)
            textView.setPaddingRelative(paddingHorizontalValue, paddingVerticalValue, paddingHorizontalValue, paddingVerticalValue)
            textView.maxWidth = UIUtils.dp2px(320f)
            textView.gravity = Gravity.CENTER
            view = textView
            // Centers the toast on screen with no offset, overriding its default position.
            setGravity(Gravity.CENTER, 0, 0)
        }
    }

    private fun show(context: Context, text: CharSequence?, duration: Int) {
        // Null or empty text shows nothing and leaves the current toast untouched.
        if (text.isNullOrEmpty()) {
            return
        }
        // Create, style and show run in this order on the main thread, because setupToastStyle and
        // showToast both read the _mToast assigned first.
        HANDLER.post {
            _mToast = Toast.makeText(context, text, duration)
            setupToastStyle(context, text)
            showToast(context)
        }
    }

    private fun showToast(context: Context) {
        if (_mToast != null) {
            // Only API level 25 gets the context swap; on every other level the toast is shown
            // directly.
            if (Build.VERSION.SDK_INT == 25) {
                try {
                    // Reflection sets the toast view's mContext to the wrapper, so the view's
                    // window manager lookup goes through WindowManagerWrapper. If the field is
                    // missing or inaccessible, the error is logged and the toast is still shown.
                    val declaredField = View::class.java.getDeclaredField("mContext")
                    declaredField.isAccessible = true
                    declaredField[_mToast!!.view] = ApplicationContextWrapper4Api25(context)
                } catch (th: Throwable) {
                    XDLogger.w("ToastUtils: [showToast] $th")
                }
            }
            _mToast!!.show()
        }
    }

    /**
     * Works around a BadTokenException on Api 25:
     *
     * Unable to add window -- token is not valid;
     * is your activity running?
     */
    class ApplicationContextWrapper4Api25(private val context: Context) : ContextWrapper(context) {
        override fun getApplicationContext(): Context {
            return context.applicationContext
        }

        /**
         * Only the window service is wrapped; every other service name falls through to the normal
         * lookup.
         */
        override fun getSystemService(name: String): Any {
            return if (Context.WINDOW_SERVICE == name) {
                WindowManagerWrapper(
                    baseContext.getSystemService(name) as WindowManager
                )
            } else super.getSystemService(name)
        }

        private inner class WindowManagerWrapper(private val mBase: WindowManager) :
            WindowManager {

            /**
             * Failures while adding the toast window are logged and swallowed, so the toast
             * quietly does not appear instead of throwing to the caller.
             */
            override fun addView(view: View?, params: ViewGroup.LayoutParams?) {
                try {
                    mBase.addView(view, params)
                } catch (badTokenException: WindowManager.BadTokenException) {
                    XDLogger.e("WindowManagerWrapper: " + badTokenException.message)
                } catch (th: Throwable) {
                    XDLogger.e("WindowManagerWrapper: [addView] " + th.message)
                }
            }

            @Deprecated("Deprecated in Java")
            override fun getDefaultDisplay(): Display {
                return mBase.defaultDisplay
            }

            /**
             * The remaining operations delegate unchanged, so their exceptions still propagate.
             */
            override fun removeView(view: View?) {
                mBase.removeView(view)
            }

            override fun removeViewImmediate(view: View?) {
                mBase.removeViewImmediate(view)
            }

            override fun updateViewLayout(view: View?, params: ViewGroup.LayoutParams?) {
                mBase.updateViewLayout(view, params)
            }
        }
    }
}
