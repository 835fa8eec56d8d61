/*
 * A lazily created singleton for the tracking module. Its anonymous subclass forwards most calls
 * to XDThirdTrackCore's instance. getFirebaseAppInstanceId takes no Context, so it passes the
 * application from LifeUtil. A null AppsFlyer customer id is dropped, and events go to
 * EventTrackerManager instead of the core.
 */
package com.xd.thrid.track;

import android.app.Activity;
import android.content.Context;

import com.xd.sdk.core.analytics.EventTrackerManager;
import com.xd.sdk.core.utils.LifeUtil;

import java.util.Map;

/**
 * The tracking module's entry points behind the XDGThirdTrack facade; the single instance hands on
 * to XDThirdTrackCore.
 */
public abstract class AbsThirdTrackLib {

    /**
     * volatile is what makes double-checked locking work: another thread sees the instance only
     * once it is fully built.
     */
    private static volatile AbsThirdTrackLib instance;

    public static AbsThirdTrackLib getInstance() {
        // The outer check skips the lock on each call after the first one, and the inner check
        // stops two racing threads from both building an instance.
        if (instance == null) {
            synchronized (AbsThirdTrackLib.class) {
                if (instance == null) {
                    instance = new AbsThirdTrackLib() {
                        @Override
                        public String getAppsFlyerUID(Context context) {
                            return XDThirdTrackCore.Companion.getInstance().getAppsflyerUID(context);
                        }

                        @Override
                        public String getFirebaseAppInstanceId() {
                            return XDThirdTrackCore.Companion.getInstance().getFirebaseAppInstanceId(LifeUtil.getApp());
                        }

                        @Override
                        public void init(Activity activity) {
                            XDThirdTrackCore.Companion.getInstance().init(activity);
                        }

                        @Override
                        public void setAFCustomerId(String userId) {
                            // A null id is dropped here, so the core only ever receives a non-null
                            // customer id.
                            if (userId != null) {
                                XDThirdTrackCore.Companion.getInstance().setAppsflyerCustomerId(userId);
                            }
                        }

                        @Override
                        public void trackThirdEvent(String eventName, Map<String, Object> map) {
                            // Events skip XDThirdTrackCore and go straight to the shared event
                            // tracker.
                            EventTrackerManager.INSTANCE.trackEvent(eventName, map);
                        }
                    };
                }
            }
        }
        return instance;
    }

    public abstract String getAppsFlyerUID(Context context);

    public abstract String getFirebaseAppInstanceId();

    public abstract void init(Activity activity);

    public abstract void setAFCustomerId(String userId);

    public abstract void trackThirdEvent(String eventName, Map<String, Object> map);
}
