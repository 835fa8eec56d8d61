/*
 * Serves as the base for full-screen SDK pages. The base context is wrapped in a localized
 * context, and the window is set edge-to-edge with system bars hidden and cutout areas usable.
 * onCreate applies the window style before super.onCreate, then sets the subclass layout and calls
 * initView, so initView can look up views by id.
 */
package com.xd.sdk.core.ui

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.xd.sdk.common.utils.Res
import com.xd.sdk.core.utils.XDEdgeToEdgeUtil

/**
 * SDK 页面基础类
 */
abstract class BaseActivity : Activity() {
    abstract fun getLayoutResId(): Int
    abstract fun initView()

    private fun setupWindowStyle() {
        window?.let { window ->
            // 启用边到边全面屏
            XDEdgeToEdgeUtil.enableEdgeToEdge(window)
            // 隐藏系统栏，滑动时临时显示
            val insetsController = WindowCompat.getInsetsController(window, window.decorView)
            insetsController?.apply {
                hide(WindowInsetsCompat.Type.systemBars())
                systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
            // 使用更高的显示区域模式支持异形屏，更好地实现沉浸式
            when {
                // API 35 and above use ALWAYS, so content extends into the cutout on every edge.
                // API 28 to 34 use SHORT_EDGES. Below API 28 the mode is left unchanged.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM -> {
                    window.attributes = window.attributes?.apply {
                        layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
                    }
                }

                Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> {
                    window.attributes = window.attributes?.apply {
                        layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    }
                }
            }
        }
    }

    override fun attachBaseContext(newBase: Context) {
        val contextWrapper = Res.wrapInLocalizedContext(newBase)
        super.attachBaseContext(contextWrapper)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The style is applied again after each configuration change that reaches this activity
        // without recreating it.
        setupWindowStyle()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setupWindowStyle()
        super.onCreate(savedInstanceState)
        setContentView(getLayoutResId())
        initView()
    }
}
