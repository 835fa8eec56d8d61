// Stand-in for the maker's client SDK (v4) device-id (gid/tdid) service, and the local service that
// the SDK init registers: the tdid is made on the device and kept stable, and each callback gets it
// when it registers.
package com.taptap.sdk.common.services

import android.util.Log
import standin.tapsdk.TapStandIn

interface GidService {

    interface TdidCallback {
        fun onTdidUpdated(tdid: String)
    }

    fun registerTdidCallback(callback: TdidCallback)
}

internal class LocalGidService(private val clientId: String) : GidService {

    override fun registerTdidCallback(callback: GidService.TdidCallback) {
        val tdid = TapStandIn.stableId("tdid_$clientId")
        if (tdid == null) {
            Log.w("GidService", "no tdid yet: the SDK has no context")
            return
        }
        callback.onTdidUpdated(tdid)
    }
}
