/*
 * Wraps a subclass content layout in a root FrameLayout and pads that container by the system bar
 * and display cutout insets. This keeps content clear of notches while BaseActivity keeps the
 * window full-screen.
 */
package com.xd.sdk.core.ui

import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.xd.sdk.common.R

/**
 * 适配安全区域的容器类(实现沉浸状态由BaseActivity提供)
 * 用于处理异形屏（刘海屏、水滴屏、挖孔屏等）的安全区域适配
 */
abstract class SafeNotchScreenBaseActivity : BaseActivity() {

    // 子类可以直接访问的根容器
    protected var flRootContainer: FrameLayout? = null

    /**
     * 子类提供具体的内容布局
     * @return 具体内容的布局资源ID
     */
    abstract val contentLayoutResId: Int

    override fun getLayoutResId(): Int = R.layout.activity_safe_notch_screen_base

    override fun initView() {
        flRootContainer = findViewById(R.id.fl_root_container)

        // 加载并添加子类提供的具体内容视图
        val contentView: View = layoutInflater.inflate(
            contentLayoutResId,
            flRootContainer,
            false
        )

        // 调用子类初始化方法
        initView(contentView)

        flRootContainer?.addView(contentView)
        // 应用安全区域内边距（处理异形屏）
        flRootContainer?.let { container ->
            ViewCompat.setOnApplyWindowInsetsListener(container) { v, inset ->
                val insetTypes = WindowInsetsCompat.Type.systemBars() or
                        WindowInsetsCompat.Type.displayCutout()
                // The combined types give the larger inset per side. For example, a 90 px status
                // bar over an 80 px top cutout yields 90 px top padding.
                val bars = inset.getInsets(insetTypes)
                v.setPadding(bars.left, bars.top, bars.right, bars.bottom)
                inset
            }

        }
    }

    /**
     * 初始化具体的内容视图
     * 子类实现此方法来设置自己的界面逻辑
     */
    abstract fun initView(contentView: View)
}
