// Stand-in for Xiaohongshu's share SDK (com.xingin.xhssharesdk.model.config): the SDK's settings,
// of which the FileProvider authority is used to hand local files to the app.
package com.xingin.xhssharesdk.model.config;

public class XhsShareGlobalConfig {
    private String fileProviderAuthority;

    public XhsShareGlobalConfig setEnableLog(boolean enable) {
        return this;
    }

    public XhsShareGlobalConfig setClearCacheWhenShareComplete(boolean clear) {
        return this;
    }

    public XhsShareGlobalConfig setFileProviderAuthority(String authority) {
        fileProviderAuthority = authority;
        return this;
    }

    public String getFileProviderAuthority() {
        return fileProviderAuthority;
    }
}
