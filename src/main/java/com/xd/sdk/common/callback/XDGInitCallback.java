package com.xd.sdk.common.callback;

/**
 * Unlike the other callbacks, init reports failure as a plain message string rather than an
 * XDGError.
 */
public interface XDGInitCallback {
    /**
     * 初始化回调
     *
     * @param isSuccess 是否成功
     * @param message   错误信息或其他信息
     */
    void initCallback(boolean isSuccess, String message);
}
