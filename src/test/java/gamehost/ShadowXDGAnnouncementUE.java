/*
 * Stands in for XDGAnnouncementUE's native callbacks under Robolectric: each call the SDK makes is
 * recorded in EngineCallbacks under its method name and callback id, where a test looks it up.
 */
package gamehost;

import com.xd.XDGAnnouncementUE;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The engine's side of XDGAnnouncementUE's native callbacks, recorded in {@link EngineCallbacks}.
 */
@Implements(XDGAnnouncementUE.class)
public class ShadowXDGAnnouncementUE {

    @Implementation
    protected static void onPageAction(int action, Object info, int callbackId) {
        // The values keep argument order, the action first and then the info.
        EngineCallbacks.record("onPageAction", callbackId, action, info);
    }

    @Implementation
    protected static void onUnreadSuccess(boolean isUnread, int callbackId) {
        EngineCallbacks.record("onUnreadSuccess", callbackId, isUnread);
    }

    /**
     * Success and failure of the unread query go under different names, so a test looks up the one
     * it expects.
     */
    @Implementation
    protected static void onUnreadFail(Object error, int callbackId) {
        EngineCallbacks.record("onUnreadFail", callbackId, error);
    }
}
