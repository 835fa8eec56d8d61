/*
 * Contract each analytics backend implements so EventTrackerManager can forward the same calls to
 * it; trackRole may throw JSONException, which the manager passes on to its caller.
 */
package com.xd.sdk.core.analytics

import com.xd.sdk.common.entities.RoleInfo
import org.json.JSONException

interface IEventTracker {

    fun setUserId(userId: String)

    fun trackAchievement()

    fun trackCompletedTutorial()

    fun trackCreateRole()

    @Throws(JSONException::class)
    fun trackRole(roleInfo: RoleInfo)

    fun trackEvent(eventName: String, params: Map<String, Any?>)

    fun trackPurchaseEvent(
        orderId: String,
        productId: String,
        revenue: String,
        currency: String,
        quantity: String
    )

}
