// Stand-in for Xiaohongshu's share SDK (com.xingin.xhssharesdk.callback): the outcome of a share note.
package com.xingin.xhssharesdk.callback;

public interface XhsShareCallback {
    void onSuccess(String sessionId);

    void onError(String sessionId, int errorCode, String errorMsg, Throwable throwable);

    void onError2(String sessionId, int newErrorCode, int oldErrorCode, String errorMsg, Throwable throwable);
}
