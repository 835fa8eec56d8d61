/*
 * Counts started activities through one application-wide lifecycle callback and emits on
 * foregroundSubject each time the count goes from zero to one; observeForeground exposes these
 * emissions. Nothing is reported until attach has run, and later attach calls are ignored.
 * Subscribers see only transitions after they subscribe, because a PublishSubject does not replay.
 */
package com.xd.sdk.core.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * 进程前后台监听：按已启动的 Activity 计数，从 0 变为 1 时视为回到前台
 */
object ProcessLifecycleManager {

    private val foregroundSubject = PublishSubject.create<Unit>()

    private var startedCount = 0

    private var attached = false

    @JvmStatic
    fun attach(application: Application) {
        if (attached) {
            return
        }
        attached = true
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                startedCount++
                if (startedCount == 1) {
                    foregroundSubject.onNext(Unit)
                }
            }

            override fun onActivityStopped(activity: Activity) {
                // The guard keeps the count from going negative when a stop arrives for an
                // activity that was started before attach.
                if (startedCount > 0) {
                    startedCount--
                }
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /**
     * 每次进程回到前台时发出一次
     */
    @JvmStatic
    fun observeForeground(): Observable<Unit> = foregroundSubject.hide()
}
