// Stand-in for the maker's login SDK (v3) regions and their web authorize pages.
package com.taptap.sdk;

public enum RegionType {
    CN("https://www.taptap.cn/authorize"),
    IO("https://www.taptap.io/authorize");

    private final String authorizeUrl;

    RegionType(String authorizeUrl) {
        this.authorizeUrl = authorizeUrl;
    }

    public String authorizeUrl() {
        return authorizeUrl;
    }
}
