// Stand-in for TapSDK 3's engine bridge (com.tds.common.bridge): the callback through which a bridge
// service hands its result, as one JSON string, back to the game engine.
package com.tds.common.bridge;

public interface BridgeCallback {
    void onResult(String result);
}
