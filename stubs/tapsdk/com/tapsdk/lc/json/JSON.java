// Stand-in for the maker's JSON helper: reading and writing are handed on to Gson.
package com.tapsdk.lc.json;

import com.google.gson.Gson;

public final class JSON {

    private static final Gson GSON = new Gson();

    private JSON() {
    }

    /** Null for null or empty text; Gson's JsonSyntaxException for text that is not JSON. */
    public static <T> T parseObject(String text, TypeReference<T> type) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        return GSON.fromJson(text, type.getType());
    }

    public static String toJSONString(Object object) {
        return GSON.toJson(object);
    }
}
