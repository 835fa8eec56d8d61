package com.xd.share.callback;

/**
 * The outcome of one share: success, cancel by the player, or failure with its reason.
 */
public interface XDGShareCallback {
    void shareSuccess();

    void shareCancel();

    void shareFailed(String error);
}
