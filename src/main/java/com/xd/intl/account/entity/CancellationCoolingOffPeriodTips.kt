/*
 * Holds the text of a cancellation cooling-off tip and its two button labels, each of which may be
 * null.
 */
package com.xd.intl.account.entity

data class CancellationCoolingOffPeriodTips(
    val title: String?,
    val content: String?,
    val negativeButton: String?,
    val positiveButton: String?
)
