/*
 * OkHttp interceptor that redirects requests whose host HostManager reports as dynamic. It
 * replaces the scheme, host and port with those of the current poll base URL and keeps the path,
 * query and the rest of the request unchanged. Requests to any other host pass through untouched.
 */
package com.xd.sdk.common.net.interceptors;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import androidx.annotation.NonNull;

import com.xd.sdk.common.net.HostManager;

import java.io.IOException;

public class ChangeHostInterceptor implements Interceptor {
    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        String baseUrl = url.host();
        // Redirect dynamic hosts to the currently polled base URL
        if (HostManager.getInstance().isContainsDynamicHostUrl(baseUrl)) {
            Request.Builder builder = request.newBuilder();
            // Read on every matching request, so a HostManager switch of the poll URL applies from
            // the next call.
            HttpUrl newBaseUrl = HttpUrl.get(HostManager.getInstance().getPollBaseUrl());
            // The port is set explicitly, so it does not fall back to the old URL's port when the
            // scheme changes.
            HttpUrl newFullUrl = url.newBuilder().scheme(newBaseUrl.scheme()).host(newBaseUrl.host()).port(newBaseUrl.port()).build();
            return chain.proceed(builder.url(newFullUrl).build());
        }
        return chain.proceed(request);
    }
}
