/*
 * Shows a URL in a TDSWebView under a title bar with back and close buttons, an error view that
 * retries, and padding that follows the system bars and display cutouts. launchActivity passes the
 * URL and an optional title as extras. initView wires the views, registers a back callback on
 * Android 13 and later, and loads the URL. Back events from the system and from ivBack both go
 * through onBackEvent, which subclasses may override along with errorReload. onDestroy tears down
 * the web view and the back callback.
 */
package com.xd.sdk.common.ui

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
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.xd.sdk.common.AppResources
import com.xd.sdk.common.base.gone
import com.xd.sdk.common.base.visible
import com.xd.sdk.common.widget.TDSWebView
import com.xd.sdk.core.ui.BaseActivity
import com.xd.sdk.core.utils.UIUtils

open class XDWebViewActivity: BaseActivity()  {

    protected var ivBack: ImageView? = null
    protected var tvTitle: TextView? = null
    protected var ivClose: ImageView? = null
    protected var llErrorView: LinearLayout? = null
    protected var flContentContainer: FrameLayout? = null
    protected var webView: TDSWebView? = null
    protected var llTitleBar: LinearLayout? = null

    private var onBackInvokedCallback: OnBackInvokedCallback? = null

    /**
     * A left value of -1 means the layout's own padding has not been captured yet.
     * adapterNotchScreen fills both rects on the first insets pass and adds insets to these saved
     * values on every pass, so repeated passes never stack insets.
     */
    private val titleBarOriginPaddingRect: Rect by lazy {
        Rect(-1, -1, -1, -1)
    }

    private val contentOriginPaddingRect: Rect by lazy {
        Rect(-1, -1, -1, -1)
    }

    override fun getLayoutResId(): Int {
        return AppResources.layout.activity_web_view
    }

    override fun initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and later the dispatcher sends back gestures here, so web history is
            // walked before the activity is left.
            onBackInvokedCallback = OnBackInvokedCallback {
                onBackEvent()
            }.also {
                onBackInvokedDispatcher.registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                    it
                )
            }
        }
        llTitleBar = findViewById(AppResources.id.title_bar)
        ivBack = findViewById<ImageView?>(AppResources.id.iv_back)?.apply {
            this.setOnClickListener {
                onBackEvent()
            }
        }
        tvTitle = findViewById(AppResources.id.tv_title)
        // Close leaves at once and skips any web history.
        ivClose = findViewById<ImageView?>(AppResources.id.iv_close)?.apply {
            this.setOnClickListener {
                finish()
            }
        }
        flContentContainer = findViewById(AppResources.id.fl_content_container)
        webView = findViewById(AppResources.id.web_container)
        llErrorView = findViewById<LinearLayout?>(AppResources.id.ll_error_view)?.apply {
            this.setOnClickListener {
                errorReload()
            }
        }
        webView?.apply {
            // A failed page is replaced by about:blank in TDSWebView; the retry view shows instead.
            setWebViewClientDelegate(object : TDSWebView.TDSWebViewClientDelegate {
                override fun doUpdateVisitedHistory(url: String?, isReload: Boolean) {}
                override fun onPageLoadingCompleted() {}
                override fun onReceivedTitle(receivedTitle: String?) {}
                override fun shouldOverrideUrlLoading(url: String?) = false
                // Only the error callback does anything. The error view stays shown until a tap
                // calls errorReload.
                override fun showErrorView() { llErrorView?.visible() }
            })
            // Gives rounded corners with radius dp2px(8f). The clipToOutline call below makes the
            // web content follow this outline.
            this.outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View?, outline: Outline?) {
                    outline?.setRoundRect(
                        0,
                        0,
                        view?.width ?: 0,
                        view?.height ?: 0,
                        UIUtils.dp2px(this@XDWebViewActivity, 8f).toFloat()
                    )
                }
            }
        }
        webView?.clipToOutline = true
        // Returns the insets unconsumed so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { _, insets ->
            adapterNotchScreen(insets)
            insets
        }
        val title = intent.getStringExtra(EXTRA_TITLE)
        if (title != null) {
            tvTitle?.text = title
        }
        val url = intent.getStringExtra(EXTRA_URL)
        if (url != null) {
            webView?.loadUrl(url)
        }
    }

    protected open fun onBackEvent() {
        // Steps back in web history while there is any. With no history, or no web view, the
        // activity finishes.
        webView?.takeIf { it.canGoBack() }?.apply {
            goBack()
        } ?: finish()
    }

    override fun onDestroy() {
        // Destroyed before super.onDestroy and then nulled, so a later onBackEvent finishes and a
        // later errorReload loads nothing.
        webView?.destroy()
        webView = null
        super.onDestroy()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            onBackInvokedCallback?.let {
                onBackInvokedDispatcher.unregisterOnBackInvokedCallback(it)
            }
        }
    }

    protected open fun errorReload() {
        llErrorView?.gone()
        // reload() would only reload the about:blank that replaced the failed page.
        intent.getStringExtra(EXTRA_URL)?.let { webView?.loadUrl(it) }
    }

    private fun adapterNotchScreen(windowInsets: WindowInsetsCompat) {
        val safeInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())
        // Example: original title bar padding of (16, 0, 16, 0) with insets left 0, top 60, right
        // 0 gives title padding of (16, 60, 16, 0). The content container takes only the side
        // insets, so a landscape cutout of 80 on the left turns content padding of (0, 0, 0, 0)
        // into (80, 0, 0, 0). Bottom insets are never applied to either view.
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
        llTitleBar?.setPadding(
            titleBarOriginPaddingRect.left + safeInsets.left, titleBarOriginPaddingRect.top + safeInsets.top,
            titleBarOriginPaddingRect.right + safeInsets.right, titleBarOriginPaddingRect.bottom
        )
        flContentContainer?.setPadding(
            contentOriginPaddingRect.left + safeInsets.left, contentOriginPaddingRect.top,
            contentOriginPaddingRect.right + safeInsets.right, contentOriginPaddingRect.bottom
        )
    }

    companion object {
        const val TAG = "XDWebViewActivity"

        const val EXTRA_TITLE = "title"

        const val EXTRA_URL = "url"

        /**
         * The title extra is added only when a title is given, so without one tvTitle keeps
         * whatever text the layout sets.
         */
        fun launchActivity(context: Context, url: String, title: String? = null) {
            context.startActivity(Intent(context, XDWebViewActivity::class.java).apply {
                putExtra(EXTRA_URL, url)
                if (title != null) {
                    putExtra(EXTRA_TITLE, title)
                }
            })
        }
    }
}
