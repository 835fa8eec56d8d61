/*
 * Static factories for the networking stack. getOkHttpClientBuilder returns an OkHttp builder with
 * body logging in debug mode, the shared event listener and any caller-supplied interceptors.
 * buildRetrofit wraps a built client with Gson converters and RxJava2 call adapters.
 */
package com.xd.intl.common.net;

import androidx.annotation.NonNull;

import com.xd.intl.common.net.interceptors.HttpEventListener;
import com.xd.intl.common.net.interceptors.HttpLoggingInterceptor;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.GsonUtils;

import io.reactivex.schedulers.Schedulers;

import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public final class NetworkHelper {

    private NetworkHelper() {
    }

    @NonNull
    public static Retrofit buildRetrofit(String baseUrl, OkHttpClient okHttpClient) {
        // Retrofit asks converter factories in the order they were added, so the SDK's own Gson
        // converter gets the first chance at each type. Calls are subscribed on the io scheduler.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(com.xd.intl.common.net.converter.GsonConverterFactory.create(GsonUtils.getGson()))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build();
    }

    @NonNull
    public static OkHttpClient.Builder getOkHttpClientBuilder(List<Interceptor> headerInterceptors) {
        // Added before the caller's interceptors, so it runs first in the chain and logs the
        // request before they change it.
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder()
                .addInterceptor(
                        new HttpLoggingInterceptor()
                                .setLevel(EnvHelper.isLogDebuggable() ? HttpLoggingInterceptor.Level.BODY
                                        : HttpLoggingInterceptor.Level.NONE))
                .eventListenerFactory(HttpEventListener.FACTORY);

        // A null or empty list adds nothing.
        if (headerInterceptors != null && !headerInterceptors.isEmpty()) {
            for (Interceptor interceptor : headerInterceptors) {
                httpClientBuilder.addInterceptor(interceptor);
            }
        }
        // Returns the builder rather than a client, so callers can add settings before calling
        // build.
        return httpClientBuilder;
    }
}
