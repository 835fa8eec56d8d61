/*
 * Declares an empty final class with no members.
 */
package com.xd.sdk.payment.ui;

public final class PaymentUiHelper {
}
