// Stand-in for ByteDance AppLog (com.bytedance.applog): the logger an app may hand to InitConfig.
package com.bytedance.applog;

public interface ILogger {
    void log(String msg, Throwable throwable);
}
