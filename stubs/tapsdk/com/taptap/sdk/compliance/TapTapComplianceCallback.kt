// Stand-in for the maker's compliance SDK (v4) result callback.
package com.taptap.sdk.compliance

interface TapTapComplianceCallback {
    fun onComplianceResult(code: Int, extra: Map<String, Any>?)
}
