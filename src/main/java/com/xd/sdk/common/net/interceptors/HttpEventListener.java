/*
 * OkHttp event listener that logs stages of each call and reports outcomes to HostManager. A call
 * that ends normally resets the host weight, and a call that fails reduces it. FACTORY creates one
 * listener per call and numbers them from 1 with an AtomicLong, so calls started on different
 * threads still get distinct ids. Every override calls the superclass first, then acts.
 */
package com.xd.sdk.common.net.interceptors;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Protocol;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xd.sdk.common.net.HostManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.atomic.AtomicLong;

public class HttpEventListener extends EventListener {
    public final static String TAG = "HttpEventListener";
    public static final Factory FACTORY = new Factory() {
        // getAndIncrement hands out 1 to the first call, 2 to the next, and so on, with no lock
        // needed.
        final AtomicLong nextCallId = new AtomicLong(1L);

        @NonNull
        @Override
        public EventListener create(@NonNull Call call) {
            long callId = nextCallId.getAndIncrement();
            return new HttpEventListener(callId);
        }
    };

    /**
     * Set once by FACTORY for the call this listener was created for.
     */
    final long callId;

    HttpEventListener(long callId) {
        this.callId = callId;
    }

    @Override
    public void callEnd(@NonNull Call call) {
        super.callEnd(call);
        HostManager.getInstance().resetHostWeight();
        Log.i(TAG, "callEnd");
    }

    @Override
    public void callFailed(@NonNull Call call, @NonNull IOException ioe) {
        super.callFailed(call, ioe);
        // Only a failure of the whole call lowers the weight. A failed connection attempt that the
        // call recovers from, reported through connectFailed, does not.
        HostManager.getInstance().reduceHostWeight();
        Log.i(TAG, "callFailed");
    }

    @Override
    public void callStart(@NonNull Call call) {
        super.callStart(call);
        Log.i(TAG, "callStart");
    }

    @Override
    public void connectEnd(@NonNull Call call, @NonNull InetSocketAddress inetSocketAddress, @NonNull Proxy proxy, @Nullable Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        Log.i(TAG, "connectEnd");
    }

    @Override
    public void connectFailed(@NonNull Call call, @NonNull InetSocketAddress inetSocketAddress, @NonNull Proxy proxy, @Nullable Protocol protocol, @NonNull IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        Log.i(TAG, "connectFailed");
    }

    @Override
    public void connectStart(@NonNull Call call, @NonNull InetSocketAddress inetSocketAddress, @NonNull Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        Log.i(TAG, "connectStart");
    }

    @Override
    public void responseBodyEnd(@NonNull Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        Log.i(TAG, "responseBodyEnd");
    }

    @Override
    public void responseBodyStart(@NonNull Call call) {
        super.responseBodyStart(call);
        Log.i(TAG, "responseBodyStart");
    }
}
