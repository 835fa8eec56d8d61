/*
 * Supplies the default list of bridge functions for a web view, combining class-based handlers
 * with the UiWebFunction singletons.
 */
package com.xd.sdk.web.function

import com.xd.sdk.web.bridge.IWebFunction

object WebFunctionHolder {

    /**
     * The getter builds a new list on each access, so each caller gets fresh instances of the
     * class-based functions, while the UiWebFunction entries are the same shared objects every
     * time.
     */
    val defaultHandler: List<IWebFunction>
        get(){
            return listOf(
                GetStorageWebFunction(),
                PutStorageWebFunction(),
                ToastFunction(),
                UiWebFunction.ClosePageWebFunction,
                LogWebFunction(),
                TrackWebFunction(),
                HttpRequestWebFunction(),
                OpenPageWebFunction(),
                LoadingWebFunction(),
                ClipboardWebFunction(),
                DeviceInfoWebFunction(),
                UiWebFunction.CloseButtonWebFunction,
                UiWebFunction.NavigationWebFunction,
                UiWebFunction.BackgroundColorWebFunction,
                GetScreenInfoWebFunction(),
                GameMessageWebFunction(),
                GetUserInfoWebFunction(),
                ThirdLoginWebFunction(),
                ThirdBindWebFunction(),
                UserStatusFunction(),
                EvaluateJavascriptFunction(),
            )
        }
}
