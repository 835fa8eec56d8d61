package gamehost;

import com.pellavo.androidstatshelper.XDPerfBridge;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's libxdperf under the sampler: the key check refuses every key, as no key is issued
 * here, and each call that reaches the library is kept in order.
 */
@Implements(XDPerfBridge.class)
public class ShadowXDPerfBridge {

    public static final List<String> CALLS = new CopyOnWriteArrayList<>();

    @Implementation
    protected static boolean Init(String appID, String appKey, String appName, String buildDisplay) {
        CALLS.add("Init " + appID + " " + appKey + " " + appName + " " + buildDisplay);
        return false;
    }

    @Implementation
    protected static void PostInit(String uid, String outputPath, String gpuVersion, String backend,
                                   String androidSDKVer, String deviceID) {
        CALLS.add("PostInit " + uid);
    }

    @Implementation
    protected static void Begin(String appId) {
        CALLS.add("Begin " + appId);
    }

    @Implementation
    protected static void End() {
        CALLS.add("End");
    }
}
