// Stand-in for the Alibaba Cloud number-authentication SDK (com.mobile.auth.gatewayauth, carrier one-key log-in; sign-in SDKs are not fetched): the result codes it reports.
package com.mobile.auth.gatewayauth;

public final class ResultCode {
    public static final String CODE_SUCCESS = "600000";
    public static final String CODE_START_AUTHPAGE_SUCCESS = "600001";
    public static final String CODE_ERROR_NO_SIM_FAIL = "600007";
    public static final String CODE_ERROR_NO_MOBILE_NETWORK_FAIL = "600008";
    public static final String CODE_ERROR_ENV_CHECK_SUCCESS = "600024";
    public static final String CODE_ERROR_USER_CANCEL = "700000";
    public static final String CODE_ERROR_USER_SWITCH = "700001";
    public static final String CODE_ERROR_FUNCTION_TIME_OUT = "600015";

    private ResultCode() {
    }
}
