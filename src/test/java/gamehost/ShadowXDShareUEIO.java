package gamehost;

import com.xd.XDShareUEIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The engine's side of XDShareUEIO's native callbacks (the older share API): what the SDK sends
 * back is recorded in {@link EngineCallbacks}.
 */
@Implements(XDShareUEIO.class)
public class ShadowXDShareUEIO {

    @Implementation
    protected static void onCancel(int callbackId) {
        EngineCallbacks.record("onCancel", callbackId);
    }

    @Implementation
    protected static void onFail(int callbackId, int errCode, String errStr) {
        EngineCallbacks.record("onFail", callbackId, errCode, errStr);
    }

    @Implementation
    protected static void onSuccess(int callbackId) {
        EngineCallbacks.record("onSuccess", callbackId);
    }
}
