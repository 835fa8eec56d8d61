// Stand-in for the Facebook SDK's com.facebook.HttpMethod (sign-in SDKs are not fetched).
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
