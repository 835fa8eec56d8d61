/*
 * Receives error reports, passed as an int code and a description; ErrorCode lists three codes,
 * 1001, 2001 and 3001, each read through getCode.
 */
package com.xd.ads.subpkg;

/**
 * Desc: 广告回传错误回调
 */

public interface XDADsCallback {

    /**
     * @param errorCode   错误码
     * @param description 错误描述
     */
    void onError(final int errorCode, String description);

    /**
     * 错误码
     */
    enum ErrorCode {
        PARAMS_ERROR(1001),
        OTHER_ERROR(2001),
        PERMISSION_DENIED(3001);

        int code;

        ErrorCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

    }
}
