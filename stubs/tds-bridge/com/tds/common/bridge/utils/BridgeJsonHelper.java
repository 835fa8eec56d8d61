// Stand-in for TapSDK 3's engine bridge (com.tds.common.bridge.utils): turns a result object (maps,
// lists, numbers, strings, booleans, nested) into the JSON text sent back to the game engine.
package com.tds.common.bridge.utils;

import com.google.gson.Gson;

public class BridgeJsonHelper {
    private static final Gson GSON = new Gson();

    public static String object2JsonString(Object object) {
        return GSON.toJson(object);
    }
}
