/*
 * Listener for Custom Tabs service connection events. It receives the CustomTabsClient on connect
 * and a bare notification on disconnect, and CCTServiceConnection forwards both to it.
 */
package com.xd.sdk.common.cct;

import androidx.browser.customtabs.CustomTabsClient;

public interface IServiceConnectionCallback {
    /**
     * 对应{@link androidx.browser.customtabs.CustomTabsServiceConnection#onCustomTabsServiceConnected(android.content.ComponentName, CustomTabsClient)}
     *
     * @param client CustomTabsClient实例.
     */
    void onServiceConnected(CustomTabsClient client);

    /**
     * 对应{@link androidx.browser.customtabs.CustomTabsServiceConnection#onServiceDisconnected(android.content.ComponentName)}
     */
    void onServiceDisconnected();
}
