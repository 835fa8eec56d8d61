/*
 * Holds an ordered list of login entry types and moves it across Android Parcels. The Builder
 * wraps a config made by the private constructor, which seeds TAP_TAP, then appends further types
 * in call order while skipping ones already present. writeToParcel writes the list, and both the
 * Parcel constructor and readFromParcel read it back into a fresh ArrayList, so reading replaces
 * the list rather than merging into it.
 */
package com.xd.sdk.account.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.xd.sdk.common.entities.LoginEntryType;

import java.util.ArrayList;
import java.util.List;

public class LoginEntriesConfig implements Parcelable {

    private List<LoginEntryType> loginEntryList;

    public List<LoginEntryType> getLoginEntryList() {
        return loginEntryList;
    }

    /**
     * Because of this seed, a builder-made config always lists TAP_TAP first.
     */
    private LoginEntriesConfig() {
        loginEntryList = new ArrayList<>();
        loginEntryList.add(LoginEntryType.TAP_TAP);
    }

    protected LoginEntriesConfig(Parcel in) {
        in.readList(loginEntryList = new ArrayList<>(), LoginEntryType.class.getClassLoader());
    }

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

    @Override
    public int describeContents() {
        return 0;
    }

    public void readFromParcel(Parcel dest) {
        dest.readList(loginEntryList = new ArrayList<>(), LoginEntryType.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(loginEntryList);
    }

    public static class Builder {
        private final LoginEntriesConfig config = new LoginEntriesConfig();

        public Builder addLoginEntry(LoginEntryType type) {
            if (!config.loginEntryList.contains(type)) {
                config.loginEntryList.add(type);
            }
            return this;
        }

        /**
         * Returns the builder's own instance, not a copy, so later addLoginEntry calls on this
         * builder still change the returned config.
         */
        public LoginEntriesConfig build() {
            return config;
        }
    }

}
