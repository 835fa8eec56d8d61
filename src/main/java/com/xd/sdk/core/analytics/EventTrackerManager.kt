/*
 * Forwards analytics calls to every registered IEventTracker. Trackers join through addTracker, or
 * through init, which adds a TapDB tracker when the config enables it. Each later call loops over
 * the list in insertion order with the same arguments. Nothing is replayed, so a tracker added
 * later misses earlier calls such as setUserId.
 */
package com.xd.sdk.core.analytics

import com.xd.sdk.common.entities.RoleInfo
import com.xd.sdk.common.tracker.TapDBEventTracker
import com.xd.sdk.common.utils.XDConfigManager
import org.json.JSONException

object EventTrackerManager {

    /**
     * Shared by all calls and kept with duplicates, so a tracker added twice receives each event
     * twice.
     */
    private val dataTrackers = mutableListOf<IEventTracker>()
    fun addTracker(dataTracker: IEventTracker) {
        dataTrackers.add(dataTracker)
    }

    fun init() {
        // A null link anywhere in this config chain, or enable set to false, adds nothing; calling
        // init twice adds a second TapDB tracker.
        XDConfigManager.getInstance().xdConfig?.tapSdkConfig?.tapDBConfig?.run {
            if (enable) {
                dataTrackers.add(TapDBEventTracker())
            }
        }
    }


    fun setUserId(userId: String) {
        dataTrackers.forEach {
            it.setUserId(userId)
        }
    }

    fun trackAchievement() {
        for (dataTracker in dataTrackers) {
            dataTracker.trackAchievement()
        }
    }

    fun trackCompletedTutorial() {
        for (dataTracker in dataTrackers) {
            dataTracker.trackCompletedTutorial()
        }
    }

    fun trackCreateRole() {
        for (dataTracker in dataTrackers) {
            dataTracker.trackCreateRole()
        }
    }

    fun trackEvent(eventName: String, params: Map<String, Any?>) {
        for (dataTracker in dataTrackers) {
            dataTracker.trackEvent(eventName, params)
        }
    }

    fun trackPurchaseEvent(
        orderId: String,
        productId: String,
        revenue: String,
        currency: String,
        quantity: String
    ) {
        for (dataTracker in dataTrackers) {
            dataTracker.trackPurchaseEvent(orderId, productId, revenue, currency, quantity)
        }
    }

    /**
     * A JSONException from one tracker ends the loop, so trackers after it in the list never
     * receive the role.
     */
    @Throws(JSONException::class)
    fun trackRole(roleInfo: RoleInfo) {
        for (dataTracker in dataTrackers) {
            dataTracker.trackRole(roleInfo)
        }
    }
}
