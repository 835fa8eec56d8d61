package gamehost;

import com.xd.sdk.enginebridge.BridgeExtension;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The Unreal engine's side of BridgeExtension's native call: each call the SDK makes into the
 * engine is kept here, in order, for the engine (the test) to answer through
 * BridgeExtension.invokeEngineCallback.
 */
@Implements(BridgeExtension.class)
public class ShadowBridgeExtension {

    /** One call into the engine: the handler pointer, the function, its params and the callback id. */
    public static final class Call {
        public final long ptr;
        public final String functionName;
        public final String params;
        public final String callbackId;

        Call(long ptr, String functionName, String params, String callbackId) {
            this.ptr = ptr;
            this.functionName = functionName;
            this.params = params;
            this.callbackId = callbackId;
        }
    }

    public static final List<Call> CALLS = new CopyOnWriteArrayList<>();

    @Implementation
    protected void callUEFunction(long ptr, String functionName, String params, String callbackId) {
        CALLS.add(new Call(ptr, functionName, params, callbackId));
    }
}
