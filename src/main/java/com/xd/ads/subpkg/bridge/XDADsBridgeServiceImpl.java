/*
 * Implements the bridge interface by passing each call to the static XDADs methods, and keeps no
 * state of its own. The one translation step turns the int action code into an XDADsActionType;
 * the two lifecycle methods have empty bodies.
 */
package com.xd.ads.subpkg.bridge;

import android.app.Activity;

import com.xd.ads.subpkg.XDADs;
import com.xd.ads.subpkg.constant.XDADsActionType;

public class XDADsBridgeServiceImpl implements XDADsBridgeService {
    @Override
    public void setDebuggable(boolean debuggable) {
        XDADs.setDebuggable(debuggable);
    }

    @Override
    public String getADsSDKVersion() {
        return XDADs.getADsSDKVersion();
    }

    @Override
    public void logCustomAction(String eventName, String paramsJsonStr) {
        XDADs.logCustomAction(eventName, paramsJsonStr);
    }

    @Override
    public void logPredefinedAction(int actionType, String paramsJsonStr) {
        // Codes outside 0–26 are not rejected; convertIntToType maps them to VIEW_CONTENT, so code
        // 99 is logged as a VIEW_CONTENT action.
        XDADs.logPredefinedAction(XDADsActionType.convertIntToType(actionType), paramsJsonStr);
    }

    /**
     * Accepts the lifecycle call but performs no action; XDADs is not called for resume or pause.
     */
    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public String getChannelName(Activity activity) {
        return XDADs.getChannelName(activity);
    }
}
