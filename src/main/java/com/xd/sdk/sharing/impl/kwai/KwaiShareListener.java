/*
 * Listener for share SDK events that keeps the share implementation and the internal callback it
 * was built with as public final fields.
 */
package com.xd.sdk.sharing.impl.kwai;

import com.kwai.opensdk.sdk.openapi.IKwaiAPIEventListener;
import com.xd.sdk.sharing.callback.InternalCallback;

public final class KwaiShareListener implements IKwaiAPIEventListener {

    public final KuaiShouShareImpl shareImpl;

    public final InternalCallback callback;

    public KwaiShareListener(KuaiShouShareImpl shareImpl, InternalCallback callback) {
        this.shareImpl = shareImpl;
        this.callback = callback;
    }

}
