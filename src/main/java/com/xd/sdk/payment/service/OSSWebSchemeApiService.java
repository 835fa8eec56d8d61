package com.xd.sdk.payment.service;

import http.HttpGet;

import reactive.AsyncStream;

import com.xd.sdk.payment.entities.WebSchemesConfig;

/**
 * The scheme list is read from a fixed path on the service's base URL.
 */
public interface OSSWebSchemeApiService {
    /**
     * 获取OSS上的web页面跳转的scheme列表
     */
    @HttpGet("/sdk6.0/webview/android-scheme.json")
     AsyncStream<WebSchemesConfig> fetchOSSWebSchemesData();
}
