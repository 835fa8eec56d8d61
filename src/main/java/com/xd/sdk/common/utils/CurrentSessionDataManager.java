/*
 * Holds state for the current game session in a lazily created singleton: the current region info,
 * a guest unique ID and three Korean optional-consent choices. Nothing is persisted here, so
 * values last only as long as the process, the flags start false and the region starts null. The
 * guest ID is fetched from DeviceUtils on the first request and then cached. The getters and
 * setters are not synchronized.
 */
package com.xd.sdk.common.utils;

import android.text.TextUtils;

import com.xd.sdk.common.bean.XDGRegionInfo;
import com.xd.sdk.core.utils.DeviceUtils;
import com.xd.sdk.core.utils.LifeUtil;

/**
 * description：单例 - 缓存当前游戏session数据
 */
public class CurrentSessionDataManager {

    /**
     * Stays null until setCurrentRegionInfo is called, so callers must handle a missing region.
     */
    private XDGRegionInfo curSessionRegionInfo;

    private String guestUniqueID;

    /**
     * 韩国用户，当前session 可选的日推送选项
     */
    private boolean isKrOptionalDayPushSelected;

    /**
     * 韩国用户，当前session 可选的夜推送选项
     */
    private boolean isKrOptionalNightPushSelected;

    /**
     * 韩国用户，当前session 可选的活用规则选项
     */
    private boolean isKrOptionalRuleSelected;

    private CurrentSessionDataManager() {
    }

    private static volatile CurrentSessionDataManager instance;

    /**
     * Double-checked locking with a volatile field, so concurrent first calls share one instance.
     */
    public static CurrentSessionDataManager getInstance() {
        if (instance == null) {
            synchronized (CurrentSessionDataManager.class) {
                if (instance == null) {
                    instance = new CurrentSessionDataManager();
                }
            }
        }
        return instance;
    }

    public XDGRegionInfo getCurSessionRegionInfo() {
        return curSessionRegionInfo;
    }

    public void setCurrentRegionInfo(XDGRegionInfo regionInfo) {
        this.curSessionRegionInfo = regionInfo;
    }

    /**
     * Computed on demand from the application context; while the result is null or empty, every
     * call asks DeviceUtils again.
     */
    public String getGuestUniqueID() {
        if (TextUtils.isEmpty(guestUniqueID)) {
            guestUniqueID = DeviceUtils.getUniqueIdForGuestUser(LifeUtil.getApp());
        }
        return guestUniqueID;
    }

    public boolean isKrOptionalDayPushSelected() {
        return isKrOptionalDayPushSelected;
    }

    public boolean isKrOptionalNightPushSelected() {
        return isKrOptionalNightPushSelected;
    }

    public boolean isKrOptionalRuleSelected() {
        return isKrOptionalRuleSelected;
    }

    public void setKrOptionalDayPushSelected(boolean krOptionalDayPushSelected) {
        isKrOptionalDayPushSelected = krOptionalDayPushSelected;
    }

    public void setKrOptionalNightPushSelected(boolean krOptionalNightPushSelected) {
        isKrOptionalNightPushSelected = krOptionalNightPushSelected;
    }

    public void setKrOptionalRuleSelected(boolean krOptionalRuleSelected) {
        isKrOptionalRuleSelected = krOptionalRuleSelected;
    }
}
