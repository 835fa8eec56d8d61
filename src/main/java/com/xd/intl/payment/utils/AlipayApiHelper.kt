/*
 * Static helpers for the Alipay SDK. They detect whether the SDK classes are present, check
 * whether any of three Alipay apps is installed, and switch the SDK between sandbox and online
 * environments.
 */
package com.xd.intl.payment.utils

import android.content.Context

import com.alipay.sdk.app.EnvUtils
import com.xd.intl.common.utils.AppUtils
import com.xd.intl.common.utils.XDLogger

object AlipayApiHelper {
    private const val ALIPAY_ONLINE_PACKAGE_NAME = "com.eg.android.AlipayGphone"
    private const val ALIPAY_SANDBOX_PACKAGE_NAME = "com.eg.android.AlipayGphoneRC"
    private const val ALIPAY_HK_PACKAGE_NAME = "hk.alipay.wallet"

    /**
     * 判断是否集成了支付宝 SDK
     */
    @JvmStatic
    fun isAlipayEnable(): Boolean {
        return try {
            // A missing SDK makes this lookup throw, which is caught and reported as false instead
            // of crashing.
            Class.forName("com.alipay.sdk.app.PayTask")
            true
        } catch (t: Throwable) {
            XDLogger.w("check alipay env error: $t")
            false
        }
    }

    /**
     * 是否安装支付宝
     */
    @JvmStatic
    fun isAlipayInstalledNative(context: Context): Boolean {
        // True if any of the online, sandbox or HK package names is installed; the checks stop at
        // the first match.
        return (AppUtils.checkApkExist(context, ALIPAY_ONLINE_PACKAGE_NAME)
                || AppUtils.checkApkExist(context, ALIPAY_SANDBOX_PACKAGE_NAME)
                || AppUtils.checkApkExist(context, ALIPAY_HK_PACKAGE_NAME))
    }

    /**
     * 设置支付宝的环境
     */
    @JvmStatic
    fun setEnv(isSandbox: Boolean) {
        try {
            // Any error, including an absent SDK, is logged and swallowed, so this call never
            // throws.
            EnvUtils.setEnv(if (isSandbox) EnvUtils.EnvEnum.SANDBOX else EnvUtils.EnvEnum.ONLINE)
        } catch (t: Throwable) {
            XDLogger.w("setEnv error: ${t.message}")
        }
    }
}
