/*
 * A plain text view that scrolls its own content and, while touched, keeps its parent from taking
 * the gesture as long as the text can still scroll up or down.
 */
package com.xd.sdk.common.widget

import android.annotation.SuppressLint
import android.content.Context
import android.text.method.ScrollingMovementMethod
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.TextView

/**
 * 可滚动的纯文本
 */
@SuppressLint("AppCompatCustomView")
internal class ScrollingTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TextView(context, attrs) {

    init {
        movementMethod = ScrollingMovementMethod.getInstance()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Text that fits without scrolling lets the parent intercept as usual.
        parent.requestDisallowInterceptTouchEvent(canScrollVertically(1) || canScrollVertically(-1))
        return super.onTouchEvent(event)
    }
}
