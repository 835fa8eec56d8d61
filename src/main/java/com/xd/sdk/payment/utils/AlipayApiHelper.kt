/*
 * Checks whether Alipay payment can be used and configures it: one check asks whether the Alipay
 * SDK classes can be loaded, one asks whether any of three Alipay app packages is installed, and
 * one switches the SDK between sandbox and online mode. The checks are independent of each other.
 * The two methods that touch the SDK catch any Throwable and only log a warning.
 */
package com.xd.sdk.payment.utils

import android.content.Context

import com.alipay.sdk.app.EnvUtils
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.AppUtils

object AlipayApiHelper {

    private const val ALIPAY_ONLINE_PACKAGE_NAME = "com.eg.android.AlipayGphone"
    private const val ALIPAY_SANDBOX_PACKAGE_NAME = "com.eg.android.AlipayGphoneRC"
    private const val ALIPAY_HK_PACKAGE_NAME = "hk.alipay.wallet"

    @JvmStatic
    fun isAlipayEnable(): Boolean {
        return try {
            // 本地不存在支付宝 sdk 时， PayTask 类是不存在的，这里用 Class.forName 检查是否存在即可
            Class.forName("com.alipay.sdk.app.PayTask")
            true
        } catch (t: Throwable) {
            XDLogger.w("check alipay env error: $t")
            false
        }
    }

    @JvmStatic
    fun isAlipayInstalledNative(context: Context): Boolean {
        // Stops at the first package it finds, checking online, then sandbox, then the HK wallet.
        return AppUtils.checkApkExist(context, ALIPAY_ONLINE_PACKAGE_NAME)
                || AppUtils.checkApkExist(context, ALIPAY_SANDBOX_PACKAGE_NAME)
                || AppUtils.checkApkExist(context, ALIPAY_HK_PACKAGE_NAME)
    }

    @JvmStatic
    fun setEnv(isSandbox: Boolean) {
        // If the SDK is absent, EnvUtils cannot be loaded; the catch covers that, and the call
        // does nothing.
        try {
            EnvUtils.setEnv(
                if (isSandbox) EnvUtils.EnvEnum.SANDBOX else EnvUtils.EnvEnum.ONLINE
            )
        } catch (t: Throwable) {
            XDLogger.w("setEnv error: ${t.message}")
        }
    }
}
