/*
 * Holds one flag, which stays false until it is set.
 */
package com.xd.sdk.payment.entities;

/**
 * 提交订单结果
 */
public class SubmitOrderResult {
    public boolean isSuccess;
}
