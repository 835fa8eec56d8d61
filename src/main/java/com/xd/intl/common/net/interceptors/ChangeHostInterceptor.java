/*
 * Redirects requests whose host HostManager lists as dynamic to the current poll base URL,
 * replacing scheme, host and port while keeping path, query and headers; other requests pass
 * through unchanged.
 */
package com.xd.intl.common.net.interceptors;

import androidx.annotation.NonNull;

import com.xd.intl.common.net.HostManager;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ChangeHostInterceptor implements Interceptor {

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl httpUrl = request.url();
        String host = httpUrl.host();
        if (HostManager.getInstance().isContainsDynamicHostUrl(host)) {
            Request.Builder builder = request.newBuilder();
            // Read on every matching request, so a change to the poll base URL in HostManager
            // applies to the next call without rebuilding the client.
            HttpUrl newPollBaseUrl = HttpUrl.parse(HostManager.getInstance().getPollBaseUrl());
            HttpUrl newHttpUrl = httpUrl.newBuilder()
                    .scheme(newPollBaseUrl.scheme())
                    .host(newPollBaseUrl.host())
                    .port(newPollBaseUrl.port())
                    .build();
            Request newRequest = builder.url(newHttpUrl).build();
            return chain.proceed(newRequest);
        }
        return chain.proceed(request);
    }
}
