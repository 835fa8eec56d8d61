/*
 * States sent to the dashboard screen: the loading flag, an error message, or an auth code for
 * loading the page.
 */
package com.xd.intl.account.v2.ui.userdashboard

sealed interface UserDashboardViewState {

    data class Loading(val isLoading: Boolean) : UserDashboardViewState

    data class Error(val errorMsg: String?) : UserDashboardViewState

    data class LoadTokenSessionWeb(val authCode: String?) : UserDashboardViewState
}
