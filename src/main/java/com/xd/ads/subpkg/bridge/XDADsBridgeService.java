/*
 * Declares the operations that the common bridge exposes under the service name
 * "XDADsBridgeService". Callers on the other side of the bridge find a method by its @BridgeMethod
 * string and each argument by its @BridgeParam string, not by the Java names. Renaming one of
 * those strings changes the contract even if the Java signature stays the same.
 */
package com.xd.ads.subpkg.bridge;

import android.app.Activity;

import com.tds.common.bridge.IBridgeService;
import com.tds.common.bridge.annotation.BridgeMethod;
import com.tds.common.bridge.annotation.BridgeParam;
import com.tds.common.bridge.annotation.BridgeService;

@BridgeService("XDADsBridgeService")
public interface XDADsBridgeService extends IBridgeService {
    @BridgeMethod("setDebuggable")
    void setDebuggable(@BridgeParam("debuggable") boolean debuggable);

    @BridgeMethod("getADsSDKVersion")
    String getADsSDKVersion();

    @BridgeMethod("logCustomAction")
    void logCustomAction(@BridgeParam("eventName") String eventName, @BridgeParam("paramsJsonStr") String paramsJsonStr);

    /**
     * actionType is the numeric event code rather than the enum, and the implementation converts
     * it with XDADsActionType.convertIntToType.
     */
    @BridgeMethod("logPredefinedAction")
    void logPredefinedAction(@BridgeParam("actionType") int actionType, @BridgeParam("paramsJsonStr") String paramsJsonStr);

    @BridgeMethod("onResume")
    void onResume(Activity activity);

    @BridgeMethod("onPause")
    void onPause(Activity activity);

    @BridgeMethod("getChannelName")
    String getChannelName(Activity activity);
}
