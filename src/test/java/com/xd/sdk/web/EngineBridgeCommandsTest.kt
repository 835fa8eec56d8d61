/*
 * Drives the engine bridge's common service with JSON commands, sent the way an engine would send
 * them, and checks two things: the SDK state each command changes, and the JSON results handed
 * back to the handler registered as "engine". The single test runs in a fixed order: language,
 * init, tracking, a shown web page, a preload, a store review, and then the error cases. Every
 * result lands in the shared results list, and the test consumes that list from its head with
 * removeAt(0), so one unexpected extra result would shift every later check. The command helper
 * builds each request, and assertError reads one error result.
 */
package com.xd.sdk.web

import com.taptap.sdk.core.TapTapEvent
import com.xd.XDGCommonUE
import com.xd.sdk.common.XDGCommon
import com.xd.sdk.enginebridge.BridgeException
import com.xd.sdk.enginebridge.EngineBridge
import gamehost.GameHost
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowRecordingWebView::class])
class EngineBridgeCommandsTest {

    /**
     * The init result arrives asynchronously and is awaited with waitUntil, so the list is read
     * while the handler may still be adding to it; a copy-on-write list lets both sides work
     * without locking.
     */
    private val results = CopyOnWriteArrayList<JSONObject>()

    @Test
    fun theEngineRunsTheCommonServiceByJsonCommands() {
        val game = GameHost.startGame()
        EngineBridge.init(game)
        // Registering before the first command gives every later result, including the init
        // result, somewhere to go.
        EngineBridge.registerHandler("engine") { results.add(JSONObject(it)) }

        // No callback id is given, so no result is expected; only the changed language is checked.
        command("setLanguage", """{"langType":4}""")
        assertEquals(4, XDGCommonUE.getLanguage())

        // Switching the agreement UI off before initSDK lets the init result come back without any
        // screen shown to answer.
        XDGCommonUE.setAgreementUIEnable(false)
        // Here the init parameters sit nested under an "initSDK" key inside args, while
        // setLanguage keeps its field at the top level.
        command("initSDK", """{"initSDK":{"lang":2,"channel":"demo"}}""", "init-1")
        GameHost.waitUntil("the init result") { results.isNotEmpty() }
        val init = results.removeAt(0)
        assertEquals(0, init.getInt("code"))
        assertEquals("init-1", init.getString("callbackId"))
        // content is itself JSON, carried as a string inside the result, so it is compared as
        // exact text.
        assertEquals("""{"success":true,"message":""}""", init.getString("content"))
        assertTrue(XDGCommon.isInitialized())

        // properties goes in as a JSON string rather than a nested object, and the recorded
        // event's properties print back as that same text.
        command("trackEvent", JSONObject().put("eventName", "bridge_open").put("properties", """{"tab":"shop"}""").toString())
        assertEquals("bridge_open" to """{"tab":"shop"}""", TapTapEvent.events.last().let { it.name to it.properties.toString() })
        // Role fields become user properties: serverId "s-4" becomes current_server, and roleLevel
        // 9 becomes level.
        command("trackRole", """{"trackRole":{"serverId":"s-4","roleId":"r-1","roleName":"Mage","roleLevel":9}}""")
        assertEquals("s-4", TapTapEvent.userProperties.getString("current_server"))
        assertEquals(9, TapTapEvent.userProperties.getInt("level"))
        // No command since init carried a callback id, so none of them may add to results; the
        // next removeAt(0) must find the page's message.
        command("customerId", """{"customerId":"customer-2"}""")

        // the page opens in the game and its message comes back under the command's id
        val url = WebPages.page("bridge")
        // The page URL travels as the value of the "openWebPage" key, and page-1 is the id its
        // messages come back under.
        command("openWebPage", JSONObject().put("openWebPage", url).toString(), "page-1")
        // Idling the main looper runs the posted show of the page before the test looks it up.
        ShadowLooper.idleMainLooper()
        val webView = WebPages.shown(game)
        // The page's gameMessage comes back as a result under page-1, with actionType 1 inside its
        // JSON content.
        WebPages.send(webView, "gameMessage", """{"gift":1}""", "c1")
        val page = results.removeAt(0)
        assertEquals("page-1", page.getString("callbackId"))
        assertEquals(1, JSONObject(page.getString("content")).getInt("actionType"))
        WebPages.send(webView, "closePage", "{}", "c2")
        // Whatever the close sends back is dropped, so that the empty-list check after storeReview
        // holds.
        results.clear()

        Thread.sleep(600)
        val warm = WebPages.page("bridge-warm")
        // A preload carries no callback id, so it adds nothing to results.
        command("preload", JSONObject().put("preload", warm).toString())
        ShadowLooper.idleMainLooper()
        // The preloaded view is found by the first URL it loaded, through the recording shadow
        // installed by @Config.
        assertNotNull(ShadowRecordingWebView.firstLoading(warm))

        command("storeReview", "{}")
        // storeReview starts a market intent for the package id com.xd.sdk.
        assertEquals("market://details?id=com.xd.sdk",
            shadowOf(game).nextStartedActivity.dataString)
        // The empty list shows that neither the preload nor the store review answered the engine.
        assertTrue(results.isEmpty())

        // what the engine gets when a command cannot run
        command("open", "{}", "e-1", service = "XDGBridgeShop")
        assertError("e-1", BridgeException.ServiceError().message)
        // An unknown method on a known service gives MethodError.
        command("shutdown", "{}", "e-2")
        assertError("e-2", BridgeException.MethodError().message)
        command("setLanguage", """{"langType":"four"}""", "e-3")
        // The string "four" fails the int read; the message starts with ArgsError's text and then
        // carries the parser's detail, so only that prefix is compared.
        assertError("e-3", BridgeException.ArgsError("""JSONObject["langType"] is not a int.""").message, prefixOnly = true)
        // The failed command leaves the language where init put it: setLanguage set 4, initSDK's
        // lang then set 2, and the bad call changed nothing.
        assertEquals(2, XDGCommonUE.getLanguage())
        // A method made only of a space counts as empty, giving ParseError with that message.
        command(" ", "{}", "e-4")
        assertError("e-4", BridgeException.ParseError("service or method is empty").message)
        // Text that is not JSON cannot yield a callback id, so the error comes back with an empty
        // callbackId.
        EngineBridge.callHandler("{not json")
        assertError("", BridgeException.ParseError().message)
    }

    /**
     * The callback flag is true only when an id is given; otherwise callbackId is sent as "".
     * onceTime is true on every call, and args travels as a string, not a nested object.
     */
    private fun command(method: String, args: String, callbackId: String? = null, service: String = "XDGBridgeCommon") {
        EngineBridge.callHandler(JSONObject().put("service", service).put("method", method).put("args", args)
            .put("callback", callbackId != null).put("callbackId", callbackId ?: "").put("onceTime", true).toString())
    }

    /**
     * Consumes the head result and expects code -1 and the given callback id.
     */
    private fun assertError(callbackId: String, message: String?, prefixOnly: Boolean = false) {
        val error = results.removeAt(0)
        assertEquals(-1, error.getInt("code"))
        assertEquals(callbackId, error.getString("callbackId"))
        // With prefixOnly, the message argument is ignored and the result is only required to
        // start with the default ArgsError message.
        if (prefixOnly) {
            assertTrue(error.getString("message"), error.getString("message").startsWith(BridgeException.ArgsError().message!!))
        } else {
            assertEquals(message, error.getString("message"))
        }
    }
}
