package gamehost;

import com.xd.XDGAccountUE;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The engine's side of XDGAccountUE's native callbacks: what the SDK sends back is recorded in
 * {@link EngineCallbacks}; status changes, which carry no callback id, under id -1.
 */
@Implements(XDGAccountUE.class)
public class ShadowXDGAccountUE {

    @Implementation
    protected static void onLoginSuccess(Object successObject, int callbackId) {
        EngineCallbacks.record("onLoginSuccess", callbackId, successObject);
    }

    @Implementation
    protected static void onLoginFail(Object failObject, int callbackId) {
        EngineCallbacks.record("onLoginFail", callbackId, failObject);
    }

    @Implementation
    protected static void onUserStatusChange(int status, String msg) {
        EngineCallbacks.record("onUserStatusChange", -1, status, msg);
    }

    @Implementation
    protected static void onBindComplete(boolean success, Object errorObject, int callbackId) {
        EngineCallbacks.record("onBindComplete", callbackId, success, errorObject);
    }
}
