/*
 * Passes Custom Tabs service connection events on to an IServiceConnectionCallback: a connect
 * event forwards the CustomTabsClient, and a disconnect event forwards nothing. The callback is
 * held only through a WeakReference, so once it has been garbage-collected both events are dropped
 * without notice.
 */
package com.xd.sdk.common.cct;

import android.content.ComponentName;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;

import java.lang.ref.WeakReference;

public class CCTServiceConnection extends CustomTabsServiceConnection {

    /**
     * Because the reference is weak, this connection alone does not keep the listener reachable.
     */
    private final WeakReference<IServiceConnectionCallback> mConnectionCallback;

    public CCTServiceConnection(IServiceConnectionCallback callback) {
        mConnectionCallback = new WeakReference<>(callback);
    }

    @Override
    public void onCustomTabsServiceConnected(@NonNull ComponentName name, @NonNull CustomTabsClient client) {
        IServiceConnectionCallback ref = mConnectionCallback.get();
        if (ref != null) {
            ref.onServiceConnected(client);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        IServiceConnectionCallback ref = mConnectionCallback.get();
        if (ref != null) {
            ref.onServiceDisconnected();
        }
    }
}
