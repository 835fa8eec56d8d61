/*
 * Opens a launch URL in a Custom Tab and waits underneath it to turn the tab's outcome into an
 * activity result. onCreate opens the tab once. onStart and onStop bind and unbind the Custom Tabs
 * service through CCTActivityHelper, and onCustomTabsConnected warms the URL with mayLaunchUrl.
 * The shouldCloseCustomTab flag links the lifecycle callbacks: a redirect intent delivered to
 * onNewIntent finishes with RESULT_OK, while returning to this activity without one finishes with
 * RESULT_CANCELED.
 */
package com.xd.sdk.common.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.xd.sdk.common.cct.CCTActivityHelper
import com.xd.sdk.common.cct.CustomTabUtils
import com.xd.sdk.common.cct.XDCustomTab
import com.xd.sdk.core.log.XDLogger

/**
 * 功能界面 CustomTabsIntent 模式的 Activity 界面
 */
internal class WebFuncCustomTabActivity : Activity(), CCTActivityHelper.IConnectionCallback {

    private var mCCTActivityHelper: CCTActivityHelper? = null
    /**
     * When true, the next onResume reports a cancel. onCreate and onNewIntent clear it so the
     * resume right after them is skipped, and onResume sets it again. If the activity is recreated
     * from saved state, onCreate leaves it true, so the first resume finishes with
     * RESULT_CANCELED.
     */
    private var shouldCloseCustomTab = true
    private val launchUrl: String by lazy {
        intent.getStringExtra(EXTRA_LAUNCH_URL).orEmpty()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //重定向 action 应通过 onNewIntent 送达，在 onCreate 中收到视为被直接打开
        if (INTENT_ACTION_CCT_REDIRECT == intent.action) {
            XDLogger.w("can't open Web Custom Tab Activity directly, unknown web pay redirect action!")
            setResult(RESULT_CANCELED)
            finish()
            return
        }
        mCCTActivityHelper = CCTActivityHelper().apply {
            this.setConnectionCallback(this@WebFuncCustomTabActivity)
        }
        // Runs only on a fresh start, so a recreated activity does not open a second tab.
        if (savedInstanceState == null) {
            if (launchUrl.isEmpty()) {
                XDLogger.w("WebFuncCustomTabActivity launchUrl is empty, finish activity")
                finish()
                return
            }
            val cctIsOpen = XDCustomTab(launchUrl, mCCTActivityHelper?.getSession()).openCustomTab(this@WebFuncCustomTabActivity, CustomTabUtils.getChromePackage())
            // Cleared so the onResume that directly follows this onCreate does not cancel at once;
            // the resume after the user leaves the tab is the one that cancels.
            shouldCloseCustomTab = false
            if (!cctIsOpen) {
                XDLogger.w("WebFuncCustomTabActivity could not open custom tab, finish activity")
                // Falls back to any app that handles ACTION_VIEW. Parse or start failures are only
                // logged, and the activity finishes either way.
                runCatching {
                    val uri = Uri.parse(launchUrl)
                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                }.onFailure { e ->
                    XDLogger.e("WebFuncCustomTabActivity openBrowser failed: ${e.message}")
                }
                finish()
            }
        }
    }

    override fun onCustomTabsConnected() {
        launchUrl.takeIf { it.isNotEmpty() }?.let { url ->
            runCatching {
                mCCTActivityHelper?.mayLaunchUrl(Uri.parse(url), null, null)
            }.onFailure { e ->
                XDLogger.w("WebFuncCustomTabActivity mayLaunchUrl failed: ${e.message}")
            }
        }
    }

    override fun onCustomTabsDisconnected() {
    }

    override fun onDestroy() {
        super.onDestroy()
        mCCTActivityHelper?.setConnectionCallback(null)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        // The redirect arrives before the onResume it triggers, so clearing the flag here stops
        // that resume from replacing RESULT_OK with RESULT_CANCELED.
        if (intent != null && INTENT_ACTION_CCT_REDIRECT == intent.action) {
            shouldCloseCustomTab = false
            sendResult(RESULT_OK, intent)
        }
    }

    override fun onResume() {
        super.onResume()
        if (shouldCloseCustomTab) {
            sendResult(RESULT_CANCELED, null)
        } else {
            shouldCloseCustomTab = true
        }
    }

    override fun onStart() {
        super.onStart()
        mCCTActivityHelper?.bindCustomTabsService(this)
    }

    override fun onStop() {
        super.onStop()
        mCCTActivityHelper?.unbindCustomTabsService(this)
    }

    private fun sendResult(resultCode: Int, intent: Intent? = null) {
        this.setResult(resultCode, intent)
        finish()
    }

    companion object {
        const val EXTRA_LAUNCH_URL = "extra_launch_url"
        const val INTENT_ACTION_CCT_REDIRECT = "WebFuncCustomTabActivity.action_cctRedirect"

        fun launch(activity: Activity, url: String) {
            val intent = Intent(activity, WebFuncCustomTabActivity::class.java).apply {
                putExtra(EXTRA_LAUNCH_URL, url)
            }
            activity.startActivity(intent)
        }
    }
}
