// Stand-in for Xiaohongshu's share SDK (com.xingin.xhssharesdk.callback): the outcome of registering the app.
package com.xingin.xhssharesdk.callback;

public interface XhsShareRegisterCallback {
    void onSuccess();

    void onError(int errorCode, String errorMessage, Exception e);
}
