/*
 * Shows a web page in a screen with a title bar, back and close buttons and an error view that
 * retries when tapped. Callers start it through launchActivity, which passes the URL and an
 * optional title as intent extras. initView binds the views, rounds the web view's corners,
 * registers an inset handler and loads the URL. Both the back button and, on API 33 and up, the
 * system back dispatcher go through onBackEvent. onDestroy destroys the web view and unregisters
 * the back callback.
 */
package com.xd.intl.common.ui

import android.content.Context
import android.content.Intent
import android.graphics.Outline
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import androidx.core.view.l1_2
import androidx.core.view.w0_2
import com.xd.intl.common.R
import com.xd.intl.common.base.BaseActivity
import com.xd.intl.common.base.gone
import com.xd.intl.common.utils.UIUtils
import com.xd.intl.common.widget.TDSWebView

open class XDWebViewActivity : BaseActivity() {

    /**
     * Starts as -1 on every side so adapterNotchScreen can tell that the original padding has not
     * been captured yet; contentOriginPaddingRect works the same way.
     */
    private val titleBarOriginPaddingRect: Rect by lazy {
        Rect(-1, -1, -1, -1)
    }

    private val contentOriginPaddingRect: Rect by lazy {
        Rect(-1, -1, -1, -1)
    }

    private var onBackInvokedCallback: OnBackInvokedCallback? = null

    protected var tvTitle: TextView? = null
    protected var ivBack: ImageView? = null
    protected var ivClose: ImageView? = null
    protected var llTitleBar: LinearLayout? = null
    protected var webView: TDSWebView? = null
    protected var flContentContainer: FrameLayout? = null
    protected var llErrorView: LinearLayout? = null

    companion object {

        const val TAG = "XDWebViewActivity"
        const val EXTRA_URL = "url"
        const val EXTRA_TITLE = "title"

        fun launchActivity(context: Context, url: String, title: String? = null) {
            context.startActivity(
                Intent(context, XDWebViewActivity::class.java).apply {
                    putExtra(EXTRA_URL, url)
                    // The title extra is set only when one is given; otherwise initView leaves the
                    // title text from the layout.
                    title?.let {
                        putExtra(EXTRA_TITLE, title)
                    }
                }
            )
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_web_view
    }

    override fun initView() {
        // On API 33 and up, system back gestures go to onBackEvent through this callback, so they
        // walk the web history just like the back button.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            onBackInvokedCallback = OnBackInvokedCallback {
                onBackEvent()
            }.also {
                onBackInvokedDispatcher.registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT, it
                )
            }
        }
        llTitleBar = findViewById(R.id.title_bar)
        ivBack = findViewById<ImageView?>(R.id.iv_back)?.apply {
            setOnClickListener {
                onBackEvent()
            }
        }
        tvTitle = findViewById(R.id.tv_title)
        // Close finishes the screen at once and skips the web history that onBackEvent would walk.
        ivClose = findViewById<ImageView?>(R.id.iv_close)?.apply {
            setOnClickListener {
                finish()
            }
        }
        flContentContainer = findViewById(R.id.fl_content_container)
        webView = findViewById<TDSWebView?>(R.id.web_container)
        llErrorView = findViewById<LinearLayout?>(R.id.ll_error_view)?.apply {
            setOnClickListener {
                errorReload()
            }
        }
        webView?.apply {
            outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View?, outline: Outline?) {
                    // Reads the view's size each time the outline is requested, so the 8dp rounded
                    // rect follows later size changes; a null view gives a 0 by 0 rect.
                    outline?.setRoundRect(
                        0,
                        0,
                        view?.width ?: 0,
                        view?.height ?: 0,
                        UIUtils.dp2px(this@XDWebViewActivity, 8f).toFloat()
                    )
                }
            }
            // Without this, the web content would draw over the rounded corners.
            clipToOutline = true
        }
        // Reapplies the padding each time this handler runs and passes the insets on unchanged.
        w0_2.k2(window.decorView) { _, insets ->
            adapterNotchScreen(insets)
            return@k2 insets
        }
        // A missing extra returns null, so the title and URL are applied only when the launcher
        // supplied them.
        val title = intent.getStringExtra(EXTRA_TITLE)
        if (title != null) {
            tvTitle?.text = title
        }

        val url = intent.getStringExtra(EXTRA_URL)
        if (url != null) {
            webView?.loadUrl(url)
        }
    }

    // Pads the title bar and content for system bars and display cutout, keeping the original padding on first call.
    private fun adapterNotchScreen(windowInsetsCompat: l1_2) {
        val insets = windowInsetsCompat.f(l1_2.m_2.i() or l1_2.m_2.c())
        // Captures the padding only once, so repeated inset passes add to the original padding and
        // do not pile up. For example, with a left padding of 16 and insets.a of 40, every pass
        // sets 56, never 96.
        if (titleBarOriginPaddingRect.left == -1) {
            titleBarOriginPaddingRect.set(
                llTitleBar?.paddingLeft ?: 0,
                llTitleBar?.paddingTop ?: 0,
                llTitleBar?.paddingRight ?: 0,
                llTitleBar?.paddingBottom ?: 0
            )
            contentOriginPaddingRect.set(
                flContentContainer?.paddingLeft ?: 0,
                flContentContainer?.paddingTop ?: 0,
                flContentContainer?.paddingRight ?: 0,
                flContentContainer?.paddingBottom ?: 0
            )
        }

        // The title bar's bottom padding keeps its original value.
        llTitleBar?.setPadding(
            titleBarOriginPaddingRect.left + insets.a,
            titleBarOriginPaddingRect.top + insets.b,
            titleBarOriginPaddingRect.right + insets.c,
            titleBarOriginPaddingRect.bottom
        )

        // The content takes only the side offsets, because the title bar above it already absorbs
        // the top one.
        flContentContainer?.setPadding(
            contentOriginPaddingRect.left + insets.a,
            contentOriginPaddingRect.top,
            contentOriginPaddingRect.right + insets.c,
            contentOriginPaddingRect.bottom
        )
    }

    protected open fun errorReload() {
        llErrorView?.gone()
        webView?.reload()
    }

    /**
     * Goes back one page while the web view has history and finishes the screen once none is left.
     */
    protected open fun onBackEvent() {
        val tds = webView
        if (tds?.canGoBack() == true) {
            webView?.goBack()
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        webView?.destroy()
        webView = null
        super.onDestroy()
        // The callback is set only on API 33 and up, so unregistering needs the same version
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            onBackInvokedCallback?.let {
                onBackInvokedDispatcher.unregisterOnBackInvokedCallback(it)
            }
        }
    }

}
