/*
 * Converts between dp, sp and pixels, colors a matched substring, and reads the screen size. The
 * conversions without a Context use the system display metrics, while the Context overloads use
 * that context's resources. The span color and the default context for screen size come from
 * LifeUtil.getApp().
 */
package com.xd.intl.common.utils

import android.content.Context
import android.content.res.Resources
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.DisplayMetrics
import android.view.WindowManager

import androidx.core.content.res.ResourcesCompat

object UIUtils {
    fun dp2px(dpValue: Float): Int {
        val scale: Float =  Resources.getSystem().displayMetrics.density
        // Rounds by adding 0.5 and then truncating: 15 dp at density 1.5 gives 22.5 + 0.5 = 23 px.
        return (dpValue * scale + 0.5f).toInt()
    }

    fun px2dp(pxValue: Float): Int {
        val scale: Float =  Resources.getSystem().displayMetrics.density
        return (pxValue / scale + 0.5f).toInt()
    }

    fun px2sp(pxValue: Float): Int {
        // scaledDensity includes the user's font scale, so sp results differ from dp results when
        // the font size setting is changed.
        val scaledDensity =  Resources.getSystem().displayMetrics.scaledDensity
        return (pxValue / scaledDensity + 0.5f).toInt()
    }

    fun sp2px(spValue: Float): Int {
        val scaledDensity =  Resources.getSystem().displayMetrics.scaledDensity
        return (spValue * scaledDensity + 0.5f).toInt()
    }

    /**
     * Same math as the overloads above, but it uses this context's density, which can differ from
     * the system metrics if the context's configuration is overridden.
     */
    fun dp2px(context: Context, dpValue: Float): Int {
        val scale: Float = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    fun px2dp(context: Context, pxValue: Float): Int {
        val scale: Float = context.resources.displayMetrics.density
        return (pxValue / scale + 0.5f).toInt()
    }

    fun px2sp(context: Context, pxValue: Float): Int {
        val scaledDensity = context.resources.displayMetrics.scaledDensity
        return (pxValue / scaledDensity + 0.5f).toInt()
    }

    fun sp2px(context: Context, spValue: Float): Int {
        val scaledDensity = context.resources.displayMetrics.scaledDensity
        return (spValue * scaledDensity + 0.5f).toInt()
    }

    fun generateForegroundColorSpanned(
        content: CharSequence?,
        matchText: String?,
        colorResId: Int
    ): Spanned {
        // If either input is null or empty, the result is an empty span rather than the original
        // content.
        if (content.isNullOrEmpty() || matchText.isNullOrEmpty()) {
            return SpannableString("")
        }
        val spannable: Spannable = SpannableString(content)
        // Only the first occurrence is colored; with no match the content comes back uncolored.
        // For content Read the terms and match terms, startIndex is 9 and endIndex is 14.
        if (content.contains(matchText)) {
            try {
                val startIndex: Int = content.indexOf(matchText)
                val endIndex: Int = startIndex + matchText.length
                if (startIndex >= 0 && startIndex < endIndex) {
                    // The color is resolved from the app's resources, not from the content's
                    // source. A missing color resource throws, the exception is swallowed, and the
                    // content comes back uncolored.
                    val span: ForegroundColorSpan = ForegroundColorSpan(
                        ResourcesCompat.getColor(
                            LifeUtil.getApp().resources,
                            colorResId,
                            null
                        )
                    )
                    spannable.setSpan(span, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            } catch (_: Exception) {
            }
        }
        return spannable
    }

    fun getScreenHeight(context: Context = LifeUtil.getApp()): Int {
        // If the service is null or not a WindowManager, the safe cast gives null and the code
        // falls back to the application resources' metrics.
        val manager = context.applicationContext.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        val metrics = if (manager != null) {
            val display = DisplayMetrics()
            // getMetrics fills the fresh DisplayMetrics in place from the default display.
            manager.defaultDisplay.getMetrics(display)
            display
        } else {
            context.applicationContext.resources.displayMetrics
        }
        return metrics.heightPixels
    }

    /**
     * Mirrors getScreenHeight, including its fallback, but returns widthPixels.
     */
    fun getScreenWidth(context: Context = LifeUtil.getApp()): Int {
        val manager = context.applicationContext.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        val metrics = if (manager != null) {
            val display = DisplayMetrics()
            manager.defaultDisplay.getMetrics(display)
            display
        } else {
            context.applicationContext.resources.displayMetrics
        }
        return metrics.widthPixels
    }
}
