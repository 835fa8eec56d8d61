/*
 * Bridges a share request into a Twitter share Intent: it reads a link, a message and an image Uri
 * from the launching Intent, builds the share Intent and starts it for a result. createShareIntent
 * first tries the SDK composer, which needs an active session, and otherwise falls back to the
 * TweetComposer builder; each path converts the image Uri into a form it can use. Results go
 * through sendResult, which broadcasts a status and a results map on two local broadcast channels
 * and then finishes. The composer's outcome arrives through the BroadcastReceiver, the fallback's
 * outcome through onActivityResult, and isTwitterShareAuthorized decides which of the two reports.
 */
package com.xd.share.bridge;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.xd.sdk.core.utils.FileUtils;
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager;
import com.xd.sdk.core.log.XDLogger;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.util.Collections;
import java.util.Map;

public class TwitterShareActivity extends Activity {
    /**
     * Intent extra keys read in onCreate; a missing link or message becomes an empty string, and a
     * missing image extra becomes a null Uri.
     */
    public static final String URI_EXTRA_STR_PARAMS = "uri_extra_params";
    public static final String IMAGE_URI_EXTRA_STR_PARAMS = "image_uri_extra_params";
    public static final String MESSAGE_EXTRA_STR_PARAMS = "message_extra_params";
    /**
     * One of the two channel names that sendResult broadcasts on.
     */
    public static final String TWITTER_SHARE_BROADCAST_NAME = "broadcast_twitter_share";

    private static final int TWITTER_SHARE_REQUEST_CODE = 1001;
    /**
     * Set only by createComposerIntent when an active session exists; while it is true,
     * onActivityResult stays silent and the receiver reports the outcome.
     */
    private boolean isTwitterShareAuthorized;
    private BroadcastReceiver mTwitterShareResultReceiver;

    public TwitterShareActivity() {
        isTwitterShareAuthorized = false;
    }

    /**
     * Returns null when there is no session manager or active session, or when an exception is
     * caught, and createShareIntent then falls back to createDMIntent. The text is the message, a
     * space, then the link, so message Hi and link L give Hi followed by a space and L.
     */
    private Intent createComposerIntent(String linkUrl, String message, Uri imageUri) {
        try {
            SessionManager<TwitterSession> sessionManager = TwitterCore.getInstance().getSessionManager();
            if (sessionManager != null) {
                TwitterSession activeSession = sessionManager.getActiveSession();
                if (activeSession != null) {
                    isTwitterShareAuthorized = true;
                    ComposerActivity.Builder builder = new ComposerActivity.Builder(this)
                            .session(activeSession);
                    StringBuilder stringBuilder = new StringBuilder();
                    if (!TextUtils.isEmpty(message)) {
                        stringBuilder.append(message);
                    }
                    if (!TextUtils.isEmpty(linkUrl)) {
                        if (stringBuilder.length() > 0) {
                            stringBuilder.append(' ');
                        }
                        try {
                            // Round-tripping through URI and URL makes java.net validate the link;
                            // a MalformedURLException drops only the link and keeps the message.
                            stringBuilder.append(URI.create(linkUrl).toURL().toString());
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    }
                    // With neither a message nor a link, no text is set on the builder.
                    if (stringBuilder.length() > 0) {
                        builder.text(stringBuilder.toString());
                    }
                    if (imageUri != null) {
                        Uri processedTwitterComposerContentProviderUri = createTwitterComposerShareUri(imageUri);
                        builder.image(processedTwitterComposerContentProviderUri);
                    }
                    return builder.createIntent();
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Needs no session. Unlike the composer path, the link goes to url() and the message to text()
     * separately, and a MalformedURLException omits only the link.
     */
    private Intent createDMIntent(String linkUrl, String message, Uri imageUri) {
        TweetComposer.Builder builder = new TweetComposer.Builder(this);
        if (!TextUtils.isEmpty(linkUrl)) {
            try {
                builder.url(URI.create(linkUrl).toURL());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        if (imageUri != null) {
            Uri processedTwitterDMContentProviderUri = createTwitterDMFileProviderShareUri(imageUri);
            builder.image(processedTwitterDMContentProviderUri);
        }

        if (!TextUtils.isEmpty(message)) {
            builder.text(message);
        }
        return builder.createIntent();
    }

    private Intent createShareIntent(String linkUrl, String message, Uri imageUri) {
        Intent intent = createComposerIntent(linkUrl, message, imageUri);
        if (intent == null) {
            intent = createDMIntent(linkUrl, message, imageUri);
        }
        return intent;
    }

    /**
     * Returns null for a null Uri and passes content and file Uris through unchanged. Any other
     * Uri is treated as a file path and resolved as the steps below describe.
     */
    private Uri createTwitterComposerShareUri(Uri uri) {
        if (uri == null) {
            XDLogger.w("your share uri is null, we'll ignore it.");
            return null;
        }
        // content:// 和 file:// 格式的uri直接使用
        if (FileUtils.isContentScheme(uri) || FileUtils.isFileScheme(uri)) {
            return uri;
        }
        // 其他按文件路径处理
        try {
            Uri processedUri;
            // 优先使用MediaStore Images的content uri
            processedUri = FileUtils.getImageContentUriByFilePath(this, uri.getPath());
            if (processedUri != null) {
                return processedUri;
            }
            // 否则使用file uri
            File file = new File(uri.getPath());
            if (file.exists()) {
                processedUri = Uri.fromFile(file);
                if (processedUri != null) {
                    return processedUri;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            XDLogger.e("createTwitterComposerShareUri error: " + e.getMessage());
        }

        // Reached when the path has no MediaStore entry and no file exists, or after an exception;
        // the Uri is then returned as given.
        return uri;
    }

    /**
     * Resolves in the same order as createTwitterComposerShareUri, except that an existing file is
     * exposed through FileProvider with the authority package name plus .fileprovider rather than
     * as a file Uri. If no provider matches that authority, getUriForFile throws and the catch
     * returns the original Uri.
     */
    private Uri createTwitterDMFileProviderShareUri(Uri uri) {
        if (uri == null) {
            XDLogger.w("your share uri is null, we'll ignore it.");
            return null;
        }
        // content:// 和 file:// 格式的uri直接使用
        if (FileUtils.isContentScheme(uri) || FileUtils.isFileScheme(uri)) {
            return uri;
        }

        // 其他按文件路径处理
        try {
            Uri processedUri;
            // 优先使用MediaStore Images的content uri
            processedUri = FileUtils.getImageContentUriByFilePath(this, uri.getPath());
            if (processedUri != null) {
                return processedUri;
            }

            // 否则通过FileProvider生成content uri
            File file = new File(uri.getPath());
            if (file.exists()) {
                return processedUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            XDLogger.e("createTwitterDMShareUri error: " + e.getMessage());
        }

        return uri;
    }

    /**
     * Broadcasts on two channel names, the literal twitter_share_broadcast and
     * TWITTER_SHARE_BROADCAST_NAME, so listeners on either name get the result. Status 0 carries
     * an empty map, 1 the reason User Cancel, and -1 a failure reason.
     */
    private void sendResult(int status, Map<String, Object> results) {
        SimpleLocalBroadcastManager.getBroadCastManager("twitter_share_broadcast").sendBroadcast(status, results);
        SimpleLocalBroadcastManager.getBroadCastManager(TWITTER_SHARE_BROADCAST_NAME).sendBroadcast(status, results);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (TWITTER_SHARE_REQUEST_CODE == requestCode) {
            // 未授权时在此返回分享结果
            if (!isTwitterShareAuthorized) {
                Map<String, Object> results;
                if (resultCode == RESULT_OK) {
                    results = Collections.emptyMap();
                    sendResult(0, results);
                } else {
                    results = Collections.singletonMap("reason", "User Cancel");
                    sendResult(1, results);
                }
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered before the share Intent starts, so broadcasts sent while this
        // activity is in the background are still received.
        if (mTwitterShareResultReceiver == null) {
            mTwitterShareResultReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null) {
                        Map<String, Object> results;
                        String action = intent.getAction();
                        // UPLOAD_SUCCESS maps to 0 and UPLOAD_FAILURE to -1; any other action,
                        // which with this filter can only be TWEET_COMPOSE_CANCEL, maps to 1.
                        if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(action)) {
                            XDLogger.i("onReceive upload success action");
                            results = Collections.emptyMap();
                            sendResult(0, results);
                        } else if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE".equals(action)) {
                            XDLogger.i("onReceive upload failure action");
                            Intent retryIntent = intent.getParcelableExtra("EXTRA_RETRY_INTENT");
                            results = Collections.singletonMap("reason", "Twitter share failed with a TwitterException");
                            sendResult(-1, results);
                        } else {
                            XDLogger.i("onReceive other action: " + action);
                            results = Collections.singletonMap("reason", "User Cancel");
                            sendResult(1, results);
                        }
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS");
            intentFilter.addAction("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE");
            intentFilter.addAction("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL");
            // From TIRAMISU onward the three-argument form with an export flag is used;
            // RECEIVER_EXPORTED lets broadcasts from outside this app's process reach the
            // receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(mTwitterShareResultReceiver, intentFilter, Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(mTwitterShareResultReceiver, intentFilter);
            }
        }
        // Any exception while reading the extras or starting the Intent, for example when no
        // activity can handle it, is reported as status -1 with the exception message, and the
        // activity finishes.
        try {
            Intent intent = getIntent();
            String linkUrl = intent.hasExtra(URI_EXTRA_STR_PARAMS) ? intent.getStringExtra(URI_EXTRA_STR_PARAMS) : "";
            String message = intent.hasExtra(MESSAGE_EXTRA_STR_PARAMS) ? intent.getStringExtra(MESSAGE_EXTRA_STR_PARAMS) : "";
            Uri images = intent.hasExtra(IMAGE_URI_EXTRA_STR_PARAMS) ? Uri.parse(intent.getStringExtra(IMAGE_URI_EXTRA_STR_PARAMS)) : null;
            Intent shareIntent = createShareIntent(linkUrl, message, images);
            // The result of this request returns to onActivityResult under
            // TWITTER_SHARE_REQUEST_CODE.
            startActivityForResult(shareIntent, TWITTER_SHARE_REQUEST_CODE);
        } catch (Exception e) {
            XDLogger.e("Twitter share error: " + e.getMessage());
            Map<String, Object> results = Collections.singletonMap("reason", e.getMessage());
            this.sendResult(-1, results);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity
        // that finish() in sendResult destroys.
        if (mTwitterShareResultReceiver != null) {
            unregisterReceiver(mTwitterShareResultReceiver);
        }
    }
}
