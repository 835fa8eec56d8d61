/*
 * Initialises the SDK from the engine side and checks that tracked events and roles arrive in the
 * TapTap event tracker the init set up. Events from either facade keep their name, with their
 * properties serialised as JSON. Role updates fill the player's user properties: the first server
 * is kept once set, and the current server follows each update.
 */
package com.xd.sdk.common

import com.taptap.sdk.core.TapTapEvent
import com.xd.XDGCommonUE
import com.xd.sdk.common.entities.RoleInfo
import gamehost.EngineCallbacks
import gamehost.GameHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrackingTest {

    @Test
    fun eventsAndRolesReachTheTrackersTheInitAdded() {
        val game = GameHost.startGame()
        XDGCommonUE.setAgreementUIEnable(false)
        XDGCommonUE.initSDK(game, "demo", "Android-Normal", 2, "", null, 1)
        GameHost.waitUntil("the init") { EngineCallbacks.find("onInitSDKCompleted", 1) != null }

        // TapDB is enabled by the config's tapsdk.db_config, so events reach it with their properties
        XDGCommon.trackEvent("level_up", mapOf("level" to 3))
        XDGCommonUE.trackEvent("shop_open", hashMapOf<String, Any>("tab" to "coins"))
        XDGCommon.trackEvent("no_properties")
        // Only the last three events are compared, since the tracker may already hold events
        // recorded during the init.
        val events = TapTapEvent.events.map { it.name to it.properties.toString() }
        assertEquals(listOf("level_up" to "{\"level\":3}", "shop_open" to "{\"tab\":\"coins\"}", "no_properties" to "{}"),
            events.takeLast(3))

        // the engine's role goes to the player's TapDB profile, its server included
        XDGCommonUE.trackRole("login", "role-7", "Hero", 12, "server-2")
        assertEquals("server-2", TapTapEvent.userProperties.getString("first_server"))
        assertEquals("server-2", TapTapEvent.userProperties.getString("current_server"))
        assertEquals("Hero", TapTapEvent.userProperties.getString("user_name"))
        assertEquals(12, TapTapEvent.userProperties.getInt("level"))
        // The second role changes server and level: current_server follows it, while first_server
        // keeps server-2.
        XDGCommon.trackRole(RoleInfo.newBuilder().setRoleId("role-7").setRoleName("Hero").setRoleLevel(13).setServerId("server-3").build())
        assertEquals("server-2", TapTapEvent.userProperties.getString("first_server"))
        assertEquals("server-3", TapTapEvent.userProperties.getString("current_server"))
    }
}
