/*
 * An empty final class with no members or behavior.
 */
package com.xd.sdk.payment.impl.wechatpay;

public final class WechatPayPlaceholder {
}
