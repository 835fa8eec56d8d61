/*
 * Converts between dp, sp and pixels and reads screen size and color resources for other UI code.
 * Each conversion scales by the display density (dp) or the scaled density (sp), adds 0.5 and
 * truncates, so positive values round to the nearest pixel. The overloads without a Context use
 * Resources.getSystem() metrics, while the Context overloads use that context's resources.
 * generateForegroundColorSpanned colors the first match of a substring in a piece of text.
 */
package com.xd.sdk.core.utils

import android.content.Context
import android.content.res.Resources
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.DisplayMetrics
import android.view.WindowManager
import androidx.annotation.ColorRes
import androidx.core.content.res.ResourcesCompat

/**
 * UI 单位转换
 */
object UIUtils {

    // 函数来获取屏幕高度
    fun getScreenHeight(context: Context = LifeUtil.getApp()): Int {
        // Goes through the application context's window manager and fills a fresh DisplayMetrics
        // from the default display.
        val windowManager =
            context.applicationContext.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        val displayMetrics: DisplayMetrics = if (windowManager != null) {
            val defaultDisplay = windowManager.defaultDisplay
            DisplayMetrics().also { metrics ->
                defaultDisplay.getMetrics(metrics)
            }
        } else {
            // Falls back to resource metrics only when the window service isn't a WindowManager.
            context.applicationContext.resources.displayMetrics
        }
        return displayMetrics.heightPixels
    }

    // 函数来获取屏幕宽度
    fun getScreenWidth(context: Context = LifeUtil.getApp()): Int {
        val windowManager =
            context.applicationContext.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        val displayMetrics: DisplayMetrics = if (windowManager != null) {
            val defaultDisplay = windowManager.defaultDisplay
            DisplayMetrics().also { metrics ->
                defaultDisplay.getMetrics(metrics)
            }
        } else {
            context.applicationContext.resources.displayMetrics
        }
        return displayMetrics.widthPixels
    }

    /**
     * Example: 10dp at density 2.75 gives 27.5 + 0.5 = 28.0, truncated to 28px.
     */
    fun dp2px(dpValue: Float): Int {
        val scale: Float = Resources.getSystem().displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * 生成一个由前景色着色的 `CharSequence`。
     *
     * @param content 原始内容
     * @param subColor 需要着色的子字符串
     * @param colorResId 需要着色的颜色资源
     */
    fun generateForegroundColorSpanned(
        content: CharSequence?,
        subColor: String?,
        @ColorRes colorResId: Int
    ): Spanned {
        // A non-empty content with an empty or null subColor still yields an empty result, not the
        // original text.
        if (content.isNullOrEmpty() || subColor.isNullOrEmpty()) return SpannableString("")
        val spannableString = SpannableString(content)
        if (spannableString.contains(subColor)) {
            // Only the first occurrence is colored; for content "Read terms" and subColor "terms",
            // the span covers indices 5 to 10.
            val startIndex = spannableString.indexOf(subColor)
            val endIndex = startIndex + subColor.length
            if (startIndex in 0..<endIndex) {
                // If the color resource can't be resolved, the exception is swallowed and the text
                // comes back without a span.
                try {
                    val span = ForegroundColorSpan(
                        ResourcesCompat.getColor(
                            LifeUtil.getApp().resources,
                            colorResId,
                            null
                        )
                    )
                    spannableString.setSpan(
                        span,
                        startIndex,
                        endIndex,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                } catch (e: Exception) {
                }
            }
        }
        return spannableString
    }

    /**
     * 根据可用像素数类型将像素值转换为 DP 值
     *
     * @param pxValue 像素值。
     * @return 相应的 DP 值。
     */
    fun px2dp(pxValue: Float): Int {
        val scale: Float = Resources.getSystem().displayMetrics.density
        return (pxValue / scale + 0.5f).toInt()
    }

    /**
     * 根据可用像素数类型将像素值转换为 SP 值
     *
     * @param pxValue 像素值
     * @return 对应的 SP 值
     */
    fun px2sp(pxValue: Float): Int {
        // scaledDensity includes the user's font-size setting, so sp results change with that
        // setting, while the dp results do not.
        val scaledDensity: Float = Resources.getSystem().displayMetrics.scaledDensity
        return (pxValue / scaledDensity + 0.5f).toInt()
    }

    /**
     * 根据可用像素数类型将 SP 值转换为像素值
     *
     * @param spValue 缩放的像素值
     * @return 对应的像素值
     */
    fun sp2px(spValue: Float): Int {
        val scaledDensity: Float = Resources.getSystem().displayMetrics.scaledDensity
        return (spValue * scaledDensity + 0.5f).toInt()
    }


    /**
     * Same rounding as the density-only overloads, but uses the given context's display metrics.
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
        val fontScale: Float = context.resources.displayMetrics.scaledDensity
        return (pxValue / fontScale + 0.5f).toInt()
    }


    fun sp2px(context: Context, spValue: Float): Int {
        val fontScale: Float = context.resources.displayMetrics.scaledDensity
        return (spValue * fontScale + 0.5f).toInt()
    }

}
