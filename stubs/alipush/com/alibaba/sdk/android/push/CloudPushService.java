/*
 * Stand-in for Alibaba Cloud mobile push's service interface: registering the device and its id.
 */
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {

    void register(Context context, CommonCallback callback);

    String getDeviceId();
}
