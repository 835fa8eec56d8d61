/*
 * Result of a phone bind status check, serializable and readable only through isStatus.
 */
package com.xd.sdk.account.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BindStatusBean implements Serializable {

    /**
     * Gson fills this field from the JSON key "isSuccess", so the field name itself need not match
     * the payload.
     */
    @SerializedName("isSuccess")
    private boolean status;

    public BindStatusBean() {
    }

    public BindStatusBean(boolean status) {
        this.status = status;
    }


    public boolean isStatus() {
        return status;
    }


    @Override
    public String toString() {
        return "BindStatusBean{" +
                "status=" + status +
                '}';
    }
}
