/*
 * Stands in for XDGPushUE's native callbacks: a received push and a permission result are each
 * recorded in EngineCallbacks under the method name and callbackID.
 */
package gamehost;

import com.xd.sdk.common.base.XDGError;
import com.xd.sdk.push.XDGPushUE;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The engine's side of XDGPushUE's native callbacks, recorded in {@link EngineCallbacks}.
 */
@Implements(XDGPushUE.class)
public class ShadowXDGPushUE {

    @Implementation
    protected static void onPushReceivedCallback(String title, String content, String data, int callbackID) {
        // The values keep the order title, content, data, so a test reads them at index 0, 1 and
        // 2.
        EngineCallbacks.record("onPushReceivedCallback", callbackID, title, content, data);
    }

    @Implementation
    protected static void onRequestPermissionCallback(boolean success, XDGError error, int callbackID) {
        // Recorded as [success, error].
        EngineCallbacks.record("onRequestPermissionCallback", callbackID, success, error);
    }
}
