/*
 * Cuts connect, read and write timeouts to three seconds for requests whose full URL contains one
 * of three API paths. All other requests keep the client's configured timeouts.
 */
package com.xd.sdk.common.net.interceptors;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class DynamicTimeoutInterceptor implements Interceptor {

    /**
     * Shared by all three matched paths, not only the one for repaying orders.
     */
    private static final int DEFINE_TIME_OUT_SECONDS_REPAY_ORDERS = 3; //单位秒

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        String url = request.url().toString();
        // Matching is a plain substring test on the whole URL, query string included, so these
        // paths are matched wherever they appear.
        if (!TextUtils.isEmpty(url) && (url.contains("/api/init/v1/config")
                || url.contains("/order/v1/user/repayOrders")
                || url.contains("/api/init/v2/agreement"))) {
            // The shorter timeouts apply only to this chain's proceed call, leaving the client's
            // settings unchanged for other requests.
            return chain
                    .withConnectTimeout(DEFINE_TIME_OUT_SECONDS_REPAY_ORDERS, TimeUnit.SECONDS)
                    .withReadTimeout(DEFINE_TIME_OUT_SECONDS_REPAY_ORDERS, TimeUnit.SECONDS)
                    .withWriteTimeout(DEFINE_TIME_OUT_SECONDS_REPAY_ORDERS, TimeUnit.SECONDS)
                    .proceed(request);
        }

        return chain.proceed(request);
    }
}
