/*
 * Follows the TT ad path. Actions logged before init are held, and the game's init with
 * XDConfigAds.json starts TT with the config's app id and channel. The held actions then go out,
 * newest first. Errors for bad events go to the callback set on XDADsCore, and the same module is
 * then driven through XDADsBridgeService by the annotated names the engine uses. What TT sent is
 * read back from Robolectric's log under the XDADs tag, by both sent and logged.
 */
package com.xd.ads.subpkg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.epicgames.ue4.GameActivity;
import com.tds.common.bridge.annotation.BridgeMethod;
import com.tds.common.bridge.annotation.BridgeParam;
import com.xd.XDGCommonUE;
import com.xd.ads.subpkg.bridge.XDADsBridgeService;
import com.xd.ads.subpkg.bridge.XDADsBridgeServiceImpl;
import com.xd.ads.subpkg.constant.XDADsActionType;
import com.xd.sdk.common.tracker.ads.ADsSdkHelper;

import gamehost.EngineCallbacks;
import gamehost.GameHost;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsAttributionTest {

    @Test
    public void theTtPathStartsWithTheSdkAndSendsTheEvents() throws Exception {
        GameActivity game = GameHost.startGame();

        // events logged before the ad SDK is up wait for it
        XDADs.logCustomAction("tutorial_done", "{\"step\":3}");
        XDADs.logPredefinedAction(XDADsActionType.UPDATE_LEVEL, "{\"level\":5}");
        // Nothing has gone out yet because the ad SDK has not started.
        assertTrue(sent().isEmpty());

        // a CN game's start: the ad config's TT app and the game's name reach TT's init
        XDGCommonUE.updateConfigFileName("XDConfigAds.json");
        XDGCommonUE.setAgreementUIEnable(false);
        XDGCommonUE.initSDK(game, "demo", "Android-Normal", 2, "", null, 1);
        GameHost.waitUntil("the init result", () -> EngineCallbacks.find("onInitSDKCompleted", 1) != null);
        GameHost.waitUntil("the TT init", () -> logged("init aid: tt-1001, channel: demo"));
        // The held actions leave in reverse: update_level was logged second but is sent before
        // tutorial_done.
        assertEquals(List.of("update_level {\"level\":5}", "tutorial_done {\"step\":3}"), sent());

        assertEquals("demo", XDADs.getChannelName(game));
        assertEquals("TT", XDADsCore.getInstance().getChannelID(game));
        // No click id is known on this path, and the helper gives an empty string rather than
        // null.
        assertEquals("", ADsSdkHelper.getClickId(game));

        List<String> errors = new ArrayList<>();
        XDADsCore.getInstance().setAdsCallback((code, description) -> errors.add(code + " " + description));
        // Three bad events are logged here. The empty name and the level of 0 each report code
        // 1001, while the non-JSON params produce no callback, as the two-entry list below shows.
        XDADs.logCustomAction("", "{}");
        XDADs.logPredefinedAction(XDADsActionType.UPDATE_LEVEL, "{\"level\":0}");
        XDADs.logCustomAction("bad_params", "not json");
        assertEquals(List.of("1001 TT onCustomEvent eventName can't be null or empty, please check!",
                "1001 onEventUpdateLevel params 'level' key's value must be greater than 0."), errors);

        // the same module through its engine service, found by the names the engine uses
        XDADsBridgeService service = new XDADsBridgeServiceImpl();
        assertEquals("7.7.3", call(service, "getADsSDKVersion", Map.of(), game));
        assertEquals("demo", call(service, "getChannelName", Map.of(), game));
        // Action type 14 goes out as the login event, as the final assertion shows.
        call(service, "logPredefinedAction", Map.of("actionType", 14, "paramsJsonStr", "{\"method\":\"TapTap\",\"isSuccess\":true}"), game);
        call(service, "logCustomAction", Map.of("eventName", "shop_open", "paramsJsonStr", "{\"tab\":1}"), game);
        // onResume and setDebuggable send no events, so the last two entries sent are still login
        // and shop_open.
        call(service, "onResume", Map.of(), game);
        call(service, "setDebuggable", Map.of("debuggable", false), game);
        List<String> all = sent();
        assertEquals(List.of("login {\"method\":\"TapTap\",\"isSuccess\":true}", "shop_open {\"tab\":1}"),
                all.subList(all.size() - 2, all.size()));
    }

    /** The host's part of TapSDK 3's engine bridge: the method and its arguments by their annotated names. */
    private static Object call(XDADsBridgeService service, String name, Map<String, Object> args, Activity activity)
            throws Exception {
        // Only methods carrying @BridgeMethod are considered, and the first one whose value equals
        // name is invoked.
        for (Method method : XDADsBridgeService.class.getMethods()) {
            BridgeMethod bridgeMethod = method.getAnnotation(BridgeMethod.class);
            if (bridgeMethod == null || !bridgeMethod.value().equals(name)) {
                continue;
            }
            Object[] values = new Object[method.getParameterCount()];
            for (int i = 0; i < values.length; i++) {
                // An Activity parameter is filled with the caller's activity. A parameter that is
                // neither an Activity nor annotated stays null.
                if (Activity.class.isAssignableFrom(method.getParameterTypes()[i])) {
                    values[i] = activity;
                }
                // The @BridgeParam value names the key looked up in args. A missing key passes
                // null, and if that parameter is a primitive, invoke then throws.
                for (Annotation annotation : method.getParameterAnnotations()[i]) {
                    if (annotation instanceof BridgeParam) {
                        values[i] = args.get(((BridgeParam) annotation).value());
                    }
                }
            }
            return method.invoke(service, values);
        }
        // Reached when no annotated method has the requested name, so a renamed bridge method
        // fails the test here.
        throw new AssertionError("no bridge method " + name);
    }

    /** The events TT's AppLog took, as "name params", from its debug log. */
    private static List<String> sent() {
        // Only messages with the onEventV3 prefix count. The JSON record lies between that prefix
        // and the last "; ", and everything from that separator on is cut off.
        return ShadowLog.getLogsForTag("XDADs").stream()
                .map(log -> log.msg)
                .filter(msg -> msg.startsWith("TTILogger --> onEventV3 "))
                .map(msg -> {
                    try {
                        org.json.JSONObject record = new org.json.JSONObject(
                                msg.substring("TTILogger --> onEventV3 ".length(), msg.lastIndexOf("; ")));
                        // A record with event shop_open and params {"tab":1} becomes "shop_open
                        // {"tab":1}". A malformed record fails the test instead of being skipped.
                        return record.getString("event") + " " + record.get("params");
                    } catch (org.json.JSONException e) {
                        throw new AssertionError(e);
                    }
                })
                .collect(Collectors.toList());
    }

    /**
     * Matches text anywhere in a message, unlike sent, so it can spot the TT init line.
     */
    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("XDADs").stream().anyMatch(log -> log.msg.contains(text));
    }
}
