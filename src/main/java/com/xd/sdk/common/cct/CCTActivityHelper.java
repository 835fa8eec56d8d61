/*
 * Keeps at most one Custom Tabs service binding per helper. bindCustomTabsService creates a
 * CCTServiceConnection and gives it this helper as its IServiceConnectionCallback.
 * onServiceConnected stores and warms the client, and getSession lazily builds one session from
 * that client. A non-null mConnection marks a held binding, so repeated bind or unbind calls do
 * nothing. Unbinding or a lost connection drops the client and the session together.
 */
package com.xd.sdk.common.cct;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import java.util.List;

/**
 * Binds the Custom Tabs service of the browser that CustomTabUtils picks, keeps its session and
 * reports connection changes to the activity.
 */
public class CCTActivityHelper implements IServiceConnectionCallback {

    private CustomTabsSession mCustomTabsSession;
    private CustomTabsClient mClient;
    private CustomTabsServiceConnection mConnection;
    private IConnectionCallback mConnectionCallback;

    public interface IConnectionCallback {
        void onCustomTabsConnected();

        void onCustomTabsDisconnected();
    }

    public void setConnectionCallback(IConnectionCallback connectionCallback) {
        this.mConnectionCallback = connectionCallback;
    }

    /**
     * Returns quietly when already bound or when no browser package is found. A failed bind resets
     * mConnection to null so a later call can retry.
     */
    public void bindCustomTabsService(Activity activity) {
        if (mConnection != null) {
            return;
        }
        String packageName = CustomTabUtils.getChromePackage();
        if (packageName == null) {
            return;
        }
        mConnection = new CCTServiceConnection(this);
        if (!CustomTabsClient.bindCustomTabsService(activity, packageName, mConnection)) {
            mConnection = null;
        }
    }

    public void unbindCustomTabsService(Activity activity) {
        if (mConnection == null) {
            return;
        }
        // The client and session are cleared here too, because unbindService does not itself lead
        // to onServiceDisconnected.
        activity.unbindService(mConnection);
        mClient = null;
        mCustomTabsSession = null;
        mConnection = null;
    }

    /**
     * Null until the service is connected.
     */
    public CustomTabsSession getSession() {
        // A session belongs to its client, so a lost client also drops the cached session.
        // Otherwise the first call creates a session and later calls reuse it.
        if (mClient == null) {
            mCustomTabsSession = null;
        } else if (mCustomTabsSession == null) {
            mCustomTabsSession = mClient.newSession(null);
        }
        return mCustomTabsSession;
    }

    public boolean mayLaunchUrl(Uri uri, Bundle extras, List<Bundle> otherLikelyBundles) {
        if (mClient == null) {
            return false;
        }
        CustomTabsSession session = getSession();
        return session != null && session.mayLaunchUrl(uri, extras, otherLikelyBundles);
    }

    @Override
    public void onServiceConnected(CustomTabsClient client) {
        mClient = client;
        mClient.warmup(0L);
        if (mConnectionCallback != null) {
            mConnectionCallback.onCustomTabsConnected();
        }
    }

    @Override
    public void onServiceDisconnected() {
        mClient = null;
        mCustomTabsSession = null;
        if (mConnectionCallback != null) {
            mConnectionCallback.onCustomTabsDisconnected();
        }
    }
}
