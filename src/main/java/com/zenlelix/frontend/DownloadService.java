/*
 * Runs a download described by intent extras and reports its progress through a
 * DownloadNotification. onStartCommand passes each start intent to startDownload. startDownload
 * reads the package, patch info, URL, folder, file and prompt extras, creates a fresh notifier and
 * starts the download with a callback that only logs. Clients bound through LocalBinder can call
 * isDownloadFinished or clearNotification, and both act on the most recently created notifier. On
 * API 28 and above, onCreate moves the service to the foreground before any download starts.
 */
package com.zenlelix.frontend;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.epicgames.ue4.GameActivity;
import com.epicgames.ue4.NotificationChannelFactory;

import java.io.File;

public class DownloadService extends Service {

    /**
     * This is null until the first non-null start intent arrives, and each startDownload replaces
     * it, so only the latest download is tracked.
     */
    private DownloadNotification notifier = null;

    /**
     * Lets in-process clients reach this service instance directly from the binder returned by
     * onBind.
     */
    public class LocalBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
    /**
     * Created once per service instance, so every bind returns the same binder.
     */
    private final IBinder binder = new LocalBinder();

    @Override
    public void onCreate() {
        super.onCreate();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            NotificationChannel notificationChannel = null;
            notificationChannel = NotificationChannelFactory.createChannel("my_channel_01","Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            // Posts notification id 1 with an empty title and text and a transparent color, on the
            // channel id created just above.
            startForeground(1, new NotificationCompat.Builder(this, "my_channel_01").setContentTitle("").setContentText("").setColor(ContextCompat.getColor(this, android.R.color.transparent)).setSmallIcon(android.R.drawable.stat_sys_download).build());
        }

        GameActivity.Log.debug("DownloadService onCreate");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GameActivity.Log.debug("DownloadService onDestroy"); 
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId)
    {
        GameActivity.Log.debug("DownloadService onStartCommand: " + startId);
        startDownload(intent);

        // Service's default is a sticky start mode, under which a restarted service can receive a
        // null intent; startDownload ignores that case.
        return super.onStartCommand(intent, flags, startId);
    }

    public void clearNotification()
    {
        GameActivity.Log.debug("Java Clear DonwloadNotifyService ");

        if (notifier != null)
        {
            notifier.clearNotify();
        }
    }

    public void startDownload(final Intent intent)
    {
        // A null intent returns here without touching the current notifier.
        if (intent == null)
        {
            return;
        }

        // A missing extra yields null, and these values are passed on to the notifier without
        // checks.
        String downloadPackage = intent.getStringExtra("download_package");
        String download_patchinfo = intent.getStringExtra("download_patchinfo");
        String download_url = intent.getStringExtra("download_url");
        String download_folder = intent.getStringExtra("download_folder");
        String download_file = intent.getStringExtra("download_file");
        String download_promptinfo = intent.getStringExtra("download_promptinfo");

        GameActivity.Log.debug("DownloadService download_package: " + downloadPackage );
        GameActivity.Log.debug("DownloadService download_patchInfo: " + download_patchinfo );
        GameActivity.Log.debug("DownloadService download_url: " + download_url );
        GameActivity.Log.debug("DownloadService download_folder: " + download_folder );
        GameActivity.Log.debug("DownloadService download_file: " + download_file );
        GameActivity.Log.debug("DownloadService download_promptinfo: " + download_promptinfo );

        // The previous notifier is replaced without being cleared first.
        notifier = new DownloadNotification(7);
        // Progress starts only if initNotification returns true. On false nothing is downloaded,
        // yet notifier still references the new instance.
        if (notifier.initNotification(this, downloadPackage, "EtheriaHotUpdate", "Downloading...", "Downloading...", false, false, false))
        {
            // Both callbacks only log; callers read completion back through isDownloadFinished
            // instead.
            notifier.startNotifyProgress(download_patchinfo, download_url, download_folder, download_file ,download_promptinfo, new DownloadNotification.DownloadCallback() {
                @Override
                public void onFailure(Throwable t, int errorno, String error) {
                    // 下载失败
                    GameActivity.Log.debug("DownloadService Failed: " + errorno + " " + error);
                }

                @Override
                public void onSuccess(File file) {
                    // 下载完成
                    GameActivity.Log.debug("DownloadService Finished");
                }
            });
            GameActivity.Log.debug("DownloadService StartDownload currentNotify.NotifyProgress");
        }
        else
        {
            GameActivity.Log.debug("DownloadService Failed: init failed");
        }
    }

    public boolean isDownloadFinished(){

        if (notifier != null)
        {
            return notifier.isDownloadFinished();
        }

        // Reports true when no download has ever been started.
        return true;
    }
}
