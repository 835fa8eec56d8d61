/*
 * Supplies the built-in list of bridge functions that a web view uses by default, each identified
 * by its name property.
 */
package com.xd.intl.web.function

import com.xd.intl.web.bridge.IWebFunction
import com.xd.intl.web.function.UiWebFunction.BackgroundColorWebFunction
import com.xd.intl.web.function.UiWebFunction.CloseButtonWebFunction
import com.xd.intl.web.function.UiWebFunction.ClosePageWebFunction
import com.xd.intl.web.function.UiWebFunction.NavigationWebFunction

object WebFunctionHolder {
  /**
   * 自带的默认 JS Handler 实例
   */
  val defaultHandler: List<IWebFunction>
    get() {
      return listOf(
        GetStorageWebFunction(),  // 获取本地存档
        PutStorageWebFunction(),  // 放置本地存档
        ToastFunction(),
        ClosePageWebFunction,
        LogWebFunction(),
        TrackWebFunction(),
        HttpRequestWebFunction(),
        OpenPageWebFunction(),
        LoadingWebFunction(),
        ClipboardWebFunction(),
        DeviceInfoWebFunction(),
        CloseButtonWebFunction,
        NavigationWebFunction,
        BackgroundColorWebFunction,
        GetScreenInfoWebFunction(),
        GameMessageWebFunction(),
        GetUserInfoWebFunction(),
      )
    }
}
