/*
 * Public-field holder for a pay URL, trade numbers and timing values; the empty constructor leaves
 * every field null or zero.
 */
package com.xd.sdk.payment.entities;

import java.io.Serializable;

public class CheckPayResult implements Serializable {
    public String outTradNo;
    public String payUrl;
    public int paymentEnvCode;
    public int pollingTime;
    public long timeExpire;
    public String tradeNo;

    public CheckPayResult() {
    }
}
