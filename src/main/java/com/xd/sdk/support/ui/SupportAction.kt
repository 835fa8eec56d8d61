/*
 * Actions the support screen sends to its view model for handling.
 */
package com.xd.sdk.support.ui

import com.xd.sdk.support.domain.model.CustomerServiceReqParams

/**
 * 客服页面的动作定义
 */
sealed interface SupportAction {
    data class Get(val params: CustomerServiceReqParams) : SupportAction
}
