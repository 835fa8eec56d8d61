/*
 * Stand-in for the Unreal engine's notification channel helper
 * (com.epicgames.ue4.NotificationChannelFactory): makes the channel with the given id, name and
 * importance; the caller registers it.
 */
package com.epicgames.ue4;

import android.app.NotificationChannel;

public class NotificationChannelFactory {

    public static NotificationChannel createChannel(String id, String name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
