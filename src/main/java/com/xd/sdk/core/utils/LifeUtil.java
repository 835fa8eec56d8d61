/*
 * Holds the process Application and tracks the foreground Activity for code that has no Context at
 * hand. init stores the Application once and registers a single XDActivityLifecycleImpl. Its list
 * keeps activities in the order of their latest create, start or resume event, with the top one
 * last. getApp and getTopActivity read that state. They fall back to reflection on
 * android.app.ActivityThread when init has not run or the list is empty.
 */
package com.xd.sdk.core.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.xd.sdk.core.log.XDLogger;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;
import java.util.Map;

public class LifeUtil {

    private LifeUtil() {
        // Throwing also stops reflective instantiation; every member is static.
        throw new UnsupportedOperationException("can't instantiate!");
    }

    /** The application. */
    private static Application sApplication;
    /**
     * 用于获取到app的全局Context
     */
    @SuppressWarnings({"JavadocDeclaration", "unused"})
    public static Application getApp() {
        // When init has not run, the Application is fetched from the current ActivityThread by
        // reflection and passed to init, which also registers the lifecycle callbacks.
        if (sApplication != null) return sApplication;
        try {
            @SuppressLint("PrivateApi")
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Object at = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Object app = activityThreadClass.getMethod("getApplication").invoke(at);
            if (app == null) {
                // This NullPointerException is not among the caught types, so it reaches the
                // caller, as does the one thrown after a caught reflection failure.
                throw new NullPointerException("your should init LifeUtil first!");
            }
            init(((Application) app));
            return sApplication;
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | InvocationTargetException e) {
            XDLogger.w("LifeUtil getApp exception: " + e.getMessage());
        }
        throw new NullPointerException("your should init LifeUtil first!");
    }

    /**
     * 用于在app全局获取顶层的Activity类
     */
    public static Activity getTopActivity() {
        return ACTIVITY_LIFECYCLE.getTopActivity();
    }

    public static void init(@NonNull final Context context) {
        // Uses the application context, so passing an Activity or Service context still stores its
        // Application.
        init((Application) context.getApplicationContext());
    }

    public static void init(@NonNull final Application app) {
        // Only the first call stores an Application and registers callbacks; later calls do
        // nothing, so no event is recorded twice.
        if (sApplication == null) {
            LifeUtil.sApplication = app;
            sApplication.registerActivityLifecycleCallbacks(ACTIVITY_LIFECYCLE);
        }
    }

    /**
     * Single tracker shared by init and getTopActivity.
     */
    private static final XDActivityLifecycleImpl ACTIVITY_LIFECYCLE = new XDActivityLifecycleImpl();

    /**
     * 具体实现逻辑
     *
     * 通过生命周期回调记录页面
     */
    static class XDActivityLifecycleImpl implements Application.ActivityLifecycleCallbacks {

        /**
         * The last element is the top activity, and setTopActivity keeps each activity in the list
         * at most once.
         */
        final LinkedList<Activity> mAtyList = new LinkedList<>();

        @SuppressLint("PrivateApi")
        private Activity getTopActivityUseReflect() {
            try {
                Class<?> activityThreadKlass = Class.forName("android.app.ActivityThread");
                Object activityThread = activityThreadKlass.getMethod("currentActivityThread").invoke(null);
                // Reads the hidden mActivities map of ActivityThread, then reads each record's
                // paused and activity fields the same way. Any missing class, method or field is
                // logged and gives null.
                Field activitiesField = activityThreadKlass.getDeclaredField("mActivities");
                activitiesField.setAccessible(true);
                Map<?, ?> activities = (Map<?, ?>) activitiesField.get(activityThread);
                if (activities == null) return null;
                // 取第一个未处于paused状态的Activity记录
                for (Object activityRecord : activities.values()) {
                    Class<?> activityRecordClass = activityRecord.getClass();
                    Field pausedField = activityRecordClass.getDeclaredField("paused");
                    pausedField.setAccessible(true);
                    // The first record that is not paused is taken as top and pushed into the
                    // list, so later calls skip reflection.
                    if (!pausedField.getBoolean(activityRecord)) {
                        Field activityField = activityRecordClass.getDeclaredField("activity");
                        activityField.setAccessible(true);
                        Activity activity = (Activity) activityField.get(activityRecord);
                        setTopActivity(activity);
                        return activity;
                    }
                }
            } catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException
                    | NoSuchMethodException | NoSuchFieldException e) {
                XDLogger.e("getTopActivity" + e);
            }
            return null;
        }

        private void setTopActivity(Activity activity) {
            // An activity already present but not last is moved to the end: with [A, B], resuming
            // A gives [B, A]. A new activity is appended.
            if (mAtyList.contains(activity)) {
                if (!mAtyList.getLast().equals(activity)) {
                    mAtyList.remove(activity);
                    mAtyList.addLast(activity);
                }
            } else {
                mAtyList.addLast(activity);
            }
        }

        Activity getTopActivity() {
            if (!mAtyList.isEmpty()) {
                final Activity topActivity = mAtyList.getLast();
                // A null entry, which the reflective path can add, sends the lookup to reflection.
                if (topActivity != null) {
                    return topActivity;
                }
            }
            return getTopActivityUseReflect();
        }

        @Override
        public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
            setTopActivity(activity);
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
            setTopActivity(activity);
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            setTopActivity(activity);
        }

        /**
         * Pausing and stopping leave the list unchanged. A paused activity stays on top until
         * another activity is created, started or resumed, or until it is destroyed.
         */
        @Override
        public void onActivityPaused(@NonNull Activity activity) {
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
            // Removing the destroyed activity lets the one before it become top again.
            mAtyList.remove(activity);
        }
    }
}
