/*
 * Base activity whose context is wrapped by Res.wrapInLocalizedContext and whose window style is
 * applied before the platform onCreate and again on each configuration change. onCreate then sets
 * the subclass layout and calls initView, so subclasses only supply the layout id and the view
 * setup.
 */
package com.xd.intl.common.base

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.WindowManager

import androidx.annotation.J_2
import androidx.core.view.K0_2
import androidx.core.view.l1_2

import com.epicgames.ue4.j_2
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.XDEdgeToEdgeUtil

abstract class BaseActivity : Activity() {

    @J_2
    abstract fun getLayoutResId(): Int

    abstract fun initView()

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(Res.wrapInLocalizedContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Styling runs first so the window is configured before the activity content exists;
        // initView comes after setContentView so it can find views.
        setupWindowStyle()

        super.onCreate(savedInstanceState)

        setContentView(getLayoutResId())
        initView()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setupWindowStyle()
    }

    private fun setupWindowStyle() {
        window?.apply {
            XDEdgeToEdgeUtil.enableEdgeToEdge(this)

            K0_2.a(this, decorView)?.apply {
                d(l1_2.m_2.i())
                // 可通过手势滑动调出状态栏和控制栏
                j(2)
            }
            // API 35 and later use ALWAYS, API 28 to 34 use SHORT_EDGES, and older releases keep
            // their default attributes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                attributes = attributes?.also {
                    // ALWAYS:内容始终延伸到异形屏区域
                    j_2.a(it, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS)
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                attributes = attributes?.also { layoutParams ->
                    // SHORT_EDGES:允许内容延伸到异形屏区域
                    j_2.a(layoutParams, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES)
                }
            }
        }
    }
}
