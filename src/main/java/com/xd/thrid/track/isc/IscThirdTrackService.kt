/*
 * Publishes XDThirdTrackCore's shared instance as the "XDThirdTrack" ISC service, with each ISC
 * method name mapped to one call. @Keep stops code shrinking from removing or renaming these
 * members.
 */
package com.xd.thrid.track.isc

import android.content.Context
import androidx.annotation.Keep
import com.xd.sdk.common.data.model.InitParams
import com.xd.sdk.core.isc.IscMethod
import com.xd.sdk.core.isc.IscService
import com.xd.thrid.track.XDThirdTrackCore

@IscService("XDThirdTrack")
@Keep
object IscThirdTrackService {

    @IscMethod("init")
    @JvmStatic
    fun init(context: Context, initParams: InitParams) {
        // initParams is not passed on, because init takes its settings from the XD config.
        XDThirdTrackCore.instance.init(context)
    }

    @IscMethod("getFirebaseAppInstanceId")
    @JvmStatic
    fun getFirebaseAppInstanceId(context: Context): String {
        return XDThirdTrackCore.instance.getFirebaseAppInstanceId(context)
    }

    @IscMethod("setAppsflyerCustomerUserId")
    @JvmStatic
    fun setAppsflyerCustomerUserId(customerUserId: String?) {
        // A null customer user id is ignored and AppsFlyer is not called.
        customerUserId?.let {
            XDThirdTrackCore.instance.setAppsflyerCustomerId(it)
        }
    }

    @IscMethod("getAppsflyerUID")
    @JvmStatic
    fun getAppsFlyerUID(context: Context): String {
        return XDThirdTrackCore.instance.getAppsflyerUID(context)
    }


}
