/*
 * Activity base that places a subclass content layout inside fl_root_container of a fixed layout
 * and pads that container by the insets its listener receives. initView inflates the content with
 * the container as parent, but attaches it only after the subclass initView(contentView) has run.
 */
package com.xd.intl.common.base

import android.view.View
import android.widget.FrameLayout

import androidx.annotation.J_2
import androidx.core.view.l1_2
import androidx.core.view.w0_2

import com.xd.intl.common.R_2

abstract class SafeNotchScreenBaseActivity : BaseActivity() {

    protected var flRootContainer: FrameLayout? = null

    override fun getLayoutResId(): Int {
        return R_2.layout.activity_safe_notch_screen_base
    }

    @J_2
    abstract fun getContentLayoutResId(): Int

    abstract fun initView(contentView: View)

    override fun initView() {
        flRootContainer = findViewById(R_2.id.fl_root_container)
        val contentView = layoutInflater.inflate(getContentLayoutResId(), flRootContainer, false)
        initView(contentView)
        flRootContainer?.addView(contentView)
        flRootContainer?.let {
            w0_2.k2(it) { v, insets ->
                // 按系统栏与异形屏区域设置内边距
                val systemInsets = insets.f(l1_2.m_2.i() or l1_2.m_2.c())
                // Padding is reapplied on every insets dispatch, and the same insets are returned
                // so that child views still receive them.
                v.setPadding(
                    systemInsets.a,
                    systemInsets.b,
                    systemInsets.c,
                    systemInsets.d,
                )
                insets
            }
        }
    }
}
