package gamehost;

import com.xd.XDGShareUE;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The engine's side of XDGShareUE's native callbacks: what the SDK sends back is recorded in
 * {@link EngineCallbacks}.
 */
@Implements(XDGShareUE.class)
public class ShadowXDGShareUE {

    @Implementation
    protected static void nativeOnFailed(int errCode, String message, int callbackID) {
        EngineCallbacks.record("nativeOnFailed", callbackID, errCode, message);
    }

    @Implementation
    protected static void nativeOnCancel(int callbackID) {
        EngineCallbacks.record("nativeOnCancel", callbackID);
    }

    @Implementation
    protected static void nativeOnSuccess(int callbackID) {
        EngineCallbacks.record("nativeOnSuccess", callbackID);
    }
}
