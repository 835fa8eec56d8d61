// Stand-in for the maker's device-id SDK (v3) callback.
package com.taptap.sdk.themis.lite;

public interface ThemisLiteCallback {
    void tdidCallback(String tdid);

    void gidDataCallback(String gidData);
}
