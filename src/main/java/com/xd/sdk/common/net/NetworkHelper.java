/*
 * Builds the OkHttp clients and Retrofit instances that Api uses, giving every client a logging
 * interceptor, the shared HTTP event listener and any extra interceptors the caller passes.
 */
package com.xd.sdk.common.net;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import androidx.annotation.NonNull;

import com.xd.sdk.common.net.converter.GsonConverterFactory;
import com.xd.sdk.common.net.interceptors.HttpEventListener;
import com.xd.sdk.core.utils.EnvHelper;
import com.xd.sdk.core.utils.GsonUtils;

import java.util.List;

import io.reactivex.schedulers.Schedulers;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public final class NetworkHelper {
    private NetworkHelper() {
    }

    @NonNull
    public static Retrofit buildRetrofit(String url, OkHttpClient okHttpClient) {
        // Retrofit asks converter factories in the order they were added, so the one built on the
        // shared Gson instance is tried before the default Gson factory. Calls returned as RxJava
        // 2 types subscribe on the io scheduler unless the caller picks another.
        return new Retrofit.Builder()
                .baseUrl(url)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(GsonUtils.getGson()))
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build();
    }

    @NonNull
    public static OkHttpClient.Builder getOkHttpClientBuilder(List<Interceptor> interceptors) {
        // Logs full headers and bodies only when debug logging is enabled; otherwise the level is
        // NONE and nothing is logged.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor()
                .setLevel(EnvHelper.isLogDebuggable() ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        // Logging is added before the caller's interceptors, so it is outermost: it logs the
        // request before they rewrite it and the response after they process it.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .eventListenerFactory(HttpEventListener.FACTORY);
        // A null or empty list leaves just the logging interceptor and the event listener.
        if (interceptors != null && !interceptors.isEmpty()) {
            for (Interceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }
        }
        return builder;
    }
}
