/*
 * States the dashboard view model emits: loading on or off, an error message, or an auth code for
 * loading the page.
 */
package com.xd.sdk.account.v2.ui.userdashboard

sealed interface UserDashboardViewState {

    data class Loading(val isLoading: Boolean) : UserDashboardViewState

    data class Error(val errorMsg: String?) : UserDashboardViewState

    data class LoadTokenSessionWeb(val authCode: String?) : UserDashboardViewState
}
