/*
 * Wraps the Douyin game-business SDK helper so that each call runs only when the loaded config
 * enables it and never lets an SDK failure escape. Every public call first passes checkEnable;
 * login, register and the game-active report also need checkReportEnable. Each SDK call runs
 * inside runCatching. A NoClassDefFoundError is logged at debug level only when logging is
 * debuggable, and any other failure is logged as a warning. The game-active report is sent only
 * from the init success callback, and only when validateGameActiveReport allows it.
 */
package com.xd.intl.common.utils

import android.app.Activity
import android.content.Context

import com.xd.intl.common.XDConfig
import com.xd.sdk.wrapper.gb.douyin.IInitResultCallback
import com.xd.sdk.wrapper.gb.douyin.utils.DYGBSDKHelper

/**
 *  Define an extended feature: douyin Game Business SDK={GB}.
 */
class XDGBHelper private constructor() {

    companion object {
        /**
         * Single shared instance, created on first access under a lock so that concurrent first
         * calls get the same object.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { XDGBHelper() }
    }

    private fun checkEnable(): Boolean {
        // A missing config counts as disabled, so every SDK call is skipped until a config with
        // enableDouYinCPS set is available.
        val isGBEnable = XDConfigManager.getInstance().xdConfig?.enableDouYinCPS ?: false
        if (!isGBEnable) XDLogger.i("GBWrapper is not enabled")
        return isGBEnable
    }

    private fun checkReportEnable(): Boolean {
        // Second gate, used only by the reporting calls (game active, login, register); init,
        // onCreate and setGameActivity need only the first flag.
        val isGBReportEnable = XDConfigManager.getInstance().xdConfig?.enableDouYinCPSReport ?: false
        if (!isGBReportEnable) XDLogger.i("GBWrapper report is not enabled")
        return isGBReportEnable
    }

    /**
     * 初始化完成后调用
     */
    private fun onGameActive() {
        if (checkEnable() && checkReportEnable() && validateGameActiveReport()) {
            runCatching {
                DYGBSDKHelper.onGameActive()
                // The timestamp is saved only after the SDK call returns without throwing, so a
                // failed report leaves validateGameActiveReport open for a later attempt.
                LocalCacheManager.saveGameBusinessActiveTs(System.currentTimeMillis())
            }.onFailure {
                if (it is NoClassDefFoundError) {
                    if (EnvHelper.isLogDebuggable()) {
                        XDLogger.d("GBWrapper onGameActive NoClassDefFoundError: ${it.message}")
                    }
                } else {
                    XDLogger.w("GBWrapper onGameActive failed: ${it.message}")
                }
            }
        }
    }

    /**
     * 应该在 游戏启动的 1小时内 上报首次event
     * 1、无活跃上报记录
     * 2、<1小时
     */
    private fun validateGameActiveReport(): Boolean {
        // Any stored timestamp above zero blocks the report, whenever it was saved.
        val isTodayReported = LocalCacheManager.getGameBusinessLastActiveTs() > 0
        if (isTodayReported) return false
        // If the launch time cannot be converted to a number, it falls back to 0, which makes the
        // elapsed time huge and the check below false.
        val launchTs = runCatching {
            LocalCacheManager.getGameLaunchTime().toLong()
        }.getOrDefault(0L)
        // One hour in milliseconds: a launch 59 minutes ago passes and one 61 minutes ago does
        // not.
        return System.currentTimeMillis() - launchTs < 60 * 60 * 1000
    }

    /**
     * 初始化
     */
    fun init(activity: Activity, channel: String?) {
        if (!checkEnable()) return
        runCatching {
            // The active report is attempted only from this callback on success, so no report
            // happens before init has completed.
            DYGBSDKHelper.init(activity, channel) {
                if (it.isSuccess) {
                    XDLogger.i("GBWrapper init success")
                    onGameActive()
                }
                it.exceptionOrNull()?.let { e ->
                    XDLogger.w("GBWrapper init failed: ${e.message}")
                }
            }
        }.onFailure {
            if (it is NoClassDefFoundError) {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("GBWrapper init NoClassDefFoundError: ${it.message}")
                }
            } else {
                XDLogger.w("GBWrapper init failed: ${it.message}")
            }
        }
    }

    fun onCreate(applicationContext: Context) {
        if (!checkEnable()) return
        runCatching {
            DYGBSDKHelper.onCreate(applicationContext)
        }.onFailure {
            if (it is NoClassDefFoundError) {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("GBWrapper onCreate NoClassDefFoundError: ${it.message}")
                }
            } else {
                XDLogger.w("GBWrapper onCreate failed: ${it.message}")
            }
        }
    }

    fun onLogin(xdId: String) {
        if (checkEnable() && checkReportEnable()) {
            runCatching {
                DYGBSDKHelper.onLogin(xdId)
            }.onFailure {
                if (it is NoClassDefFoundError) {
                    if (EnvHelper.isLogDebuggable()) {
                        XDLogger.d("GBWrapper onLogin NoClassDefFoundError: ${it.message}")
                    }
                } else {
                    XDLogger.w("GBWrapper onLogin failed: ${it.message}")
                }
            }
        }
    }

    fun onRegister(xdId: String) {
        if (checkEnable() && checkReportEnable()) {
            runCatching {
                DYGBSDKHelper.onRegister(xdId)
            }.onFailure {
                if (it is NoClassDefFoundError) {
                    if (EnvHelper.isLogDebuggable()) {
                        XDLogger.d("GBWrapper onRegister NoClassDefFoundError: ${it.message}")
                    }
                } else {
                    XDLogger.w("GBWrapper onRegister failed: ${it.message}")
                }
            }
        }
    }

    fun setGameActivity(activity: Activity) {
        if (!checkEnable()) return
        runCatching {
            DYGBSDKHelper.setGameActivity(activity)
        }.onFailure {
            if (it is NoClassDefFoundError) {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("GBWrapper setGameActivity NoClassDefFoundError: ${it.message}")
                }
            } else {
                XDLogger.w("GBWrapper setGameActivity failed: ${it.message}")
            }
        }
    }

}
