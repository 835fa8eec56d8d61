/*
 * States the support view model emits: a loading toggle, a URL with its isXD flag, or an error.
 */
package com.xd.sdk.support.ui

/**
 * 客服界面的ViewState
 */
sealed interface SupportViewState {
    data class Loading(val isLoading: Boolean) : SupportViewState

    data class GetSupportUrlSuccess(val url: String, val isXD: Boolean) : SupportViewState

    data class GetSupportUrlError(val error: Throwable) : SupportViewState
}
