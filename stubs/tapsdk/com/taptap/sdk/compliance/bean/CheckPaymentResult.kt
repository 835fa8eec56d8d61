// Stand-in for the maker's compliance SDK (v4) payment-limit answer.
package com.taptap.sdk.compliance.bean

class CheckPaymentResult(val status: Boolean, val description: String)
