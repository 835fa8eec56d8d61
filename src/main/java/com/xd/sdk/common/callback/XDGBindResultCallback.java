/*
 * Listener that reports a bind outcome as a success flag plus an XDGError.
 */
package com.xd.sdk.common.callback;

import com.xd.sdk.common.base.XDGError;

public interface XDGBindResultCallback {
    void onBindResult(boolean isSuccess, XDGError xdgError);
}
