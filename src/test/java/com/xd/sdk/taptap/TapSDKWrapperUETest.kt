/*
 * Calls the static entry points of XDGTapSDKWrapperUE and checks what TapTapEvent recorded:
 * userProperties, deviceProperties and events. The order matters. Changes to common properties
 * apply only to events tracked after them. ShadowXDGTapSDKWrapperUE.dynamicProperties is read at
 * each event, so changing it between trackEvent calls changes what the next event carries. Later
 * sections cover the device id, the review link choice, and calls that only log.
 */
package com.xd.sdk.taptap

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import com.taptap.sdk.core.TapTapEvent
import com.xd.XDGTapSDKWrapperUE
import com.xd.sdk.common.XDGCommon
import gamehost.ModulesHost
import gamehost.ShadowXDGTapSDKWrapperUE
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class TapSDKWrapperUETest {

    @Test
    fun theEnginesTapTapCallsReachTheEventTrackerAndTheReviewPage() {
        val game = ModulesHost.startSdk()

        // profiles: initialize sets only new keys, update overwrites, add sums numbers; bad JSON adds nothing
        XDGTapSDKWrapperUE.userInitialize("{\"first_server\":\"s1\",\"level\":1}")
        XDGTapSDKWrapperUE.userInitialize("{\"first_server\":\"s2\"}")
        XDGTapSDKWrapperUE.userUpdate("{\"vip\":true}")
        XDGTapSDKWrapperUE.userAdd("{\"level\":2}")
        XDGTapSDKWrapperUE.userAdd("not json")
        // first_server stays s1 because the second initialize does not overwrite a key. level is 1
        // plus 2 = 3, read back as Long. vip comes from update, and "not json" changes nothing.
        assertEquals(listOf("s1", 3L, true), listOf("first_server", "level", "vip").map { TapTapEvent.userProperties.opt(it) })
        XDGTapSDKWrapperUE.deviceInitialize("{\"gpu\":\"a\"}")
        XDGTapSDKWrapperUE.deviceUpdate("{\"gpu\":\"b\"}")
        XDGTapSDKWrapperUE.deviceAdd("{\"launches\":1}")
        // gpu goes from a to b through update. Adding 1 to the absent launches key gives 1.
        assertEquals(listOf("b", 1L), listOf("gpu", "launches").map { TapTapEvent.deviceProperties.opt(it) })

        // common and dynamic (asked of the engine at each event) properties go with the events
        XDGTapSDKWrapperUE.addCommon("{\"channel\":\"demo\",\"ab\":\"b\"}")
        XDGTapSDKWrapperUE.addCommonProperty("region", "eu")
        XDGTapSDKWrapperUE.clearCommonProperty("ab")
        ShadowXDGTapSDKWrapperUE.dynamicProperties = "{\"stage\":3}"
        XDGTapSDKWrapperUE.registerDynamicProperties()
        XDGCommon.trackEvent("level_up", mapOf("level" to 4))
        XDGTapSDKWrapperUE.clearCommonProperties(arrayOf("region"))
        ShadowXDGTapSDKWrapperUE.dynamicProperties = "{\"stage\":4}"
        XDGCommon.trackEvent("level_up", mapOf("level" to 5))
        XDGTapSDKWrapperUE.clearAllCommonProperties()
        XDGCommon.trackEvent("level_up", mapOf("level" to 6))
        // Trace: common starts as {channel, ab}, gains region and loses ab. The first event then
        // adds stage 3 and level 4. region is cleared and stage becomes 4 for the second event.
        // After clearAllCommonProperties only the dynamic stage and the event's own level remain.
        // In each event, common keys come first, then dynamic keys, then the event's own.
        assertEquals(listOf("""{"channel":"demo","region":"eu","stage":3,"level":4}""",
            """{"channel":"demo","stage":4,"level":5}""", """{"stage":4,"level":6}"""),
            TapTapEvent.events.takeLast(3).map { it.properties.toString() })
        assertTrue(XDGTapSDKWrapperUE.getDeviceId().isNotEmpty())
        // The wrapper's device id is the one TapTapEvent reports, and it is not empty.
        assertEquals(TapTapEvent.getDeviceId(), XDGTapSDKWrapperUE.getDeviceId())

        // the review page: the web page when the TapTap client is not installed, else the client
        shadowOf(game.application).checkActivities(true)
        val packages = shadowOf(game.packageManager)
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "browser.Main" } }
        // Only the web link resolves, so openReview falls back to it, with the app id 123 as the
        // subc1 query value.
        packages.addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://tap.io/GNYwFaZr?subc1=123")), browser)
        XDGTapSDKWrapperUE.openReview(game, "123")
        ShadowLooper.idleMainLooper()
        assertEquals("https://tap.io/GNYwFaZr?subc1=123", shadowOf(game).nextStartedActivity.dataString)
        val client = "tapglobal://taptap.tw/app?tab_name=review&app_id=123"
        // Once the tapglobal client URI also resolves, openReview starts it instead of the web
        // link.
        packages.addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(client)), browser)
        XDGTapSDKWrapperUE.openReview(game, "123")
        ShadowLooper.idleMainLooper()
        assertEquals(client, shadowOf(game).nextStartedActivity.dataString)
        XDGTapSDKWrapperUE.openReview(game, "")
        ShadowLooper.idleMainLooper()
        // An empty app id starts no activity at all.
        assertNull(shadowOf(game).nextStartedActivity)

        // the global build's licence, DLC, update and moment calls only log
        ShadowLog.clear()
        XDGTapSDKWrapperUE.checkForceUpdate()
        XDGTapSDKWrapperUE.checkLicense(game, true)
        XDGTapSDKWrapperUE.updateGame(game, "{}", 9)
        XDGTapSDKWrapperUE.purchaseDLC(game, "dlc-1")
        XDGTapSDKWrapperUE.queryDLC(game, "[\"dlc-1\"]")
        XDGTapSDKWrapperUE.registerLicenseCallback(9)
        XDGTapSDKWrapperUE.registerDLCCallback(9)
        XDGTapSDKWrapperUE.setMomentCallback(9)
        XDGTapSDKWrapperUE.momentOpen()
        XDGTapSDKWrapperUE.momentOpenScene("{}")
        XDGTapSDKWrapperUE.momentClose()
        XDGTapSDKWrapperUE.momentCloseWithTitle("t", "b")
        XDGTapSDKWrapperUE.momentPublish("{}")
        XDGTapSDKWrapperUE.momentFetchNotification()
        val logged = ShadowLog.getLogsForTag("XDGTapSDKWrapperUE").map { it.msg }
        // ShadowLog was cleared just before, so these 14 lines come from the 14 calls above, one
        // line each on the XDGTapSDKWrapperUE tag.
        assertEquals(14, logged.size)
        assertFalse(logged.any { !it.endsWith(": not available in Global version") })
        ShadowLooper.idleMainLooper()
        // None of these calls started an activity.
        assertNull(shadowOf(game).nextStartedActivity)
    }
}
