/*
 * Generic callback that returns a typed result together with an XDGError.
 */
package com.xd.sdk.common.callback;

import com.xd.sdk.common.base.XDGError;

public interface Callback<T> {
    void onCallback(T t, XDGError xdgError);
}
