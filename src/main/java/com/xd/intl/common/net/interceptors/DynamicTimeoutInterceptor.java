/*
 * Shortens connect, read and write timeouts to 3 seconds for requests whose URL hits the config,
 * repay-orders or agreement endpoints, leaving all other requests on the client's own timeouts.
 */
package com.xd.intl.common.net.interceptors;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class DynamicTimeoutInterceptor  implements Interceptor {

    private static final int DEFINE_TIME_OUT_SECONDS_REPAY_ORDERS = 3;

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();

        String url = request.url().toString();
        // Plain substring test on the full URL text, so the paths also match when followed by more
        // segments or a query.
        if (!TextUtils.isEmpty(url) && (url.contains("/api/init/v1/config") || url.contains("/order/v1/user/repayOrders") || url.contains("/api/init/v2/agreement"))) {
            return chain
                    .withConnectTimeout(DEFINE_TIME_OUT_SECONDS_REPAY_ORDERS, TimeUnit.SECONDS)
                    .withReadTimeout(DEFINE_TIME_OUT_SECONDS_REPAY_ORDERS, TimeUnit.SECONDS)
                    .withWriteTimeout(DEFINE_TIME_OUT_SECONDS_REPAY_ORDERS, TimeUnit.SECONDS)
                    .proceed(request);
        } else {
            return chain.proceed(request);
        }
    }
}
