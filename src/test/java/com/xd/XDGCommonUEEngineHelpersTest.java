/*
 * Drives XDGCommonUE's request helpers after an SDK init with the agreement UI turned off. Common
 * query parameters are appended to a game URL, and a MAC authorization header is recomputed with
 * HmacSHA1 from the logged-in player's token and compared. A common event is then checked to reach
 * the backend's cloud log tagged with the Wi-Fi network. The init must be reported to the engine
 * before any helper is called, and the signed header needs GameHost.logIn to have produced a token
 * first.
 */
package com.xd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.util.Base64;

import com.epicgames.ue4.GameActivity;
import com.xd.sdk.common.bean.XDAccessToken;

import gamehost.EngineCallbacks;
import gamehost.GameHost;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import standin.backend.GameBackend;

@RunWith(RobolectricTestRunner.class)
public class XDGCommonUEEngineHelpersTest {

    @Test
    public void theEngineHelpersSignAndDecorateTheGamesOwnRequests() throws Exception {
        GameBackend backend = GameHost.backend();
        GameActivity game = GameHost.startGame();
        XDGCommonUE.setAgreementUIEnable(false);
        XDGCommonUE.initSDK(game, "demo", "Android-Normal", 2, "beta", null, 1);
        // Init completes asynchronously. Polling for the engine callback, looked up with the same
        // 1 passed as initSDK's last argument, keeps the helpers below from running before the SDK
        // is configured.
        GameHost.waitUntil("the init", () -> EngineCallbacks.find("onInitSDKCompleted", 1) != null);

        // the common query parameters are added to the game's own url
        Uri url = Uri.parse(XDGCommonUE.getCommonQueryString("https://game.example/api/rank?page=2", 1_700_000_000_000L));
        assertEquals("2", url.getQueryParameter("page"));
        assertEquals(GameHost.CLIENT_ID, url.getQueryParameter("clientId"));
        assertEquals("7.7.3", url.getQueryParameter("sdkVer"));
        assertEquals("beta", url.getQueryParameter("gamePhase"));

        // the MAC header is only given to a logged-in player, and is the one SignHelper defines
        assertEquals("", XDGCommonUE.getAuthorization("https://game.example/api/rank?page=2", "GET", 1_700_000_000_123L));
        XDAccessToken token = GameHost.logIn(game).getAccessToken();
        String header = XDGCommonUE.getAuthorization("https://game.example/api/rank?page=2", "GET", 1_700_000_000_123L);
        Matcher mac = Pattern.compile("MAC id=\"(.+)\",ts=\"(\\d+)\",nonce=\"(\\w{9})\",mac=\"(.+)\"").matcher(header);
        assertTrue(header, mac.matches());
        // The timestamp argument is in milliseconds but the header carries whole seconds, so
        // 1_700_000_000_123 ms becomes ts 1700000000 and the 123 ms are dropped.
        assertEquals("1700000000", mac.group(2));
        // The signed text is ts, nonce, method, path with query, host and port, each followed by a
        // newline. The port is 443 because the https URL gives none, and any change to this order
        // breaks the comparison.
        String raw = mac.group(2) + "\n" + mac.group(3) + "\nGET\n/api/rank?page=2\ngame.example\n443\n";
        assertEquals(token.getKid(), mac.group(1));
        Mac hmac = Mac.getInstance("HmacSHA1");
        hmac.init(new SecretKeySpec(token.getMacKey().getBytes(), "HmacSHA1"));
        // NO_WRAP keeps the Base64 on one line so that it can equal the header's quoted value
        // exactly.
        assertEquals(Base64.encodeToString(hmac.doFinal(raw.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP), mac.group(4));

        // a common event goes to the cloud log with the session it belongs to, and the player's Wi-Fi as its network
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE); // a normal permission, granted at install
        ConnectivityManager connectivity = game.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // The Wi-Fi capabilities are attached to the active network, which is why the event below
        // is expected to be logged with WIFI as its network.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        Map<String, Object> event = new HashMap<>();
        event.put("tag", "boss_defeated");
        String session = XDGCommonUE.logCommonEvent(event);
        // The upload happens asynchronously, so the test polls the backend's recorded events
        // instead of asserting right after logCommonEvent returns.
        GameHost.waitUntil("the cloud log", () -> backend.cloudLogEvents().stream().anyMatch(e -> "boss_defeated".equals(e.get("tag"))));
        assertFalse(session.isEmpty());
        assertEquals("WIFI", backend.cloudLogEvents().stream().filter(e -> "boss_defeated".equals(e.get("tag"))).findFirst().get().get("network"));

        Map<?, ?> map = XDGCommonUE.jsonToMap("{\"a\":\"b\"}");
        assertEquals("b", map.get("a"));
        // A one-entry map has only one possible key order, so the exact JSON text can be compared.
        assertEquals("{\"a\":\"b\"}", XDGCommonUE.mapToJson(map));
    }
}
