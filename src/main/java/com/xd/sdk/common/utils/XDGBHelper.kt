/*
 * Forwards lifecycle, login and register events to DYGBSDKHelper, each gated by the
 * enableDouYinCPS flag from XDConfigManager. Event reports also need enableDouYinCPSReport. Every
 * SDK call is wrapped in runCatching. A NoClassDefFoundError, meaning the SDK classes cannot be
 * loaded, is logged only in debug builds, while other failures are logged as warnings. A
 * successful init triggers a single game-active report. That report is sent only when no earlier
 * report timestamp is stored and the game launched less than an hour ago.
 */
package com.xd.sdk.common.utils

import android.app.Activity
import android.content.Context
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.wrapper.gb.douyin.IInitResultCallback
import com.xd.sdk.wrapper.gb.douyin.utils.DYGBSDKHelper

class XDGBHelper private constructor() {

    companion object {
        val instance: XDGBHelper by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { XDGBHelper() }
    }

    private fun checkEnable(): Boolean {
        // A missing config counts as disabled, so every public method returns early before any SDK
        // call.
        val enable = XDConfigManager.getInstance().xdConfig?.enableDouYinCPS ?: false
        if (!enable) {
            XDLogger.i("GBWrapper is not enabled")
        }
        return enable
    }

    private fun checkReportEnable(): Boolean {
        val enable = XDConfigManager.getInstance().xdConfig?.enableDouYinCPSReport ?: false
        if (!enable) {
            XDLogger.i("GBWrapper report is not enabled")
        }
        return enable
    }

    private fun onGameActive() {
        if (!checkEnable() || !checkReportEnable()) {
            return
        }

        if (!validateGameActiveReport()) {
            return
        }

        // The timestamp is saved only if onGameActive returns without throwing, so a failed report
        // leaves the stored value empty and a later successful init can try again.
        runCatching {
            DYGBSDKHelper.onGameActive()

            LocalCacheManager.saveGameBusinessActiveTs(System.currentTimeMillis())
        }.onFailure {
            // NoClassDefFoundError is an Error rather than an Exception, but runCatching catches
            // every Throwable, so this branch can see it.
            if (it is NoClassDefFoundError) {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("GBWrapper onGameActive NoClassDefFoundError: ${it.message}")
                }
            } else {
                XDLogger.w("GBWrapper onGameActive failed: ${it.message}")
            }
        }
    }

    private fun validateGameActiveReport(): Boolean {
        val lastReportTs = LocalCacheManager.getGameBusinessLastActiveTs()
        // Any stored positive timestamp means a report was already sent, and this check limits the
        // report to once per install data.
        if (lastReportTs > 0) {
            return false
        }

        // If reading or converting the launch time fails, 0 is used. The difference then equals
        // the whole current epoch time, so the one-hour check below fails and nothing is reported.
        val customGameLaunchTs = runCatching {
            LocalCacheManager.getGameLaunchTime().toLong()
        }.getOrDefault(0L)
        val diff = System.currentTimeMillis() - customGameLaunchTs

        // 1 * 60 * 60 * 1000 is 3,600,000 ms. For example, a launch at 10:00 and a callback at
        // 10:30 gives 1,800,000, which passes, while 11:05 does not.
        return diff < 1 * 60 * 60 * 1000
    }

    /**
     * @param appId 传给抖音GB SDK的AppId
     */
    @Suppress("UnstableApiUsage")
    fun init(activity: Activity, appId: String?) {
        if (!checkEnable()) {
            return
        }

        runCatching {
            DYGBSDKHelper.init(activity, appId, object : IInitResultCallback {
                override fun onResult(result: Result<Boolean>) {
                    // isSuccess and isFailure are mutually exclusive, so exactly one of the two
                    // branches runs for each result.
                    if (result.isSuccess) {
                        XDLogger.i("GBWrapper init success")
                        // The active report waits until the SDK confirms initialization, so it is
                        // never sent to an SDK that is not ready.
                        onGameActive()
                    }
                    if (result.isFailure) {
                        XDLogger.w("GBWrapper init failed: ${result.exceptionOrNull()?.message}")
                    }
                }
            })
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
        if (!checkEnable()) {
            return
        }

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

    fun setGameActivity(activity: Activity) {
        if (!checkEnable()) {
            return
        }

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

    fun onLogin(xdId: String) {
        // Login and register reports need both flags, whereas init, onCreate and setGameActivity
        // need only enableDouYinCPS.
        if (!checkEnable() || !checkReportEnable()) {
            return
        }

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

    fun onRegister(xdId: String) {
        if (!checkEnable() || !checkReportEnable()) {
            return
        }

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
