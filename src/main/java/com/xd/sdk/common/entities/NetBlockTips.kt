/*
 * Groups a nullable title, content text and positive button label into one value.
 */
package com.xd.sdk.common.entities

data class NetBlockTips(val title: String?, val content: String?, val positiveButton: String?)
