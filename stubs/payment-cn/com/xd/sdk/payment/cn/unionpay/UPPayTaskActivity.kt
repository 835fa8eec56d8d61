// Stand-in for the maker's CN payment module: the short-lived activity that starts the UnionPay
// app (package com.unionpay) with the transaction number and reads its answer, extra "pay_result"
// = success / cancel / fail, from onActivityResult.
package com.xd.sdk.payment.cn.unionpay

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle

class UPPayTaskActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) return
        try {
            packageManager.getPackageInfo(UNIONPAY_PACKAGE, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            finishWith(60001, "UnionPay app not installed")
            return
        }
        startActivityForResult(
            Intent("com.unionpay.uppay.PAY").setPackage(UNIONPAY_PACKAGE).putExtra("tn", intent.getStringExtra(EXTRA_TN)),
            REQUEST_PAY
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_PAY) return
        when (data?.getStringExtra("pay_result")?.lowercase()) {
            "success" -> finishWith(60000, null)
            "cancel", null -> finishWith(60010, "user cancel")
            else -> finishWith(60001, "UnionPay pay failed")
        }
    }

    private fun finishWith(code: Int, msg: String?) {
        val callback = pending
        pending = null
        callback?.invoke(code, msg)
        finish()
    }

    companion object {
        const val EXTRA_TN = "extra_tn"
        private const val UNIONPAY_PACKAGE = "com.unionpay"
        private const val REQUEST_PAY = 10021
        var pending: ((Int, String?) -> Unit)? = null
    }
}
