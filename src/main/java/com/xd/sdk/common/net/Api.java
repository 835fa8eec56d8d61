/*
 * Creates and caches Retrofit-backed service proxies for the SDK's backend hosts. It keeps one
 * Retrofit per base URL in retrofitMap, which all three factory methods share under the instance
 * lock. Each typed getter resolves a host through HostManager, picks a factory (plain, business
 * with extra interceptors, or plain with a timeout) and keeps the resulting proxy in a field. The
 * cache key is only the base URL, so whichever factory first builds a URL decides that client's
 * interceptors and timeouts for every later caller.
 */
package com.xd.sdk.common.net;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import com.xd.sdk.common.net.config.ApiEndpoint;
import com.xd.sdk.common.net.interceptors.ChangeHostInterceptor;
import com.xd.sdk.common.net.interceptors.CommonQueriesRewriteInterceptor;
import com.xd.sdk.common.net.interceptors.DynamicTimeoutInterceptor;
import com.xd.sdk.common.net.interceptors.ServerTimeInterceptor;
import com.xd.sdk.common.net.service.CommonApi;
import com.xd.sdk.common.net.service.DBApiService;
import com.xd.sdk.common.net.service.IpApiService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;

public final class Api {
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile Api sInstance;
    public static final int DEFINE_TIME_OUT_3_SECONDS = 3;
    private final Map<String, Retrofit> retrofitMap = new HashMap<>();

    private CommonApi mCommonApiService;
    private DBApiService mDBApiService;
    private IpApiService mIpApiService;

    /**
     * HostManager is initialised here, before any getter asks it for a base URL.
     */
    private Api() {
        HostManager.getInstance().init();
    }

    public static Api getInstance() {
        if (sInstance == null) {
            synchronized (Api.class) {
                if (sInstance == null) {
                    sInstance = new Api();
                }
            }
        }
        return sInstance;
    }

    private String getXDBizBaseUrl() {
        return HostManager.getInstance().getXDBaseUrl();
    }

    public CommonApi getCommonApiService() {
        // The proxy is built once, so a later change to the business base URL does not affect the
        // cached proxy.
        if (mCommonApiService == null) {
            mCommonApiService = getXDBizService(CommonApi.class);
        }
        return mCommonApiService;
    }

    public DBApiService getDBApiService() {
        if (mDBApiService == null) {
            mDBApiService = getService(
                    HostManager.getReplacedHost(ApiEndpoint.DB.getByRegionType()),
                    DBApiService.class);
        }
        return mDBApiService;
    }

    public IpApiService getIpApiService() {
        if (mIpApiService == null) {
            // Uses the 3-second timeout for connect, read and write, but only if no Retrofit for
            // this URL was cached earlier.
            mIpApiService = getService(HostManager.getReplacedHost(ApiEndpoint.IP.getByRegionType()), IpApiService.class, DEFINE_TIME_OUT_3_SECONDS);
        }
        return mIpApiService;
    }

    public synchronized <T> T getService(String baseUrl, Class<T> service) {
        Retrofit retrofit = retrofitMap.get(baseUrl);
        if (retrofit == null) {
            retrofit = NetworkHelper.buildRetrofit(baseUrl, NetworkHelper.getOkHttpClientBuilder(null).build());
            retrofitMap.put(baseUrl, retrofit);
        }
        return retrofit.create(service);
    }

    /**
     * Reads the current business base URL on every call, so a changed host gets its own Retrofit
     * entry while earlier entries stay cached.
     */
    public synchronized <T> T getXDBizService(Class<T> service) {
        final String baseUrl = getXDBizBaseUrl();
        Retrofit retrofit = retrofitMap.get(baseUrl);
        if (retrofit == null) {
            // These run in list order after the logging interceptor that NetworkHelper adds, so
            // each one sees the request as the one before it rewrote it.
            List<Interceptor> interceptors = new ArrayList<>();
            interceptors.add(new ChangeHostInterceptor());
            interceptors.add(new DynamicTimeoutInterceptor());
            interceptors.add(new CommonQueriesRewriteInterceptor());
            interceptors.add(new ServerTimeInterceptor());
            retrofit = NetworkHelper.buildRetrofit(baseUrl, NetworkHelper.getOkHttpClientBuilder(interceptors).build());
            retrofitMap.put(baseUrl, retrofit);
        }
        return retrofit.create(service);
    }

    public synchronized <T> T getService(String baseUrl, Class<T> service, int timeoutInSecond) {
        Retrofit retrofit = retrofitMap.get(baseUrl);
        if (retrofit == null) {
            OkHttpClient.Builder okHttpClientBuilder = NetworkHelper.getOkHttpClientBuilder(null);
            // Zero or a negative value leaves OkHttp's default timeouts in place, and the timeout
            // is applied only when this call creates the Retrofit for the URL.
            if (timeoutInSecond > 0) {
                okHttpClientBuilder.connectTimeout(timeoutInSecond, TimeUnit.SECONDS)
                        .readTimeout(timeoutInSecond, TimeUnit.SECONDS)
                        .writeTimeout(timeoutInSecond, TimeUnit.SECONDS);
            }
            retrofit = NetworkHelper.buildRetrofit(baseUrl, okHttpClientBuilder.build());
            retrofitMap.put(baseUrl, retrofit);
        }
        return retrofit.create(service);
    }
}
