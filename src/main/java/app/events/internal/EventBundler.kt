/*
 * Builds the Bundle for an app-event request. buildBundle stores the event type and application
 * id, and for the custom-events type it also adds a JSON array from eventsToJson, which asks
 * isImplicitLoggingEnabled whether events with h() true may go in. Each method returns its
 * fallback (null or false) when a_2.d is true, and also returns it after passing any caught
 * Throwable to a_2.b, so no exception leaves this object.
 */
package app.events.internal

import android.os.Bundle
import T.d_2
import app.events.internal.e_2
import i0.B_2
import i0.Y_2
import n0.a_2
import org.json.JSONArray

object EventBundler {
    private val TAG = e_2::class.java.simpleName

    /** @return `null` if there are no custom events to send or building the bundle failed. */
    @JvmStatic
    fun buildBundle(
        eventType: e_2.a_2,
        applicationId: String,
        appEvents: List<d_2>
    ): Bundle? {
        if (a_2.d(EventBundler::class.java)) {
            return null
        }
        try {
            val bundle = Bundle()
            bundle.putString("event", eventType.toString())
            bundle.putString("app_id", applicationId)
            if (e_2.a_2.CUSTOM_APP_EVENTS == eventType) {
                // A null from eventsToJson makes the !! throw, and the catch below turns that into
                // a null result.
                val array = eventsToJson(appEvents, applicationId)!!
                // A custom-events request with no sendable events gets no bundle, while other
                // event types return just event and app_id.
                if (array.length() == 0) {
                    return null
                }
                bundle.putString("custom_events", array.toString())
            }
            return bundle
        } catch (e: Throwable) {
            a_2.b(e, EventBundler::class.java)
            return null
        }
    }

    private fun eventsToJson(
        appEvents: List<d_2>,
        applicationId: String
    ): JSONArray? {
        if (a_2.d(this)) {
            return null
        }
        try {
            val eventsArray = JSONArray()
            val events = appEvents.toMutableList()
            Y.a_2.d(events)
            val enableImplicitLogging = isImplicitLoggingEnabled(applicationId)
            for (event in events) {
                if (event.g()) {
                    // implicit events are only sent when the app settings allow them
                    val isExplicitlyLogged = !event.h()
                    // This skips an event only when h() is true and implicit logging is off; e.g.
                    // three valid events, one with h() true, and settings off, give an array of
                    // two.
                    if (isExplicitlyLogged || enableImplicitLogging && event.h()) {
                        eventsArray.put(event.e())
                    }
                } else {
                    // Events failing g() are only logged and never sent.
                    Y_2.l0(TAG, "Event with invalid checksum: $event")
                }
            }
            return eventsArray
        } catch (e: Throwable) {
            a_2.b(e, this)
            return null
        }
    }

    private fun isImplicitLoggingEnabled(applicationId: String): Boolean {
        if (a_2.d(this)) {
            return false
        }
        try {
            var returnValue = false
            // Missing settings count as implicit logging being disabled.
            val settings = B_2.q(applicationId, false) ?: return returnValue
            returnValue = settings.r()
            return returnValue
        } catch (e: Throwable) {
            a_2.b(e, this)
            return false
        }
    }
}
