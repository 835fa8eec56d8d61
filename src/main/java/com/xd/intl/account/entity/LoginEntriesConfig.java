/*
 * Holds an ordered list of login entry types without duplicates and carries it across Android
 * components as a Parcelable. Configs built by the Builder always start with TAP_TAP, and further
 * types are appended in the order they are added. Parceling writes the list with writeList and
 * reads it back with readList, using the enum's class loader.
 */
package com.xd.intl.account.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.xd.intl.common.entities.LoginEntryType;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加登录入口的配置信息。默认支持TapTap登录。
 */
public class LoginEntriesConfig implements Parcelable {
    public static final Creator<LoginEntriesConfig> CREATOR = new Creator<LoginEntriesConfig>() {
        @Override
        public LoginEntriesConfig createFromParcel(Parcel in) {
            return new LoginEntriesConfig(in);
        }

        @Override
        public LoginEntriesConfig[] newArray(int size) {
            return new LoginEntriesConfig[size];
        }
    };
    private List<LoginEntryType> loginEntryList;

    /**
     * Private, so new instances come only from the Builder or from a Parcel; only this path seeds
     * TAP_TAP.
     */
    private LoginEntriesConfig() {
        loginEntryList = new ArrayList<>();
        loginEntryList.add(LoginEntryType.TAP_TAP);
    }

    protected LoginEntriesConfig(Parcel in) {
        loginEntryList = new ArrayList<>();
        // Restores exactly the entries that were written and adds no TAP_TAP default.
        in.readList(loginEntryList, LoginEntryType.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<LoginEntryType> getLoginEntryList() {
        // Returns the internal list itself, so changes made by the caller alter this config.
        return loginEntryList;
    }

    /**
     * Replaces the current list with the entries read from the parcel instead of merging them.
     */
    public void readFromParcel(Parcel in) {
        loginEntryList = new ArrayList<>();
        in.readList(loginEntryList, LoginEntryType.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(loginEntryList);
    }

    public static class Builder {
        private final LoginEntriesConfig config;

        public Builder() {
            config = new LoginEntriesConfig();
        }

        public Builder addLoginEntry(LoginEntryType loginEntryType) {
            // For example, adding GOOGLE, then TAP_TAP, then GOOGLE again yields [TAP_TAP,
            // GOOGLE].
            if (!config.loginEntryList.contains(loginEntryType)) {
                config.loginEntryList.add(loginEntryType);
            }
            return this;
        }

        public LoginEntriesConfig build() {
            // Returns the same instance each time, so calling addLoginEntry after build() still
            // changes the config already returned.
            return this.config;
        }
    }
}
