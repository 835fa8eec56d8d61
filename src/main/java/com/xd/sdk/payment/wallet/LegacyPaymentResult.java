/*
 * Immutable, serializable result holding a numeric code and a message, which Gson maps from the
 * JSON keys "code" and "error_msg".
 */
package com.xd.sdk.payment.wallet;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LegacyPaymentResult implements Serializable {

    @SerializedName("code")
    public final int code;

    @SerializedName("error_msg")
    public final String debugMessage;

    /**
     * Gson can build through this no-arg constructor and then set fields from JSON, so a missing
     * "code" stays Integer.MIN_VALUE and a missing "error_msg" stays empty.
     */
    @SuppressWarnings("unused")
    private LegacyPaymentResult() {
        code = Integer.MIN_VALUE;
        debugMessage = "";
    }

    @Override
    public String toString() {
        return "XDGPaymentResult{" +
                "code=" + code +
                ", debugMessage='" + debugMessage + '\'' +
                '}';
    }

    public LegacyPaymentResult(int code, String debugMessage) {
        this.code = code;
        this.debugMessage = debugMessage;
    }

}
