// Stand-in for the LINE SDK's com.linecorp.linesdk.LineApiResponseCode (sign-in SDKs are not fetched).
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS, CANCEL, AUTHENTICATION_AGENT_ERROR, INTERNAL_ERROR
}
