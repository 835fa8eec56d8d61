// Stand-in for the maker's compliance SDK (v4) init options.
package com.taptap.sdk.compliance.option

import com.taptap.sdk.core.TapTapSdkBaseOptions

class TapTapComplianceOptions(val showSwitchAccount: Boolean, val useAgeRange: Boolean) : TapTapSdkBaseOptions
