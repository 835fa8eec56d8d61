package gamehost;

import com.xd.XDGCommonUE;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The engine's side of XDGCommonUE's native callbacks: what the SDK sends back is recorded in
 * {@link EngineCallbacks}.
 */
@Implements(XDGCommonUE.class)
public class ShadowXDGCommonUE {

    @Implementation
    protected static void onInitSDKCompleted(boolean isSuccess, String data, int id) {
        EngineCallbacks.record("onInitSDKCompleted", id, isSuccess, data);
    }

    @Implementation
    protected static void onOpenWebPageCompleted(int action, String data, int id) {
        EngineCallbacks.record("onOpenWebPageCompleted", id, action, data);
    }
}
