/*
 * Uses a content provider only for its onCreate, which Android runs during app startup, to attach
 * ProcessLifecycleManager to the Application, and only in the main process. Every data method is a
 * stub returning null or zero, so the provider serves no data.
 */
package com.xd.sdk.common.lifecycle

import android.app.ActivityManager
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build

import com.xd.sdk.core.utils.ProcessLifecycleManager

/**
 * 进程生命周期监听器初始化(主进程)
 *
 */
class ProcessLifecycleInitializer : ContentProvider() {
    override fun onCreate(): Boolean {
        context?.applicationContext?.let { application ->
            // 仅主进程执行初始化
            if (application is Application && isMainProcess(application)) {
                // 初始化进程生命周期管理器
                ProcessLifecycleManager.attach(application)
            }
        }
        // Returning true reports the provider as loaded even when nothing was attached.
        return true
    }

    /*
    * 判断是否运行在主进程
    * */
    private fun isMainProcess(context: Context): Boolean {
        val packageName = context.packageName
        // From API 28 the process name comes straight from Application; earlier versions scan
        // running processes for this pid, and a missing entry yields null, which compares false.
        val processName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Application.getProcessName()
        } else {
            val activityManager =
                context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            activityManager?.runningAppProcesses?.firstOrNull { it.pid == android.os.Process.myPid() }?.processName
        }
        // Only the default process is named after the package, so secondary processes fail this
        // check.
        return processName == packageName
    }

    override fun query(
        uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

}
