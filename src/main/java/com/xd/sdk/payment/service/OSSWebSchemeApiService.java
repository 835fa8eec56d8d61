/*
 * Retrofit interface with one GET call that reads a JSON scheme list and emits it as an Observable
 * of WebSchemesConfig.
 */
package com.xd.sdk.payment.service;

import retrofit2.http.GET;

import io.reactivex.Observable;

import com.xd.sdk.payment.entities.WebSchemesConfig;

public interface OSSWebSchemeApiService {
    /**
     * 获取OSS上的web页面跳转的scheme列表
     */
    @GET("/sdk6.0/webview/android-scheme.json")
     Observable<WebSchemesConfig> fetchOSSWebSchemesData();
}
