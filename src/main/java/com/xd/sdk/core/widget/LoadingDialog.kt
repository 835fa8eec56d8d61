/*
 * A small square loading dialog fragment that spins an image while it is shown, does not dim the
 * screen behind it, and ignores back presses unless it was built as cancellable. The Activity
 * extension at the bottom forwards to LoadingManager, which only ever creates the dialog through
 * newInstance() with its default of not cancellable.
 */
package com.xd.sdk.core.widget

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import com.xd.sdk.common.R
import com.xd.sdk.core.ui.BaseDialogFragment
import com.xd.sdk.core.utils.UIUtils

/**
 * 加载对话框
 */
class LoadingDialog : BaseDialogFragment() {

    companion object {
        /**
         * 创建 LoadingDialog 实例
         * @param isCancellable 加载时是否可取消（默认为不可取消）
         */
        fun newInstance(isCancellable: Boolean = false): LoadingDialog {
            // The flag is set as a plain field rather than as a fragment argument, so a fragment
            // that the system recreates falls back to false.
            return LoadingDialog().apply {
                this.isCancellable = isCancellable
            }
        }
    }

    /**
     * 加载时是否可取消
     */
    private var isCancellable: Boolean = false

    override fun getLayoutResId(): Int = R.layout.xd_dialog_loading

    /**
     * 加载动画
     */
    private val loadingAnimation by lazy {
        // The animation is lazy, so the activity is first read when initView needs it, and
        // onDestroyView cancels this same instance.
        AnimationUtils.loadAnimation(activity, R.anim.xd_anim_loading).apply {
            interpolator = LinearInterpolator()
        }
    }

    override fun initView(view: View) {
        // 启动加载动画
        val ivLoading: ImageView? = view.findViewById(R.id.iv_loading)
        // The view lookup is nullable, so a layout without iv_loading shows the dialog with no
        // animation instead of crashing.
        ivLoading?.startAnimation(loadingAnimation)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // 去除对话框背景变暗效果
            window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // 停止动画
        loadingAnimation.cancel()
    }

    /**
     * When the dialog is not cancellable, the back press is swallowed and the dialog stays open
     * until LoadingManager dismisses it.
     */
    override fun onDialogBackPressed() {
        // 只有可取消时才允许关闭
        if (isCancellable) {
            super.onDialogBackPressed()
        }
    }

    /**
     * The requested width and height are ignored; the window is always a 60dp square.
     */
    override fun setupDialogSize(width: Int, height: Int) {
        // 设置宽度等于高度，适当设置宽高大小
        val size = UIUtils.dp2px(60f)
        super.setupDialogSize(size, size)
    }
}

/**
 * Activity 的扩展函数，方便 Activity 直接调用
 */
fun Activity?.showLoading() {
    // A null activity is passed straight through, and the manager then returns without showing
    // anything.
    LoadingManager.showLoading(this)
}
