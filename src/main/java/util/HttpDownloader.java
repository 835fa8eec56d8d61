package util;

import java.io.File;
import java.util.concurrent.TimeUnit;

import http.DownloadTask;
import http.HttpCallback;

import okhttp3.OkHttpClient;

/**
 * Downloads files over HTTP with OkHttp, one task per call.
 */
public class HttpDownloader {
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * Starts downloading url into targetPath. With isResume, a file already holding downloadedSize
     * bytes is continued; fileSize is the expected size, used when the server does not give one.
     * A lack of disk space fails with an IOException and the message DownloadTask.STORAGE_FULL.
     */
    public DownloadTask download(String url, String targetPath, boolean isResume, long fileSize, long downloadedSize,
                                 HttpCallback<File> callback) {
        return DownloadTask.start(client, url, targetPath, isResume, fileSize, downloadedSize, callback);
    }
}
