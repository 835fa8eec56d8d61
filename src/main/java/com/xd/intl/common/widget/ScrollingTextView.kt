/*
 * TextView that scrolls its own text on drag and keeps a scrolling parent from taking the gesture
 * while its content can still move.
 */
package com.xd.intl.common.widget

import android.annotation.SuppressLint
import android.content.Context
import android.text.method.ScrollingMovementMethod
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.TextView

/**
 * 滚动文本
 */
@SuppressLint("AppCompatCustomView")
class ScrollingTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextView(context, attrs) {
    init {
        movementMethod = ScrollingMovementMethod.getInstance()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Checked on each touch: when the text cannot scroll either way, interception stays
        // allowed and the parent scrolls instead.
        parent.requestDisallowInterceptTouchEvent(canScrollVertically(1) || canScrollVertically(-1))
        return super.onTouchEvent(event)
    }
}
