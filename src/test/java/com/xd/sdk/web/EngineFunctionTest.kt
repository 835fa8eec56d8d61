/*
 * Checks the route from the SDK to the engine through BridgeExtension. With no handler registered,
 * the bridge answers the caller itself with an error. Once an Unreal handler pointer is
 * registered, calls are recorded by ShadowBridgeExtension in CALLS, and invokeEngineCallback
 * routes the engine's answer back by callback id. A page's interceptor message follows the same
 * route, and its answer returns to the page as a response. A Unity handler registered last takes
 * over the calls. Every answer goes into one answers list, so each step's assertions depend on the
 * steps before it.
 */
package com.xd.sdk.web

import com.xd.sdk.common.XDGCommon
import com.xd.sdk.enginebridge.BridgeExtension
import com.xd.sdk.enginebridge.IBridgeCallback
import gamehost.ShadowBridgeExtension
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class EngineFunctionTest {

    @Test
    fun theSdkCallsTheEngineAndGetsItsAnswers() {
        val game = WebPages.startSdk()
        val answers = mutableListOf<String>()
        // Collects every answer the bridge delivers, in order, for the whole test.
        val callback = IBridgeCallback { answers.add(it) }

        // no engine handler yet: the bridge answers itself
        BridgeExtension.callEngineFunction("getRoleInfo", "{}", false, callback)
        // Without a handler, the bridge answers at once with code -1 instead of reaching an
        // engine.
        assertEquals(-1, JSONObject(answers.removeAt(0)).getInt("code"))
        BridgeExtension.callEngineFunction("", "{}", false, callback)
        // An empty function name also gets an immediate answer, whose message field holds the text
        // "null".
        assertEquals("null", JSONObject(answers.removeAt(0)).getString("message"))

        // the Unreal handler: a once-only callback is answered one time, a kept one until it is cancelled
        BridgeExtension.registerUEEngineFunction(42L)
        // onceTime true: the first engine answer is delivered and the callback is then dropped, so
        // the second invoke below reaches no one.
        BridgeExtension.callEngineFunction("getRoleInfo", """{"slot":1}""", true, callback)
        val once = ShadowBridgeExtension.CALLS.last()
        assertEquals(listOf(42L, "getRoleInfo", """{"slot":1}"""), listOf(once.ptr, once.functionName, once.params))
        BridgeExtension.invokeEngineCallback(once.callbackId, """{"role":"Mage"}""")
        BridgeExtension.invokeEngineCallback(once.callbackId, """{"role":"again"}""")
        assertEquals(listOf("""{"role":"Mage"}"""), answers)
        // null params reach the engine as an empty string. With onceTime false, the callback stays
        // until cancelEngineCallback removes it.
        BridgeExtension.callEngineFunction("onFrame", null, false, callback)
        val kept = ShadowBridgeExtension.CALLS.last()
        assertEquals("", kept.params)
        BridgeExtension.invokeEngineCallback(kept.callbackId, "1")
        BridgeExtension.invokeEngineCallback(kept.callbackId, "2")
        BridgeExtension.cancelEngineCallback(kept.callbackId)
        BridgeExtension.invokeEngineCallback(kept.callbackId, "3")
        // Trace: "Mage" from the once-only call, then "1" and "2" from the kept one; "again" and
        // "3" come after their callbacks are gone and are dropped.
        assertEquals(listOf("""{"role":"Mage"}""", "1", "2"), answers)

        // a page's interceptor call goes to the engine, and the engine's reply back to the page
        BridgeExtension.registerUEEngineFunction(43L)
        val page = WebPages.page("intercept")
        XDGCommon.openWebPage(game, page, null)
        ShadowLooper.idleMainLooper()
        val webView = WebPages.shown(game)
        // The page's interceptor data is forwarded as params under the function name
        // "interceptor", with its fields such as sku kept.
        WebPages.send(webView, "interceptor", """{"functionName":"buy","sku":"gem"}""", "cb_buy")
        val intercepted = ShadowBridgeExtension.CALLS.last()
        assertEquals("interceptor", intercepted.functionName)
        assertEquals("gem", JSONObject(intercepted.params).getString("sku"))
        // The engine's answer is posted toward the page, which is why the looper is idled before
        // the page's last message is read.
        BridgeExtension.invokeEngineCallback(intercepted.callbackId, """{"bought":true}""")
        ShadowLooper.idleMainLooper()
        val reply = WebPages.lastMessage(webView)
        // The reply names the page's own callback id, cb_buy, as responseId and carries the
        // engine's JSON as responseData.
        assertEquals("cb_buy", reply.getString("responseId"))
        assertTrue(JSONObject(reply.getString("responseData")).getBoolean("bought"))
        // a call named as a callback wants no reply: no callback id goes to the engine
        WebPages.send(webView, "interceptor", """{"functionName":"onBuyCallback"}""", "cb_done")
        assertEquals("", ShadowBridgeExtension.CALLS.last().callbackId)

        // a Unity handler, once registered, takes the calls instead of Unreal
        val unity = mutableListOf<String>()
        BridgeExtension.registerEngineFunction(object : BridgeExtension.EngineFunction {
            override fun callEngineFunction(functionName: String, params: String?, onceTime: Boolean, callback: IBridgeCallback?) {
                // The Unity handler answers synchronously, inside the call.
                unity.add("$functionName $params $onceTime")
                callback?.onResult("unity:$functionName")
            }
        })
        val before = ShadowBridgeExtension.CALLS.size
        BridgeExtension.callEngineFunction("getRoleInfo", "{}", true, callback)
        assertEquals(listOf("getRoleInfo {} true"), unity)
        assertEquals("unity:getRoleInfo", answers.last())
        // The unchanged CALLS size shows the Unreal path was not used for this call.
        assertEquals(before, ShadowBridgeExtension.CALLS.size)
    }
}
