/*
 * Bridges Android notification setup to native code. On API 33 and later it checks or requests the
 * POST_NOTIFICATIONS permission and reports the outcome through the native
 * onNotificationPermission callback; on API 26 and later it creates or recreates the fixed-ID
 * channel. The hosting activity must forward its onRequestPermissionsResult here so the request
 * started by askNotificationPermission gets its answer.
 */
package com.xd.kvpush.common;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.epicgames.ue4.NotificationChannelFactory;

public class GeneralNotification
{
	private static final String NOTIFICATION_CHANNEL_ID = "ue4-push-notification-channel-id";
	/**
	 * The request code shared by askNotificationPermission and onRequestPermissionsResult; results
	 * carrying any other code are ignored.
	 */
	private static int PERMISSION_CODE = 256;

	public static boolean isPermissionGranted(Activity activity)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			if(ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED)
			{
				return true;
			}
		}
		// Below API 33 this returns false without checking anything.
		return false;
	}

	public static void askNotificationPermission(Activity activity)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			if(ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
			{
				//权限未允许,请求
				ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.POST_NOTIFICATIONS }, PERMISSION_CODE);
			}
			else
			{
				//权限已经允许
				onNotificationPermission(0);
			}
		}
		else
		{
			Log.i("KvPush", "askNotificationPermission: SDK Version too low!");
		}
	}

	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if (requestCode == PERMISSION_CODE)
		{
			// An empty result array, as when the dialog is interrupted, sends no callback.
			// Otherwise grantResults[0] is 0 for granted or -1 for denied.
			if (grantResults.length > 0)
			{
				onNotificationPermission(grantResults[0]);
			}
		}
	}

	public static boolean createNotificationChannel(Context context, String channelName, int importance)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationChannel channel = notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID);
			// An app cannot change an existing channel's importance. A mismatch, say 3 stored
			// against 4 requested, therefore deletes the channel so it can be recreated below.
			if(null!=channel && channel.getImportance() != importance)
			{
				//Delete old channel with old importance
				notificationManager.deleteNotificationChannel(NOTIFICATION_CHANNEL_ID);
				channel = null;
			}
			if (null == channel)
			{
				channel = NotificationChannelFactory.createChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);
				channel.enableVibration(true);
				channel.enableLights(true);
				notificationManager.createNotificationChannel(channel);
			}
			return true;
		}
		return false;
	}

	// JNI callback
	public static native void onNotificationPermission(int status);
}
