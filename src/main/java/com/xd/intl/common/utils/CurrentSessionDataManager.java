/*
 * Holds per-process session state in one lazily created instance. It keeps the current region
 * info, a guest identifier derived from the device on first request, and three checkbox states
 * from the optional-terms dialog for Korean users. Nothing is persisted, so all values reset when
 * the process ends.
 */
package com.xd.intl.common.utils;

import android.text.TextUtils;

import com.xd.intl.common.bean.XDGRegionInfo;

/**
 * @description: 管理当前会话的数据
 */
public class CurrentSessionDataManager {
    private static volatile CurrentSessionDataManager instance = null;


    private XDGRegionInfo curSessionRegionInfo;

    /**
     * 游客角色的唯一标识
     */
    private String guestUniqueID;

    /**
     * 韩国用户额外游戏规则同意弹窗，日间推送消息勾选状态
     */
    private boolean isKrOptionalDayPushSelected;

    /**
     * 韩国用户额外游戏规则同意弹窗，夜间推送消息勾选状态
     */
    private boolean isKrOptionalNightPushSelected;

    /**
     * 韩国用户额外游戏规则同意弹窗，游戏规则勾选状态
     */
    private boolean isKrOptionalRuleSelected;

    /**
     * private 构造方法
     */
    private CurrentSessionDataManager() {
    }

    /**
     * Double-checked locking on the volatile field creates exactly one instance, even when the
     * first calls come from several threads.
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

    public String getGuestUniqueID() {
        // Computed on the first call and cached; if the derived value is empty, the lookup repeats
        // on every call.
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

    /**
     * Until this is called, getCurSessionRegionInfo returns null.
     */
    public void setCurrentRegionInfo(XDGRegionInfo curSessionRegionInfo) {
        this.curSessionRegionInfo = curSessionRegionInfo;
    }

    /**
     * The three consent flags start as false and change only through these setters.
     */
    public void setKrOptionalDayPushSelected(boolean krDayPushSelected) {
        isKrOptionalDayPushSelected = krDayPushSelected;
    }

    public void setKrOptionalNightPushSelected(boolean krNightPushSelected) {
        isKrOptionalNightPushSelected = krNightPushSelected;
    }

    public void setKrOptionalRuleSelected(boolean krRuleSelected) {
        isKrOptionalRuleSelected = krRuleSelected;
    }
}
