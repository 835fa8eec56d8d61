/*
 * Holds the Application and tracks which Activity is on top. init stores the Application once and
 * registers a lifecycle callback object whose list orders activities by their latest create, start
 * or resume event and drops them when they are destroyed. getTopActivity returns the last entry in
 * that list, and when the list is empty it falls back to reading the activity records of
 * android.app.ActivityThread by reflection. getApp also falls back to reflection when init has not
 * been called, and then runs init so later calls use the stored value.
 */
package com.xd.intl.common.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.Map;

public class LifeUtil {
    private LifeUtil() {throw new UnsupportedOperationException("can't instantiate!");}

    /**
     * Created with the class and shared by every caller; its list lives as long as the process and
     * only changes through the lifecycle callbacks and the reflection fallback.
     */
    private static final XDActivityLifecycleImpl ACTIVITY_LIFECYCLE = new XDActivityLifecycleImpl();
    private static Application sApplication;

    public static void init(@NonNull final Application app) {
        // Only the first Application is kept and registered; later calls, even with another
        // instance, are ignored, so the callbacks are never registered twice.
        if (sApplication == null) {
            sApplication = app;
            sApplication.registerActivityLifecycleCallbacks(ACTIVITY_LIFECYCLE);
        }
    }

    public static void init(@NonNull final Context context) {
        // The cast assumes getApplicationContext returns an Application.
        init((Application) context.getApplicationContext());
    }

    public static Application getApp() {
        if (sApplication != null) return sApplication;
        try {
            // Reflection on the hidden ActivityThread class obtains the current process's
            // Application without needing a Context.
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method currentActivityThreadMethod = activityThread.getMethod("currentActivityThread");
            Object currentActivityThread = currentActivityThreadMethod.invoke(null);
            Method getApplicationMethod = activityThread.getMethod("getApplication");
            Object app = getApplicationMethod.invoke(currentActivityThread);
            // A null Application and any of the caught reflection failures both end in
            // NullPointerException, so callers get an Application or an exception, never null.
            if (app == null) {
                throw new NullPointerException("your should init LifeUtil first!");
            }
            // Running init here also registers the lifecycle callbacks, so later lookups use the
            // tracked list.
            init((Application) app);
            return sApplication;
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            XDLogger.w("LifeUtil getApp exception: " + e.getMessage());
        }
        throw new NullPointerException("your should init LifeUtil first!");
    }

    /**
     * 返回前台Activity
     *
     * @return Activity
     */
    @Nullable
    public static Activity getTopActivity() {
        return ACTIVITY_LIFECYCLE.getTopActivity();
    }

    static class XDActivityLifecycleImpl implements Application.ActivityLifecycleCallbacks {
        /**
         * Order encodes recency: the last element is the activity most recently created, started
         * or resumed that has not been destroyed.
         */
        final LinkedList<Activity> mAtyList = new LinkedList<>();

        @SuppressLint("PrivateApi")
        private Activity getTopActivityUseReflect() {
            Activity topAnyActivity = null;
            try {
                // 获取ActivityThread
                Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
                Object activityThread = activityThreadClass
                        .getMethod("currentActivityThread").invoke(null);
                // 获取mActivities
                Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
                activitiesField.setAccessible(true);
                // mActivities is the thread's private map of activity records; a null map yields
                // null.
                Map activities = (Map) activitiesField.get(activityThread);
                if (activities == null) return topAnyActivity;
                // 遍历mActivities找到paused为false的activity
                for (Object activityRecord : activities.values()) {
                    Class activityRecordClass = activityRecord.getClass();
                    Field pausedField = activityRecordClass.getDeclaredField("paused");
                    pausedField.setAccessible(true);
                    // The first record that is not paused, in the map's iteration order, is taken
                    // and added to the list, so the next lookup finds it there.
                    if (!pausedField.getBoolean(activityRecord)) {
                        Field activityField = activityRecordClass.getDeclaredField("activity");
                        activityField.setAccessible(true);
                        topAnyActivity = (Activity) activityField.get(activityRecord);
                        setTopActivity(topAnyActivity);
                        break;
                    }
                }
            } catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException | NoSuchMethodException | NoSuchFieldException e) {
                // Reflection failures are logged and the method returns null.
                XDLogger.e("getTopActivity" + e);
            }
            return topAnyActivity;
        }

        private void setTopActivity(final Activity activity) {
            // An activity already present moves to the end unless it is already last. With [A, B],
            // resuming A gives [B, A]; resuming B leaves the list as it is.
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
                if (topActivity != null) {
                    return topActivity;
                }
            }
            // Utils未初始化/未调用 或系统终止了Utils持有对象
            return getTopActivityUseReflect();
        }


        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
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
            // Removing on destroy keeps destroyed activities out of getTopActivity; when the last
            // one goes, lookups fall back to reflection.
            mAtyList.remove(activity);
        }
    }

}
