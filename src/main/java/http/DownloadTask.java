/*
 * Downloads one file on its own thread. run picks the resume offset, sends the request, checks the
 * reply and free disk space, then streams the body to the file in 8 KB chunks and reports progress
 * and the result through the HttpCallback. cancel and stop set volatile flags, and those flags are
 * checked before each chunk and before each callback. The callbacks run on the download thread.
 */
package http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One file download on its own thread. Resumes with a range request from downloadedSize when the
 * file on disk holds exactly that many bytes; a server that answers the whole file restarts it.
 * After cancel or stop no callback is made.
 */
public class DownloadTask {
    /**
     * The message of a failure for want of disk space.
     */
    public static final String STORAGE_FULL = "zenlelix: storage space is full";

    private final OkHttpClient client;
    private final String url;
    private final File target;
    private final boolean isResume;
    private final long fileSize;
    private final long downloadedSize;
    private final HttpCallback<File> callback;
    /**
     * Set on the download thread and read by cancel on the caller's thread, so it is volatile.
     */
    private volatile Call call;
    private volatile boolean cancelled;
    private volatile boolean stopped;

    DownloadTask(OkHttpClient client, String url, String target, boolean isResume, long fileSize,
                 long downloadedSize, HttpCallback<File> callback) {
        this.client = client;
        this.url = url;
        this.target = new File(target);
        this.isResume = isResume;
        this.fileSize = fileSize;
        this.downloadedSize = downloadedSize;
        this.callback = callback;
    }

    public static DownloadTask start(OkHttpClient client, String url, String target, boolean isResume, long fileSize,
                                     long downloadedSize, HttpCallback<File> callback) {
        DownloadTask task = new DownloadTask(client, url, target, isResume, fileSize, downloadedSize, callback);
        // Returns at once, and the request is sent from the new thread.
        new Thread(task::run, "DownloadTask").start();
        return task;
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        // The flag is set before the call is cancelled. run checks the flag just after it creates
        // the call, so a cancel that lands before the call exists still stops the download.
        cancelled = true;
        Call current = call;
        if (current != null) {
            current.cancel();
        }
        // Returns true whether or not a download was running.
        return true;
    }

    public void stop() {
        // Unlike cancel, this does not abort the call: a read already blocked in progress
        // finishes, and then the loop ends.
        stopped = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    private boolean ended() {
        return cancelled || stopped;
    }

    private void run() {
        // For example, with isResume, downloadedSize 1000 and a 1000-byte file, this sends
        // "bytes=1000-". If the file holds 900 bytes, it starts from 0.
        long start = isResume && downloadedSize > 0 && target.length() == downloadedSize ? downloadedSize : 0;
        Request.Builder request = new Request.Builder().url(url);
        if (start > 0) {
            request.header("Range", "bytes=" + start + "-");
        }
        call = client.newCall(request.build());
        if (cancelled) {
            return;
        }
        try (Response response = call.execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                // A status outside 2xx fails with that status as errorNo.
                fail(new IOException("HTTP " + response.code()), response.code(), response.message());
                return;
            }
            // Only 206 means the server honored the range. A 200 brings the whole file, so the
            // file is rewritten from 0.
            if (response.code() != 206) {
                start = 0;
            }
            long length = body.contentLength();
            // For example, with start 1000 and a 4000-byte body, total is 5000. When the length is
            // unknown (-1), the caller's fileSize is used.
            long total = length >= 0 ? start + length : fileSize;
            File folder = target.getAbsoluteFile().getParentFile();
            // Only the bytes still to come must fit on disk. The check is skipped when there is no
            // parent folder to measure.
            if (folder != null && folder.isDirectory() && folder.getUsableSpace() < total - start) {
                fail(new IOException(STORAGE_FULL), 0, STORAGE_FULL);
                return;
            }
            long current = start;
            // The file is appended to only when resuming. Otherwise it is truncated.
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target, start > 0)) {
                byte[] buffer = new byte[8192];
                int read;
                // After a cancel or stop, the loop exits quietly and leaves the partial file on
                // disk.
                while (!ended() && (read = in.read(buffer)) != -1) {
                    try {
                        out.write(buffer, 0, read);
                        out.flush();
                    } catch (IOException e) {
                        String message = e.getMessage();
                        // A write that fails for lack of space reports the same STORAGE_FULL
                        // message as the check made before the download.
                        if (message != null && message.contains("No space left")) {
                            fail(new IOException(STORAGE_FULL, e), 0, STORAGE_FULL);
                        } else {
                            fail(e, 0, message);
                        }
                        return;
                    }
                    current += read;
                    if (!ended()) {
                        // For example, with total 5000, resuming at 1000, the first full chunk
                        // reports (5000, 9192).
                        callback.onLoading(total, current);
                    }
                }
            }
            if (!ended()) {
                // Reached only when the stream ends; a cancel or stop before then means no success
                // is reported.
                callback.onSuccess(target);
            }
        } catch (IOException e) {
            // An aborted call ends here too, but fail stays silent because the task has ended.
            fail(e, 0, e.getMessage());
        }
    }

    private void fail(Throwable t, int errorNo, String message) {
        // This keeps the rule that after a cancel or stop, no callback is made.
        if (!ended()) {
            callback.onFailure(t, errorNo, message);
        }
    }
}
