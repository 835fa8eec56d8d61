/*
 * OkHttp event listener that logs call and connection stages and feeds call outcomes back into
 * HostManager. The shared FACTORY creates one listener per call with a rising id; a call that ends
 * normally resets the host weight, while a failed call lowers it. Connection and body events only
 * log, so only the call-level outcome touches HostManager.
 */
package com.xd.intl.common.net.interceptors;

import android.util.Log;

import androidx.annotation.NonNull;

import com.xd.intl.common.net.HostManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Protocol;

public class HttpEventListener extends EventListener {

    public static final String TAG = "HttpEventListener";

    public static final EventListener.Factory FACTORY = new EventListener.Factory() {
        // AtomicLong keeps ids unique when calls are created on several threads at once; the first
        // call gets 1.
        final AtomicLong nextCallId = new AtomicLong(1L);

        @NonNull
        @Override
        public EventListener create(@NonNull Call call) {
            long callId = nextCallId.getAndIncrement();
            return new HttpEventListener(callId);
        }
    };

    final long callId;

    HttpEventListener(long callId) {
        this.callId = callId;
    }
    @Override
    public void callEnd(@NonNull Call call) {
        super.callEnd(call);
        // No call or host is passed to HostManager here, so it acts on its own state.
        HostManager.getInstance().resetHostWeight();
        Log.i(TAG, "callEnd");
    }

    @Override
    public void callFailed(@NonNull Call call, @NonNull IOException ioe) {
        super.callFailed(call, ioe);
        // Counterpart to callEnd: OkHttp reports each call as either ended or failed, so a call
        // moves the weight in one direction only.
        HostManager.getInstance().reduceHostWeight();
        Log.i(TAG, "callFailed");
    }

    @Override
    public void callStart(@NonNull Call call) {
        super.callStart(call);
        Log.i(TAG, "callStart");
    }

    @Override
    public void connectEnd(@NonNull Call call, @NonNull InetSocketAddress inetSocketAddress,
                           @NonNull Proxy proxy, Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        Log.i(TAG, "connectEnd");
    }

    @Override
    public void connectFailed(@NonNull Call call, @NonNull InetSocketAddress inetSocketAddress,
                              @NonNull Proxy proxy, Protocol protocol,
                              @NonNull IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        Log.i(TAG, "connectFailed");
    }

    @Override
    public void connectStart(@NonNull Call call, @NonNull InetSocketAddress inetSocketAddress,
                             @NonNull Proxy proxy) {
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
