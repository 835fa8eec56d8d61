/*
 * Covers the page functions that reach the network or read the device: the host check before init,
 * httpRequest with GET, an unsupported type, POST and a failing path, device and screen info, log,
 * and trackEvent. The game starts without WebPages.startSdk and is initialised part way through
 * with XDGCommonUE.initSDK, so the first call shows the behaviour before init. Each asynchronous
 * answer is awaited under its own callback id with waitUntil, and later steps depend on the
 * configuration the init brought.
 */
package com.xd.sdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.epicgames.ue4.GameActivity;
import com.taptap.sdk.core.TapTapEvent;
import com.xd.XDGCommonUE;
import com.xd.sdk.common.XDGCommon;

import gamehost.EngineCallbacks;
import gamehost.GameHost;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** httpRequest, getDeviceInfo, getScreenInfo, log and trackEvent. */
@RunWith(RobolectricTestRunner.class)
public class NetworkDeviceFunctionsTest {

    @Test
    public void thePageReachesTheBackendAndReadsTheDevice() throws Exception {
        GameActivity game = GameHost.startGame();
        XDGCommon.openWebPage(game, WebPages.page("net"), null);
        ShadowLooper.idleMainLooper();
        XDBridgeWebView page = WebPages.shown(game);

        // before the init only the built-in white list holds, without the backend's host
        assertEquals("METHOD_INVOKE_FAILED: host not in white list",
                WebPages.outcome(WebPages.call(page, "getDeviceInfo", "{}")));
        XDGCommonUE.setAgreementUIEnable(false);
        // The last argument, 1, is the id under which onInitSDKCompleted is looked up below.
        XDGCommonUE.initSDK(game, "demo", "Android-Normal", 2, "", null, 1);
        GameHost.waitUntil("the init result", () -> EngineCallbacks.find("onInitSDKCompleted", 1) != null);

        // httpRequest goes to the SDK's API host, with its common parameters, and hands back the body
        WebPages.send(page, "httpRequest", "{\"requestType\":\"GET\",\"url\":\"api/init/v1/config\"}", "http");
        GameHost.waitUntil("the answer", () -> WebPages.answer(page, "http") != null);
        JSONObject body = WebPages.answer(page, "http").getJSONObject("data");
        // The body keeps the backend's own nesting: data, then configs, then appId.
        assertEquals("1001", body.getJSONObject("data").getJSONObject("configs").getString("appId"));
        // A PUT is refused with a message naming the request type.
        assertEquals("METHOD_INVOKE_FAILED: requestType: PUT not supported",
                WebPages.outcome(WebPages.call(page, "httpRequest", "{\"requestType\":\"PUT\",\"url\":\"api/x\"}")));
        // a POST sends the page's params as the JSON body
        WebPages.send(page, "httpRequest", "{\"requestType\":\"POST\",\"url\":\"api/v1/config/upload\",\"params\":{\"xdConfig\":{\"game\":\"demo\"}}}", "post");
        GameHost.waitUntil("the answer", () -> WebPages.answer(page, "post") != null);
        assertEquals(Map.of("game", "demo"), GameHost.backend().uploadedConfigs().get(0));
        // a failed request hands the backend's error to the page
        WebPages.send(page, "httpRequest", "{\"requestType\":\"POST\",\"url\":\"api/none\",\"params\":{}}", "missing");
        GameHost.waitUntil("the answer", () -> WebPages.answer(page, "missing") != null);
        assertEquals("METHOD_INVOKE_FAILED: http request failed", WebPages.outcome(WebPages.answer(page, "missing")));
        // For the path api/none the backend answers 404, which the page receives as error.code
        // together with the failure message.
        assertEquals(404, WebPages.answer(page, "missing").getJSONObject("error").getInt("code"));

        // After init, the device info carries the client id, the app id 1001 from the config, the
        // SDK version and the SDK language.
        JSONObject device = WebPages.call(page, "getDeviceInfo", "{}").getJSONObject("data");
        assertEquals("demo-client", device.getString("clientId"));
        assertEquals("1001", device.getString("appId"));
        assertEquals("7.7.3", device.getString("sdkVer"));
        assertEquals("en_US", device.getString("sdkLang"));

        assertEquals(0, WebPages.call(page, "getScreenInfo", "{}").getJSONObject("data").getInt("orientation"));
        RuntimeEnvironment.setQualifiers("+land");
        // Orientation reads 0 under the default qualifiers and 1 once the land qualifier is added.
        assertEquals(1, WebPages.call(page, "getScreenInfo", "{}").getJSONObject("data").getInt("orientation"));

        WebPages.send(page, "log", "{\"logLevel\":\"WARN\",\"text\":\"from the page\"}", "log");
        // The log tag is XDLogger_ followed by the SDK version, and the WARN level maps to
        // Log.WARN.
        assertTrue(ShadowLog.getLogsForTag("XDLogger_7.7.3").stream()
                .anyMatch(log -> log.type == Log.WARN && log.msg.equals("from the page")));

        // trackEvent reaches the analytics SDK the init set up
        WebPages.send(page, "trackEvent", "{\"trackEvent\":\"open_shop\",\"eventsMap\":{\"tab\":\"gems\"}}", "track");
        // The first logged event named open_shop is picked out, and the page's eventsMap entries
        // become its properties.
        TapTapEvent.LoggedEvent event = TapTapEvent.INSTANCE.getEvents$xd_sdk().stream()
                .filter(logged -> logged.getName().equals("open_shop")).findFirst().get();
        assertEquals("gems", event.getProperties().getString("tab"));
    }
}
