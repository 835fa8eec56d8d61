/*
 * Static entry points for push features. Each call forwards to the shared XDPushCore instance,
 * which holds the cached launch data and the callback registration.
 */
package com.xd.sdk.push

import android.app.Activity
import com.xd.sdk.common.callback.Callback
import com.xd.sdk.push.callback.XDGPushCallback

object XDGPush {

    @JvmStatic
    fun getLatestPushData(): Map<String, String>? {
        // Null until a launch from a push notification has been parsed.
        return XDPushCore.instance.latestPushData
    }

    @JvmStatic
    fun requestPermission(activity: Activity,callback: Callback<Boolean>) {
         XDPushCore.instance.requestPermission(activity,callback)
    }
    /**
     * Set the notification callback
     *
     * @param callback for Platform to receive notification clicks
     */
    @JvmStatic
    fun setPushCallback(callback: XDGPushCallback?) {
        XDPushCore.instance.setPushCallback(callback)
    }
}
