/*
 * Acts as a short-lived entry point for incoming URIs. onCreate and onNewIntent both pass their
 * intent to handleIntent, which gives the data URI to SchemeDispatcher, logs the Success or Error
 * it gets back and then finishes. The overridden finish removes the closing animation, so the
 * activity leaves without a visible transition.
 */
package com.xd.sdk.core.scheme

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.xd.sdk.core.log.XDLogger

/**
 * Scheme 分发 Activity
 * 收到 Intent 中的 URI 后交给 SchemeDispatcher 分发，处理完成后立即关闭
 */
class SchemeDispatcherActivity : Activity() {

    companion object {
        private const val TAG = "SchemeDispatcherActivity"
    }

    /**
     * 解析并分发 Intent 中的 URI
     *
     * @param intent 用于解析 URL 的 Intent
     */
    private fun handleIntent(intent: Intent?) {
        val uri = intent?.data
        // An intent without data has nothing to dispatch, so the activity closes at once instead
        // of staying open empty.
        if (uri == null) {
            XDLogger.w("$TAG handleIntent: uri is null, finishing activity")
            finish()
            return
        }

        XDLogger.i("$TAG handleIntent uri: $uri")

        // 使用 SchemeDispatcher 分发
        val result = SchemeDispatcher.dispatch(this, uri)

        // An Error here may be one the dispatcher builds itself, such as NO_HANDLER_FOUND, or one
        // a handler returned.
        when (result) {
            is SchemeResult.Success -> {
                XDLogger.i("$TAG scheme handled successfully")
            }
            is SchemeResult.Error -> {
                XDLogger.w("$TAG scheme handle error: code=${result.code}, message=${result.message}")
            }
        }

        // 处理完成后直接关闭
        finish()
    }

    override fun finish() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(Activity.OVERRIDE_TRANSITION_CLOSE, 0, 0)
        } else {
            @Suppress("DEPRECATION")
            overridePendingTransition(0, 0)
        }
        super.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIntent(intent)
    }

    /**
     * 当 Activity 已经存在，有新的 Intent 进来的时候被触发
     *
     * @param intent 新的 Intent
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in step with the URI now being handled.
        setIntent(intent)
        handleIntent(intent)
    }
}
