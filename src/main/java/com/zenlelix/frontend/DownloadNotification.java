/*
 * Downloads a space-separated list of patch files one after another and shows their progress in an
 * Android notification. startNotifyProgress resets the session, loads a JSON record of each
 * patch's expected size, hash and downloaded bytes, then starts a background HandlerThread that
 * runs a tick about once a second. The tick watches connectivity and network type, pauses, resumes
 * or restarts stalled transfers, and verifies each file by size and MD5 once the HTTP callbacks
 * mark it ready. Progress moves from those callbacks into DownloadInfo, then into the
 * notification, the JSON record and native game calls. initNotification must run first, because
 * later paths use the notification builder and manager.
 */
package com.zenlelix.frontend;

import static com.epicgames.ue4.GameActivity.Log;

import util.HttpDownloader;
import util.Md5Util;
import util.NetworkUtils2;

import http.DownloadTask;
import http.HttpCallback;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.os.SystemClock;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.epicgames.ue4.GameActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses lint's API-level warnings for the whole class; calls such as NotificationChannel and
 * the three-argument startForeground sit behind Build.VERSION checks.
 */
@SuppressLint({"NewApi"})
public class DownloadNotification {

    // Set by startNotifyProgress. It gets onFailure for every HTTP failure and onSuccess(null)
    // once the last file passes verification.
    private DownloadCallback listener;

    // Replaced by resetDownloadHttp on every reset, so each restarted transfer uses a fresh
    // downloader.
    private HttpDownloader downloader = new HttpDownloader();
    // Non-null while a transfer is active. stopDownloadHttp cancels it and sets it back to null,
    // and startDownloading will not start a second one while it is set.
    private DownloadTask downloadTask = null;

    // Error codes passed to nativeReportError: hash or size mismatch, file larger than expected,
    // received bytes beyond the expected size, and storage full.
    private final String ERROR_MD5 = "Error_Md5";
    private final String ERROR_DOWNLOAD_ANOMAL = "Error_Download_Anomal";
    private final String ERROR_REPEAT_DOWNLOAD = "Error_Repeat_Download";
    private final String ERROR_SPACE_NOT_ENOUGH = "Error_Space_Not_Enough";

    // Indexes into promptInfos: 0 is shown while downloading, 1 while verifying, 2 when everything
    // is done, 3 after a failed check and 4 when paused. The prompt string must therefore split
    // into at least five '|' parts, such as "A|B|C|D|E".
    private final int CODE_ZERO = 0;
    private final int CODE_ONE = 1;
    private final int CODE_TWO = 2;
    private final int CODE_THREE = 3;
    private final int CODE_FOUR = 4;

    // Delay between ticks. TIMEOUT_MS is how long the tick waits without startTime being refreshed
    // by progress before it restarts the transfer.
    private final long POLL_INTERVAL_MS = 1000L;
    private final long TIMEOUT_MS = 5000L;

    // Used only on Android O and later, where the builder must name a channel.
    private String NOTIFICATION_CHANNEL_ID = "etheriaChannelId";
    private String NOTIFICATION_CHANNEL_NAME = "Etheria:Restart";

    // Stored by initNotification. If it is a Service, updateNotification also promotes it to the
    // foreground.
    private Context context = null;
    private ConnectivityManager connectivityManager = null;

    private NotificationManager notificationManager = null;
    private Notification notification = null;
    private NotificationCompat.Builder notificationBuilder = null;

    // Every notify and startForeground call uses this id, so each update replaces the same
    // notification instead of adding a new one.
    private int notificationId;
    // handlerThread and handler are replaced or cleared only while holding this object's monitor.
    // The tick reposts itself through handler, so setting handler to null ends the loop.
    private HandlerThread handlerThread = null;
    private Handler handler = null;
    // Created once by startNotifyProgress and reused by later calls; it reads the current fields
    // on every run.
    private Runnable tickTask = null;
    // Points to this same object, so synchronized(lock) inside the anonymous Runnable and
    // synchronized(this) in the outer methods share one monitor.
    private DownloadNotification lock;

    private DownloadState state = new DownloadState();
    private DownloadInfo info = new DownloadInfo();

    public interface DownloadCallback {
        void onSuccess(File file);

        void onFailure(Throwable th, int i, String str);
    }

    // Session counters. downloadedSize and totalSize cover only the current file, completedSize
    // adds up the verified earlier files, and totalBytes is the summed expected size of every file
    // taken from the record.
    private class DownloadInfo{
        public String patchInfoPath;
        public String downloadFolder;
        /**
         * Entries are read by matching their "PatchPak" name and carry PakFileSize, PatchHash,
         * PatchVersion and DownloadedSize. Only DownloadedSize is updated, by
         * writeDownloadedRecord.
         */
        public JSONArray patchesArray;
        public String[] downloadUrls;
        public String[] downloadFiles;
        public String[] promptInfos;
        public int currentIndex;
        public long speed;
        public long totalSize;
        public long downloadedSize;
        public long startTime;
        /**
         * Accumulates elapsed seconds between accepted progress callbacks; two callbacks 1500 ms
         * apart add 1.5. startDownloading sets it back to 0.
         */
        public float progress;

        /**
         * Set to true and never reassigned in this class, so updateProgress always takes the
         * whole-batch branch.
         */
        public boolean showProgress;
        public long completedSize;
        public long totalBytes;

        /**
         * True while currentIndex still points at a listed file; every index into downloadUrls,
         * downloadFiles and promptInfos-based work is guarded by it.
         */
        public Boolean hasRemainingFiles() {return currentIndex < downloadUrls.length;}

        private DownloadInfo() {
            patchesArray = new JSONArray();
            downloadUrls = new String[0];
            downloadFiles = new String[0];
            promptInfos = new String[0];
            currentIndex = 0;
            speed = 0;
            totalSize = 0;
            downloadedSize = 0;
            startTime = 0;
            progress = 0;
            showProgress = true;
            completedSize = 0;
            totalBytes = 0;
        }
    }

    // Flags shared by the tick and the HTTP callbacks. The pending flags mean a native prompt is
    // wanted but the app is in the background; the waiting flags mean it was issued.
    // startNotifyProgress resets both kinds.
    private class DownloadState{
        public Boolean isFirstNetworkCheck;
        public Boolean needsNetworkRecheck;
        public Boolean pendingNativeReconnect;
        public Boolean waitingNativeReconnect;
        public Boolean pendingNativeReportException;
        public Boolean waitingNativeReportException;
        public Boolean wasMobile;
        public Boolean isMobile;
        public Boolean isDownloading;
        public Boolean shouldResumeDownload;
        public Boolean resumeOnStart;
        /**
         * Written by the HTTP callbacks and read by the tick, which verifies downloadedFile and
         * then clears this flag.
         */
        public volatile Boolean fileReady;
        public volatile File downloadedFile;

        /**
         * Holds the full stack trace of the last recorded exception; nativeReportException
         * receives it.
         */
        public String lastError;

        private DownloadState() {
            isFirstNetworkCheck = false;
            needsNetworkRecheck = true;
            pendingNativeReconnect = false;
            waitingNativeReconnect = false;
            pendingNativeReportException = false;
            waitingNativeReportException = false;
            wasMobile = false;
            isMobile = false;
            isDownloading = false;
            shouldResumeDownload = false;
            // Passed as isResume to startDownloading, which only logs it.
            resumeOnStart = true;
            fileReady = false;
            downloadedFile = null;

            lastError = "N/A";
        }
    }

    public DownloadNotification(int vNotifyID)
    {
        notificationId = vNotifyID;
        lock = this;
    }

    // Turns the stack trace into a string, prints it to standard output and keeps it in lastError
    // so a later nativeReportException call can send it.
    public void recordException(Exception exception) {
        StringWriter errorMsg = new StringWriter();
        exception.printStackTrace(new PrintWriter(errorMsg));
        String errorLog = errorMsg.toString();
        System.out.println(errorLog);
        state.lastError = errorLog;
    }

    // Stops the tick loop, pauses the transfer and cancels every notification this app has posted.
    // It needs initNotification to have run first, since notificationManager is used without a
    // null check.
    public void clearNotify(){
        Log.debug("Java Clear DownloadNotifyUtil");
        // A tick that is already running checks handler under the same monitor before reposting.
        // Once handler is null here, that tick will not schedule another run.
        synchronized (this) {
            if (handler != null) {
                Log.debug("Java Clear DownloadNotifyUtil: destroy mHandler");
                handler.removeCallbacks(tickTask);
                handler = null;
            }

            if (handlerThread != null) {
                Log.debug("Java Clear DownloadNotifyUtil: destroy mHandlerThread");
                handlerThread.quit();
                handlerThread = null;
            }
        }

        this.pauseDownload();
        notificationManager.cancelAll();
    }

    // Sets up the notification builder, channel and tap action, then posts the first notification.
    // Any exception is recorded, passed to nativeReportException and turned into a false return
    // value.
    public boolean initNotification(Context vContext, String vPackage, String vTitle, String vText, String vProgress, boolean soundEnable, boolean vibrateEnable, boolean lightEnable)
    {
        try {
            context = vContext;

            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationBuilder = new NotificationCompat.Builder(context);

            // From Android N on, if notifications are off, this asks the game activity for
            // POST_NOTIFICATIONS using request code 1. It does not wait for the answer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (!notificationManager.areNotificationsEnabled()) {
                    // Ask for the notification permission
                    String[] permissions = new String[]{"android.permission.POST_NOTIFICATIONS"};
                    ActivityCompat.requestPermissions(GameActivity.Get(), permissions, 1);
                }
            }

            // getIdentifier returns 0 when there is no drawable named "icon". That is logged as a
            // warning, and setting the icon is still attempted.
            int smallIcon = GameActivity.Get().getApplicationContext().getResources().getIdentifier("icon", "drawable", GameActivity.Get().getApplicationContext().getPackageName());
            if (smallIcon <= 0) {
                Log.warn("Java setSmallIcon failed: " + smallIcon);
            }

            try
            {
                notificationBuilder.setSmallIcon(smallIcon);

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                //Create Notification Channel
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setShowBadge(false);
                notificationChannel.enableLights(false);
                notificationChannel.enableVibration(false);

                notificationChannel.setSound(null,null);

                notificationManager.createNotificationChannel(notificationChannel);

                notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
            }

            // 1 is VISIBILITY_PUBLIC and 2 is PRIORITY_MAX. Note that vTitle becomes the ticker
            // while vText becomes the content title.
            notificationBuilder.setVisibility(1);
            notificationBuilder.setTicker(vTitle);
            notificationBuilder.setContentTitle(vText);
            notificationBuilder.setContentText(vProgress);
            notificationBuilder.setWhen(System.currentTimeMillis());
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setPriority(2);

            // Builds the defaults bitmask from the three switches. For example, sound plus lights
            // gives DEFAULT_SOUND|DEFAULT_LIGHTS = 1|4 = 5.
            int defaultValue = 0;
            if(soundEnable){
                defaultValue |= Notification.DEFAULT_SOUND;
            }
            if(vibrateEnable){
                defaultValue |= Notification.DEFAULT_VIBRATE;
            }
            if(lightEnable){
                defaultValue |= Notification.DEFAULT_LIGHTS;
            }
            notificationBuilder.setDefaults(defaultValue);
            notificationBuilder.setSound(null);

            // FLAG_IMMUTABLE is required for PendingIntents on Android S and later; here the same
            // flags are used on every version.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            Intent notificationIntent;
            PendingIntent contentIntent = null;
            // On S and later, a tap opens the package's launcher activity directly, and no tap
            // action is set if there is no launch intent. Earlier versions send a broadcast to
            // DownloadClickReceiver carrying the package name.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ) {
                notificationIntent = context.getPackageManager().getLaunchIntentForPackage(vPackage);
                if(notificationIntent != null) {
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    contentIntent = PendingIntent.getActivity(this.context, 0, notificationIntent, flags);
                }
            }
            else{
                notificationIntent = new Intent(this.context, DownloadClickReceiver.class);
                notificationIntent.setAction("notification_clicked");
                notificationIntent.putExtra("download_package", vPackage);
                // A request code based on uptime makes each initNotification call create a
                // separate PendingIntent instead of updating an earlier one.
                int requestCode = (int) SystemClock.uptimeMillis();
                contentIntent = PendingIntent.getBroadcast(this.context, requestCode, notificationIntent, flags);
            }
            if(contentIntent != null){
                notificationBuilder.setContentIntent(contentIntent);
            }

            updateNotification();

            return true;

        } catch (Exception e)
        {
            recordException(e);
            GameActivity.Get().nativeReportException(state.lastError);

            return false;
        }
    }

    // Rebuilds the notification from the builder on every call, so each setter change only shows
    // up after this runs.
    public void updateNotification()
    {
        notification = notificationBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        notificationManager.notify(notificationId, notification);
        // On API 28 and later a Service context is also moved to the foreground. Above API 33 it
        // passes type 1, FOREGROUND_SERVICE_TYPE_DATA_SYNC.
        if (Build.VERSION.SDK_INT >= 28) {
            if (context instanceof Service) {
                if (Build.VERSION.SDK_INT > 33) {
                    ((Service) context).startForeground(notificationId, notification,1);
                }
                else {
                    ((Service) context).startForeground(notificationId, notification);
                }
            }
        }
    }

    // Searches patchesArray for the entry whose PatchPak matches and returns its recorded
    // DownloadedSize. It returns 0 when there is no match, or when a JSON error stops the search,
    // which is recorded as an exception.
    private long getPatchDownloadedSize(String vPatchPak)
    {
        long PatchDownloadedSize = 0;
        Log.debug("Java GetPatchInfoDownloadedSize: " + info.patchesArray.length() + " " + vPatchPak);
        try {
            for (int i = 0; i < info.patchesArray.length(); ++i) {
                JSONObject PatchObject = info.patchesArray.getJSONObject(i);
                String curPatchPak = PatchObject.getString("PatchPak");

                if (vPatchPak.equals(curPatchPak)) {
                    PatchDownloadedSize = PatchObject.getLong("DownloadedSize");
                    break;
                }
            }
        }
        catch (JSONException e1) {
            recordException(e1);
        }

        return PatchDownloadedSize;
    }

    // Same search, returning PakFileSize, the expected length. A result of 0 on a miss feeds
    // straight into the size checks and progress totals.
    private long getPatchFileSize(String vPatchPak)
    {
        long PatchFileSize = 0;
        Log.debug("Java GetPatchInfoFileSize: " + info.patchesArray.length() + " " + vPatchPak);
        try {
            for (int i = 0; i < info.patchesArray.length(); ++i) {
                JSONObject PatchObject = info.patchesArray.getJSONObject(i);
                String curPatchPak = PatchObject.getString("PatchPak");

                if (vPatchPak.equals(curPatchPak)) {
                    PatchFileSize = PatchObject.getLong("PakFileSize");
                    break;
                }
            }
        }
        catch (JSONException e1) {
            recordException(e1);
        }

        return PatchFileSize;
    }

    // Same search, returning PatchHash, or an empty string when no entry matches.
    private String getPatchMd5(String vPatchPak)
    {
        String PatchMd5 = "";
        Log.debug("Java GetPatchInfoMD5: " + info.patchesArray.length() + " " + vPatchPak);
        try {
            for (int i = 0; i < info.patchesArray.length(); ++i) {
                JSONObject PatchObject = info.patchesArray.getJSONObject(i);
                String curPatchPak = PatchObject.getString("PatchPak");

                if (vPatchPak.equals(curPatchPak)) {
                    PatchMd5 = PatchObject.getString("PatchHash");
                    break;
                }
            }
        }
        catch (JSONException e1) {
            recordException(e1);
        }

        return PatchMd5;
    }

    // Stores the new DownloadedSize in the matching in-memory entry, then rewrites the whole
    // record file. It writes only when that entry has a PatchVersion above 0.
    private void writeDownloadedRecord(String vPatchPakName, long vDownloadedSize)
    {
        try {
            Log.debug("Java WriteDownloadedRecord: " + vPatchPakName);

            int PatchVersion = -1;

            for (int nPatch = 0; nPatch < info.patchesArray.length(); nPatch++) {
                JSONObject PatchObject = info.patchesArray.getJSONObject(nPatch);

                String curPatchPak = PatchObject.getString("PatchPak");

                if(vPatchPakName.equals(curPatchPak)){
                    PatchVersion = PatchObject.getInt("PatchVersion");
                    long PatchFileSize = PatchObject.getLong("PakFileSize");

                    PatchObject.put("DownloadedSize", vDownloadedSize);
                    Log.debug("Java DownloadedSize: " + vDownloadedSize + " <= " + PatchFileSize);

                    break;
                }
            }

            // For example, a matching entry with version 3 produces
            // {"PatchedVersion":3,"DownloadingPatches":[...]}. FileOutputStream truncates the
            // file, so the old contents are fully replaced.
            if(PatchVersion > 0){
                JSONObject JsonObj = new JSONObject();
                JsonObj.put("PatchedVersion", PatchVersion);
                JsonObj.put("DownloadingPatches", info.patchesArray);

                String PatchInfoStr = JsonObj.toString();

                FileOutputStream outputStream = new FileOutputStream(info.patchInfoPath);
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);

                BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter);
                try {
                    bufferedWriter.write(PatchInfoStr);
                } finally {
                    bufferedWriter.close();
                }
            }
        }
        catch (IOException e1){
            recordException(e1);
        }
        catch (JSONException e1) {
            recordException(e1);
        }
    }

    // Joins the file's lines without separators, parses the result and replaces patchesArray with
    // its DownloadingPatches. If the file is missing or the JSON is bad, it only logs, and the
    // previous array stays in place.
    private void readDownloadedRecord(){
        try {
            Log.debug("Java ReadDownloadedRecord: " + info.patchInfoPath);

            FileInputStream inputStream = new FileInputStream(info.patchInfoPath);
            String line = "";
            String strFromFile = "";
            try {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                BufferedReader buffReader = new BufferedReader(inputStreamReader);

                while ((line = buffReader.readLine()) != null) {
                    strFromFile += line;
                }
            } finally {
                // Closing the underlying stream is enough here; the reader wrappers hold no output
                // to flush.
                inputStream.close();
            }
            Log.debug("Java ReadDownloadedRecord Str: " + strFromFile);

            JSONObject jObj = new JSONObject(strFromFile);

            info.patchesArray = jObj.getJSONArray("DownloadingPatches");
            Log.debug("Java mDownloadInfo.PatchesArray: " + info.patchesArray.toString());
        }
        catch (IOException e1) {
            Log.debug("ReadDownloadedRecord IOException: " + e1.toString());

        }
        catch (JSONException e1) {
            Log.debug("ReadDownloadedRecord JSONException: " + e1.toString());
        }
    }

    // Stops any transfer and creates a fresh downloader. With vForceReset set, it also zeroes the
    // current file's counters and reloads totalSize from the record, which is how a failed
    // verification starts the file over.
    private void resetDownloadHttp(boolean vForceReset) {
        Log.debug("Java ResetDownloadHttp");
        stopDownloadHttp();

        downloader = new HttpDownloader();
        if (vForceReset) {
            info.downloadedSize = 0;
            info.totalSize = 0;

            if (info.hasRemainingFiles()) {
                info.totalSize = getPatchFileSize(info.downloadFiles[info.currentIndex]);
            }
        }
    }

    private void stopDownloadHttp() {
        Log.debug("Java StopDownloadHttp");

        // Zeroing speed makes the next progress text show "0B/S".
        info.speed = 0;
        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloadTask.stop();

            if (downloadTask != null) {
                Log.debug("Java StopDownloadHttp : mDownloadHttpHandler canceled: " + downloadTask.isCancelled());
            } else {
                Log.debug("Java StopDownloadHttp : mDownloadHttpHandler canceled: true");
            }

            downloadTask = null;
        }
        else{
            Log.debug("Java StopDownloadHttp : mDownloadHttpHandler is null");
        }
    }

    // Stops the transfer but keeps its counters, and clears both download flags.
    // needsNetworkRecheck is set so that a later tick with a usable network sets
    // shouldResumeDownload again.
    private void pauseDownload(){
        Log.debug("Java SetDownloadPaused");

        resetDownloadHttp(false);

        state.shouldResumeDownload = state.isDownloading = false;
        state.needsNetworkRecheck = true;

        info.speed = 0;
        if (info.hasRemainingFiles()) {
            // Shows the paused prompt, then reports the current counters to native with speed 0.
            this.updateProgress(this.info.promptInfos[CODE_FOUR]);
            if (info.downloadedSize <= 0 && info.totalSize <= 0) {
                Log.debug("Java SetDownloadPaused: " + info.downloadedSize + " " + info.totalSize);
            }
            GameActivity.Get().nativeUpdateDownloadProcess(info.downloadedSize, info.totalSize, 0, info.progress, info.downloadFiles[info.currentIndex]);
        }
    }

    // Writes the percentage and a size text to the builder, then posts it. For example, 5 MB of
    // the current file plus 15 MB already verified, out of a 40 MB batch, gives 50% and
    // "20.00MB/40.00MB(...)".
    private void updateProgress(String vPromptInfo){
        if (info.showProgress) {
            double percentAll = ((double) (info.downloadedSize + info.completedSize) / info.totalBytes) * 100;
            notificationBuilder.setProgress(100, (int) percentAll, false);
            notificationBuilder.setContentTitle(vPromptInfo);
            notificationBuilder.setContentText(formatSize(info.downloadedSize + info.completedSize) + "/" + formatSize(info.totalBytes) + "(" + formatSize(info.speed) + "/S)");
        } else {
            double percent = ((double) info.downloadedSize / info.totalSize) * 100;
            notificationBuilder.setProgress(100, (int) percent, false);
            notificationBuilder.setContentTitle(vPromptInfo);
            notificationBuilder.setContentText(formatSize(info.downloadedSize) + "/" + formatSize(info.totalSize) + "(" + formatSize(info.speed) + "/S)");
        }

        updateNotification();
    }

    // Uses strict greater-than thresholds, so exactly 1024 bytes shows "1024B" while 1536 shows
    // "1.50KB". String.format follows the default locale, so the decimal separator can differ.
    private String formatSize(Long size)
    {
        if (size > 1073741824L) {
            return String.format("%.2fGB", ((double)size) / 1073741824.0);
        } else if (size > 1048576L) {
            return String.format("%.2fMB", ((double)size) / 1048576.0);
        } else if (size > 1024L) {
            return String.format("%.2fKB", ((double)size) / 1024.0);
        } else {
            return size + "B";
        }
    }

    // Returns true only when no reconnect is already awaited and the app is in the foreground; it
    // then marks the reconnect as awaited. In the background it marks it pending instead, so each
    // tick retries until the app is in the foreground.
    private Boolean shouldTryNativeReconnect(){
        Log.debug("Java ShouldTryRequestForegroundNativeReconnect");

        if(!state.waitingNativeReconnect) {
            if(!NetworkUtils2.isAppInBackground(context)) {
                state.pendingNativeReconnect = false;
                state.waitingNativeReconnect = true;

                Log.debug("Java nativeReconnect launch on foreground");
                return true;
            }
            else {
                state.pendingNativeReconnect = true;
                Log.debug("Java nativeReconnect called on background");
            }
        }
        else{
            Log.debug("Java nativeReconnect already waiting on native reconnect");
        }

        return false;
    }

    // Same gating as shouldTryNativeReconnect, but for reporting an exception through native.
    private Boolean shouldTryNativeReportException(){
        Log.debug("Java ShouldTryRequestForegroundNativeReportException");

        if(!state.waitingNativeReportException) {
            if(!NetworkUtils2.isAppInBackground(context)) {
                state.pendingNativeReportException = false;
                state.waitingNativeReportException = true;

                Log.debug("Java nativeReportError launch on foreground");
                return true;
            }
            else {
                state.pendingNativeReportException = true;
                Log.debug("Java nativeReportError called on background");
            }
        }
        else{
            Log.debug("Java nativeReportError already waiting on native ReportError");
        }

        return false;
    }

    // True once currentIndex has passed the last file. downloadUrls starts as an empty array, so
    // this is also true before startNotifyProgress runs. The tick stops reposting itself when it
    // returns true.
    public boolean isDownloadFinished(){
        if(this.info.downloadUrls != null){
            boolean result = !info.hasRemainingFiles();
            Log.debug("Java isDownloadFinished: " + result);
            return result;

        }else{
            Log.debug("Java isDownloadFinished: URLArray null, return true");
            return true;
        }
    }

    // Runs on the tick thread after a callback sets fileReady. The file passes only if
    // downloadedSize equals both the expected PakFileSize and the actual file length, and the MD5
    // of downloadFolder plus the file name equals PatchHash.
    private void checkFileIntegrity(File vFile)
    {
        boolean checkingResult = true;

        // Clearing this keeps the tick's timeout check from restarting the transfer while the file
        // is being hashed.
        state.isDownloading = false;

        // An indeterminate bar stays up while the MD5 is calculated.
        notificationBuilder.setContentTitle(info.promptInfos[CODE_ONE]).setProgress(0, 0, true);
        notificationBuilder.setContentText("");
        updateNotification();

        long DesiredFileSize =  getPatchFileSize(info.downloadFiles[info.currentIndex]);
        long ActualFileSize = vFile.length();

        if(info.downloadedSize != DesiredFileSize || info.downloadedSize != ActualFileSize){
            checkingResult = false;
            Log.error("Java CheckFileIntegrity: Size Error, mDownloadInfo.DownloadLastSize: " + info.downloadedSize + ", DesiredFileSize: " + DesiredFileSize + ", ActualFileSize: " + ActualFileSize);
        }

        if(checkingResult) {
            String PatchMd5_Online = this.getPatchMd5(this.info.downloadFiles[this.info.currentIndex]);

            String PatchAbsFile = this.info.downloadFolder + this.info.downloadFiles[this.info.currentIndex];

            String PatchMd5_Local = Md5Util.getFileMd5(PatchAbsFile);

            Log.debug("Java CheckFileIntegrity  TargetMD5: " + PatchMd5_Online);
            Log.debug("Java CheckFileIntegrity CurrentMD5: " + PatchMd5_Local);

            checkingResult = PatchMd5_Online.equals(PatchMd5_Local);
            if (!checkingResult) {
                Log.error("Java CheckFileIntegrity MD5 failed");
            }
        }

        if(checkingResult){
            // On success, the record keeps the full size, native receives zeroed counters for this
            // file, and currentIndex moves on.
            state.resumeOnStart = true;

            this.writeDownloadedRecord(info.downloadFiles[info.currentIndex], info.downloadedSize);
            Log.debug("Java CheckFileIntegrity success");
            GameActivity.Get().nativeUpdateDownloadProcess(0, 0, 0, this.info.progress, this.info.downloadFiles[info.currentIndex]);

            info.currentIndex++;
            Log.debug("Java CheckFileIntegrity Download file finished: " + info.currentIndex + " <= " + info.downloadUrls.length);

            if(!info.hasRemainingFiles()){
                // Update status
                notificationBuilder.setContentTitle(info.promptInfos[CODE_TWO]).setProgress((int)info.totalSize, (int)info.totalSize, false);
                notificationBuilder.setContentText("100%");
                updateNotification();

                Log.debug("Java CheckFileIntegrity Download all files finished!");
                listener.onSuccess(null);
                GameActivity.Get().nativeUpdateDownloadProcess(0, 0, 0, this.info.progress, "");
            }
            else{
                // Adds the finished file to completedSize, so the whole-batch percentage in
                // updateProgress still counts it after downloadedSize is reset below.
                info.completedSize += info.downloadedSize;
            }
        }
        else{
            Log.error("Java CheckFileIntegrity failed");
            state.resumeOnStart = false;

            vFile.delete();

            info.downloadedSize = 0;
            this.writeDownloadedRecord(info.downloadFiles[info.currentIndex], info.downloadedSize);

            notificationBuilder.setContentTitle(info.promptInfos[CODE_THREE]).setProgress(0, 0, false);
            notificationBuilder.setContentText("");
            updateNotification();

            resetDownloadHttp(true);

            GameActivity.Get().nativeReportError(ERROR_MD5);
        }

        // Runs after either outcome. If files remain, it resets the counters for the current
        // index, which is the next file on success or the same file on failure, and asks the next
        // tick to start it.
        if(info.hasRemainingFiles()){
            info.downloadedSize = 0;

            info.totalSize = getPatchFileSize(info.downloadFiles[info.currentIndex]);
            state.shouldResumeDownload = true;
        }
    }

    // Starts the current file's transfer, passing the expected size and the already downloaded
    // offset from the record. isResume is only logged.
    public void startDownloading(String downloadUrl, String downloadFile, Boolean isResume){
        Log.debug("Java StartDownloading: " + downloadUrl + ", isResume: " + isResume);

        state.isDownloading = true;
        state.fileReady = false;

        // Refreshing startTime gives the tick's 5-second timeout and the first speed calculation a
        // new starting point.
        info.startTime = new Date().getTime();
        info.speed = 0;

        info.progress = 0; //Shall be 0 when download start

        // The builder must exist before this call, since updateProgress runs before the checks
        // below.
        updateProgress(info.promptInfos[CODE_ZERO]);

        Log.debug("Java StartDownloading: invoke StopDownloadHttp");
        stopDownloadHttp();
        if(!info.hasRemainingFiles()){
            Log.debug("Java StartDownloading: early return on download finished");
            return;
        }

        if(this.downloadTask != null)
        {
            Log.debug("Java StartDownloading: early return on existing mDownloadHttpHandler");
            return;
        }

        long PatchFileSize = getPatchFileSize(info.downloadFiles[info.currentIndex]);
        long PatchDownloadedSize = getPatchDownloadedSize(info.downloadFiles[info.currentIndex]);

        // The callbacks share state with the tick. They update counters and set fileReady, and the
        // tick does the verification.
        downloadTask = downloader.download(downloadUrl, downloadFile, true, PatchFileSize, PatchDownloadedSize, new HttpCallback<File>() {

            @Override
            public void onFailure(Throwable th, int i, String str) {
                Log.error("Java Download onFailure: " + str);
                super.onFailure(th, i, str);

                state.isDownloading = true;
                info.startTime = new Date().getTime();

                if(info.hasRemainingFiles()) {
                    File vFile = new File(info.downloadFolder + info.downloadFiles[info.currentIndex]);
                    if (vFile.exists() && vFile.isFile()) {
                        long PatchDownloadedSize = getPatchDownloadedSize(info.downloadFiles[info.currentIndex]);
                        long PatchFileSize = getPatchFileSize(info.downloadFiles[info.currentIndex]);

                        // A file longer than expected is deleted and its recorded progress set to
                        // 0, so the next attempt starts over.
                        if(vFile.length() > PatchFileSize){
                            Log.error("Java Download onFailure: actual file size " + vFile.length() + " > Desired file size " + PatchFileSize);
                            vFile.delete();

                            info.downloadedSize = 0;
                            writeDownloadedRecord(info.downloadFiles[info.currentIndex], info.downloadedSize);

                            GameActivity.Get().nativeReportError(ERROR_DOWNLOAD_ANOMAL);
                        }
                        else if (PatchDownloadedSize >= PatchFileSize) {
                            Log.debug("Java Download onFailure: download finished check");
                            info.downloadedSize = PatchFileSize;
                            info.totalSize = info.downloadedSize;

                            state.downloadedFile = vFile;
                            state.fileReady = true;
                        }
                        else if(PatchDownloadedSize < PatchFileSize){
                            Log.debug("Java Download onFailure: download on going, " + "DownloadedSize: " + PatchDownloadedSize + ", FileSize " + PatchFileSize);
                        }
                    }
                }

                listener.onFailure(th, i, str);

                // When this storage-full branch is taken, clearing needsNetworkRecheck after
                // pausing keeps the tick from resuming by itself. Native is told about both the
                // storage problem and the error code.
                if (th instanceof IOException && str == "zenlelix: storage space is full") {
                    Log.error("Java storage space is full");
                    pauseDownload();
                    state.isDownloading = false;
                    state.needsNetworkRecheck = false;
                    GameActivity.Get().nativeReportStorage();
                    GameActivity.Get().nativeReportError(ERROR_SPACE_NOT_ENOUGH);
                }
            }

            @Override
            public void onLoading(long totalSize, long downloadSize) {
                super.onLoading(totalSize, downloadSize);

                if (totalSize > 0) {
                    state.isDownloading = true;
                    if(downloadSize >= info.downloadedSize && info.hasRemainingFiles()) {

                        long curTimePoint = new Date().getTime();

                        // Example: going from 1,000,000 to 1,512,000 bytes over 500 ms gives
                        // (512000*1000)/500 = 1,024,000 B/s, shown as "1000.00KB/S", and adds 0.5
                        // to progress.
                        info.progress += (curTimePoint - info.startTime) * 0.001;
                        info.speed = curTimePoint - info.startTime > 0 ? ((downloadSize - info.downloadedSize) * 1000) / (curTimePoint - info.startTime) : 0;
                        info.startTime = curTimePoint;

                        info.downloadedSize = downloadSize;
                        info.totalSize = totalSize;
                        if(info.hasRemainingFiles()) {
                            // The expected size from the record replaces the total reported by
                            // HTTP, so progress and verification use the same figure.
                            info.totalSize = getPatchFileSize(info.downloadFiles[info.currentIndex]);

                            if(info.downloadedSize > info.totalSize){
                                Log.debug("Java onLoading: " + info.downloadedSize + " > " + info.totalSize);
                                // Counted bytes are capped at the expected size, so the later
                                // verification still compares equal values.
                                info.downloadedSize = info.totalSize; //For error downloading file
                                GameActivity.Get().nativeReportError(ERROR_REPEAT_DOWNLOAD);
                            }

                            updateProgress(info.promptInfos[CODE_ZERO]);

                            if (info.downloadedSize <= 0 && info.totalSize <= 0) {
                                Log.debug("Java StartDownloading onLoading: " + info.downloadedSize + " " + info.totalSize + " " + info.speed);
                            }
                            GameActivity.Get().nativeUpdateDownloadProcess(info.downloadedSize, info.totalSize, (int) info.speed, info.progress, info.downloadFiles[info.currentIndex]);
                            // Saving on every callback lets a later startDownloading resume from
                            // the last reported offset through getPatchDownloadedSize.
                            writeDownloadedRecord(info.downloadFiles[info.currentIndex], info.downloadedSize);
                        }
                    }
                    else{
                        stopDownloadHttp();
                    }
                }
            }

            @Override
            public void onSuccess(File file) {
                Log.debug("Java Download onSuccess: " + file);
                super.onSuccess(file);

                if(info.hasRemainingFiles()){
                    long PatchFileSize = getPatchFileSize(info.downloadFiles[info.currentIndex]);

                    if(info.downloadedSize >= PatchFileSize){
                        state.downloadedFile = file;
                        state.fileReady = true;
                    }
                }
            }
        });

        if (downloadTask == null){
            Log.error("Java StartDownload : mDownloadHttpHandler fails to create");
        }
    }

    // Resets the whole session and starts the tick. URLs and file names are split on single
    // spaces, so "a b" with "x.pak y.pak" gives two pairs, and promptinfo is split on '|'.
    public void startNotifyProgress(final String patchInfoPath, final String u_Url, final String u_DLFolder, final String u_DLName, final String promptinfo , final DownloadCallback listener){

        Log.debug("DownloadNotifyUtil PatchInfoPath: " + patchInfoPath);
        Log.debug("DownloadNotifyUtil DownloadURL: " + u_Url);
        Log.debug("DownloadNotifyUtil mDownloadInfo.DownloadFolder: " + u_DLFolder);
        Log.debug("DownloadNotifyUtil DownloadFile: " + u_DLName);
        Log.debug("DownloadNotifyUtil download_promptinfo: " + promptinfo);

        this.listener = listener;

        this.info.currentIndex = 0;
        this.info.downloadFolder = u_DLFolder;
        this.info.patchInfoPath = patchInfoPath;

        this.info.downloadUrls = u_Url.split(" ");
        this.info.downloadFiles = u_DLName.split(" ");
        this.info.promptInfos = promptinfo.split("\\|");

        this.info.downloadedSize = 0;
        this.info.totalSize = 0;
        this.info.speed = 0;
        info.completedSize = 0;
        info.totalBytes = 0;

        this.state.needsNetworkRecheck = this.state.isFirstNetworkCheck = true;
        this.state.pendingNativeReconnect = this.state.waitingNativeReconnect = false;
        this.state.pendingNativeReportException = this.state.waitingNativeReportException = false;
        this.state.wasMobile = this.state.isMobile = false;

        this.state.isDownloading =  false;
        this.state.fileReady =  false;
        this.state.downloadedFile = null;

        // Stops any transfer left over from an earlier session before the new lists are used.
        this.resetDownloadHttp(true);

        // Mismatched list lengths end the call here, before the record is read or the tick is
        // started.
        if (info.downloadUrls.length <= 0 || info.downloadUrls.length != info.downloadFiles.length) {
            Log.warn("Java StartNotifyProgress Error: URLArray invalid " + info.downloadUrls.length + " " +  info.downloadFiles.length);
            return;
        }

        if(info.hasRemainingFiles()) {

            // The record must be loaded before the size sum below, or every size would come back
            // as 0.
            readDownloadedRecord();

            if (info.showProgress) {
                for (int i = 0; i < info.downloadFiles.length; i++) {
                    info.totalBytes += getPatchFileSize(info.downloadFiles[i]);
                }
            }

            if (tickTask == null) {
                tickTask = new Runnable() {
                    public void run() {
                        try {
                            // Verification comes first, and fileReady is cleared only after
                            // checkFileIntegrity returns, so a file flagged by a callback is
                            // checked exactly once.
                            if (state.fileReady) {
                                checkFileIntegrity(state.downloadedFile);
                                state.fileReady = false;
                            }

                            if (!state.fileReady) {
                                boolean isNetworkConnected = NetworkUtils2.isNetworkConnected(connectivityManager);

                                Log.debug("Java Tick checking network state"
                                        + ", isNetworkConnected: " + isNetworkConnected
                                        + ", mDownloadState.bIsDownLoading: " + state.isDownloading
                                        + ", mDownloadState.bIsWaitingNativeReconnect: " + state.waitingNativeReconnect
                                        + ", mDownloadState.bIsWaitingNativeReportException: " + state.waitingNativeReportException);

                                if (isNetworkConnected) {
                                    Boolean isMobileNetwork = NetworkUtils2.isMobileNetwork(connectivityManager, true);

                                    // The first connected tick records the network type as the
                                    // baseline. Starting on mobile means wasMobile is true, so the
                                    // recheck below resumes instead of pausing and then clears
                                    // wasMobile.
                                    if(state.isFirstNetworkCheck) {
                                        state.wasMobile = isMobileNetwork;
                                        state.isFirstNetworkCheck = false;
                                    }

                                    // state.isMobile starts false, so a first tick on mobile also
                                    // counts as a change.
                                    if (state.isMobile != isMobileNetwork) {
                                        Log.debug("Java Tick detect network type changed, isMobile: " + isMobileNetwork);
                                        state.needsNetworkRecheck = true;
                                    }

                                    // A reconnect asked for in the background is dropped if Wi-Fi
                                    // has appeared since then. Otherwise the download stays paused
                                    // and the native call is retried until the app is in the
                                    // foreground.
                                    if(state.pendingNativeReconnect){
                                        if(!isMobileNetwork){
                                            Log.debug("Java nativeReconnect canceled due to wifi turn on in background");

                                            state.pendingNativeReconnect = false;
                                            state.needsNetworkRecheck = true;
                                        }
                                        else{
                                            Log.debug("Java Pause downloading on mDownloadState.bPrepareNativeReconnect");

                                            pauseDownload();
                                            if(shouldTryNativeReconnect()) {
                                                GameActivity.Get().nativeReconnect();
                                            }
                                        }
                                    }

                                    if(state.pendingNativeReportException){
                                        Log.debug("Java Pause downloading on mDownloadState.bPrepareNativeReportException");
                                        pauseDownload();
                                        if(shouldTryNativeReportException()) {
                                            GameActivity.Get().nativeReportException(state.lastError);
                                        }
                                    }

                                    // Recorded only after the comparisons above, so the next tick
                                    // can spot the next change of network type.
                                    state.isMobile = isMobileNetwork;

                                    // A recheck waits until no native prompt is pending or
                                    // awaited.
                                    if(state.needsNetworkRecheck && !state.waitingNativeReconnect && !state.pendingNativeReconnect && !state.waitingNativeReportException && !state.pendingNativeReportException) {
                                        // A change from a non-mobile network to mobile pauses the
                                        // download and asks native to confirm. Any other case
                                        // resumes the current file, which restarts a running
                                        // transfer as well.
                                        if (!state.wasMobile && state.isMobile) {
                                            Log.debug("Java Pause downloading on switching to mobile");

                                            pauseDownload();
                                            if(shouldTryNativeReconnect()) {
                                                GameActivity.Get().nativeReconnect();
                                            }
                                        }
                                        else {
                                            if(info.hasRemainingFiles()) {
                                                Log.debug("Java Resume downloading on switching to wifi or allow mobile");
                                                state.shouldResumeDownload = true;
                                                state.resumeOnStart = true;
                                            }

                                            state.wasMobile = false;
                                        }

                                        state.needsNetworkRecheck = false;
                                    }

                                    // startTime is refreshed by every accepted progress callback
                                    // and by each failure. If the last refresh was at t and the
                                    // tick runs at t+5.2 s, the transfer is reset with its
                                    // counters kept and started again.
                                    if (state.isDownloading && info.hasRemainingFiles()) {
                                        if ((new Date().getTime() - info.startTime) > TIMEOUT_MS) {
                                            Log.debug("Java mDownloadState.bPrepareDownloading on timeout");

                                            resetDownloadHttp(false);

                                            state.shouldResumeDownload = true;
                                            state.resumeOnStart = true;
                                        }
                                    }

                                    // The flag is cleared before starting, so each request causes
                                    // only one startDownloading call.
                                    if (state.shouldResumeDownload) {
                                        state.shouldResumeDownload = false;
                                        Log.debug("Java StartDownloading : current index " + info.currentIndex + ", total index " + info.downloadUrls.length);

                                        if (info.hasRemainingFiles()) {
                                            startDownloading(info.downloadUrls[info.currentIndex], info.downloadFolder + info.downloadFiles[info.currentIndex], state.resumeOnStart);
                                        }
                                    }
                                } else {
                                    // Pauses on every offline tick. Because pauseDownload sets
                                    // needsNetworkRecheck, the first tick after reconnecting goes
                                    // through the recheck branch and can resume.
                                    Log.error("Java Pause by disconnected");
                                    pauseDownload();
                                }
                            }
                        } catch (Exception e) {
                            recordException(e);

                            pauseDownload();

                            if(shouldTryNativeReportException()) {
                                GameActivity.Get().nativeReportException(state.lastError);
                            }
                        }

                        // Reposting under lock means a clearNotify running at the same time either
                        // sees the repost and removes it, or sets handler to null before the
                        // check.
                        if (!DownloadNotification.this.isDownloadFinished()) {
                            synchronized (lock) {
                                if (handler != null) {
                                    handler.postDelayed(tickTask, POLL_INTERVAL_MS);
                                }
                            }
                        }
                    }
                };
            }

            // Quitting the previous thread drops any tick still queued on it, so only one loop
            // runs. The new loop starts with an immediate tick.
            synchronized (this) {
                if (handlerThread != null) {
                    handlerThread.quit();
                }
                handlerThread = new HandlerThread("DownloadUtilThread", Process.THREAD_PRIORITY_BACKGROUND);
                handlerThread.start();

                handler = new Handler(handlerThread.getLooper());
                handler.post(tickTask);
            }
        }
    }
}
