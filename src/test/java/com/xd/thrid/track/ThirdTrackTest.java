/*
 * Checks that SDK init registers the XDThirdTrack service and that tracked data reaches both the
 * AppsFlyer and Firebase libraries, read back through their sentEvents and loggedEvents lists.
 * Events and a role go in first through XDGCommonUE and XDGCommon, then through the XDGThirdTrack
 * facade. An AppsFlyer customer id set before an event must travel with that event. Finally, the
 * AppsFlyer UID and the Firebase app instance id read through the ISC service must equal the
 * facade's answers.
 */
package com.xd.thrid.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.epicgames.ue4.GameActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.xd.XDGCommonUE;
import com.xd.sdk.common.XDGCommon;
import com.xd.sdk.core.isc.IscServiceManager;

import gamehost.EngineCallbacks;
import gamehost.GameHost;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThirdTrackTest {

    @Test
    public void initAddsBothTrackersAndTheIdsAnswerThroughIscAndFacade() throws Exception {
        GameActivity game = GameHost.startGame();
        XDGCommonUE.setAgreementUIEnable(false);
        XDGCommonUE.initSDK(game, "demo", "Android-Normal", 2, "", null, 1);
        GameHost.waitUntil("the init result", () -> EngineCallbacks.find("onInitSDKCompleted", 1) != null);
        assertTrue(IscServiceManager.hasService("XDThirdTrack"));
        AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();
        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(game);

        // the game's events and role reach AppsFlyer and Firebase, the customer id goes with AppsFlyer's
        XDGCommon.setAFCustomerId("player-7");
        XDGCommonUE.trackEvent("stage_clear", Map.of("stage", 3));
        // A "level" role at level 12 is expected to become AppsFlyer's af_level_achieved with
        // af_level 12, and Firebase's level_up with a level of 12.
        XDGCommonUE.trackRole("level", "role-1", "Knight", 12, "server-1");
        AppsFlyerLib.Event afEvent = find(appsFlyer.sentEvents(), "stage_clear");
        assertEquals(Map.of("stage", 3), afEvent.values);
        assertEquals("player-7", afEvent.customerUserId);
        assertEquals(Map.of("af_level", 12), find(appsFlyer.sentEvents(), "af_level_achieved").values);
        // The test expects the stage value back from Firebase's params as an int and the role
        // level as a long.
        assertEquals(3, logged(firebase.loggedEvents(), "stage_clear").params.getInt("stage"));
        assertEquals(12L, logged(firebase.loggedEvents(), "level_up").params.getLong("level"));

        // the facade reaches the same trackers and ids
        XDGThirdTrack.setAFCustomerId("player-8");
        XDGThirdTrack.trackThirdEvent("shop_open", Map.of("tab", "gems"));
        assertEquals("player-8", find(appsFlyer.sentEvents(), "shop_open").customerUserId);
        assertEquals("gems", logged(firebase.loggedEvents(), "shop_open").params.getString("tab"));

        // The ISC call takes the context and returns an Object, cast here to String; it must not
        // be empty.
        String afUid = (String) IscServiceManager.getService("XDThirdTrack").getMethod("getAppsflyerUID").call(game);
        assertFalse(afUid.isEmpty());
        assertEquals(afUid, XDGThirdTrack.getAppsFlyerUID(game));
        // The Firebase id may be filled in only later, so the test waits for a non-empty value
        // before comparing the two routes.
        GameHost.waitUntil("the Firebase instance id", () -> !XDGThirdTrack.getFirebaseAppInstanceId().isEmpty());
        assertEquals(XDGThirdTrack.getFirebaseAppInstanceId(),
                IscServiceManager.getService("XDThirdTrack").getMethod("getFirebaseAppInstanceId").call(game));
    }

    /**
     * Returns the last AppsFlyer event with this name, because reduce keeps the later event of
     * each pair; if events stage_clear, shop_open, stage_clear were sent, the second stage_clear
     * is returned. If none matches, orElseThrow fails the test.
     */
    private static AppsFlyerLib.Event find(List<AppsFlyerLib.Event> events, String name) {
        return events.stream().filter(e -> e.name.equals(name)).reduce((a, b) -> b).orElseThrow();
    }

    /**
     * Uses the same last-match rule over Firebase's logged events, and throws if none has this
     * name.
     */
    private static FirebaseAnalytics.Event logged(List<FirebaseAnalytics.Event> events, String name) {
        return events.stream().filter(e -> e.name.equals(name)).reduce((a, b) -> b).orElseThrow();
    }
}
