/*
 * Shares links, photos or a quoted link through the Facebook share dialog and turns the dialog's
 * outcome into calls on an XDGShareCallback. The constructor schedules creation of the dialog and
 * registers its callback with a CallbackManager. share builds ShareContent from the task's holder
 * and passes it to show, and the result arrives later, when the host forwards onActivityResult to
 * the manager. The share type number picks the content: 1 link, 2 bitmaps, 3 link with quote, 4
 * image Uri. After release both dialog and manager are null, so later shows and results are
 * ignored.
 */
package com.xd.share.impl;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.facebook.FacebookException;
import com.xd.sdk.core.utils.FileUtils;
import com.xd.sdk.core.utils.LifeUtil;
import com.xd.sdk.core.log.XDLogger;
import com.xd.share.callback.XDGShareCallback;
import com.xd.share.model.IShareTask;
import com.xd.share.model.ShareFragment;
import com.xd.share.model.ShareHolder;
import com.xd.share.model.ShareTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Facebook分享
 */
public class FacebookShareTaskImpl implements IShareTask {

    /**
     * Created inside the runnable posted by the constructor, so it stays null until that runnable
     * has run; show does nothing while it is null.
     */
    private ShareDialog mShareDialog;
    /**
     * Receives activity results through onActivityResult and dispatches them to the
     * FacebookCallback registered in the constructor.
     */
    private CallbackManager mCallbackManager = CallbackManager.Factory.create();
    private XDGShareCallback shareCallback;

    public FacebookShareTaskImpl(final ShareFragment shareFragment, final XDGShareCallback callback) {
        this.shareCallback = callback;
        // new Handler() uses the calling thread's Looper, so this object must be built on a thread
        // that has one; the dialog is created on a later pass of that loop, after the constructor
        // has returned, so share must come after that.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mShareDialog = new ShareDialog(shareFragment);
                // Maps the SDK outcome one to one onto the share callback: success, cancel, and
                // error with its message, which is also logged.
                mShareDialog.registerCallback(
                        mCallbackManager,
                        new FacebookCallback<Sharer.Result>() {
                            @Override
                            public void onSuccess(Sharer.Result result) {
                                if (shareCallback != null) {
                                    shareCallback.shareSuccess();
                                }
                            }

                            @Override
                            public void onCancel() {
                                if (shareCallback != null) {
                                    shareCallback.shareCancel();
                                }
                            }

                            @Override
                            public void onError(FacebookException error) {
                                XDLogger.e("facebook share error: " + error.getMessage());
                                if (shareCallback != null) {
                                    shareCallback.shareFailed(error.getMessage());
                                }
                            }
                        }
                );
            }
        });
    }

    /**
     * Silently does nothing if the dialog is not yet created or was cleared by release; AUTOMATIC
     * lets the SDK choose how the dialog is presented.
     */
    private void show(ShareContent content) {
        if (mShareDialog != null) {
            mShareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Null after release, in which case the result is dropped and no callback fires.
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void release() {
        mCallbackManager = null;
        mShareDialog = null;
    }

    @Override
    public void share(ShareTask task) {
        ShareHolder holder = task.holder();
        ShareContent content = null;
        switch (holder.getShareType()) {
            case 1: {
                // Type 1: link only, parsed from the holder's URL string.
                content = ((ShareLinkContent.Builder) new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(holder.getLinkUrlString())))
                        .build();
            } break;
            case 2: {
                // Type 2: null bitmaps are skipped, and each remaining bitmap becomes one photo,
                // in the holder's order.
                List<SharePhoto> list = new ArrayList<>();
                for (Bitmap bitmap: holder.getBitmap()) {
                    if (bitmap != null) {
                        list.add(new SharePhoto.Builder().setBitmap(bitmap).build());
                    }
                }
                content = new SharePhotoContent.Builder().setPhotos(list).build();
            } break;
            case 3: {
                // Type 3: the same link as type 1, plus the holder's message as the quote.
                content = ((ShareLinkContent.Builder) new ShareLinkContent.Builder()
                        .setQuote(holder.getMessage())
                        .setContentUrl(Uri.parse(holder.getLinkUrlString())))
                        .build();
            } break;
            case 4: {
                // Type 4: a missing Uri fails at once, without showing anything.
                Uri imageUri = holder.getImageUri();
                if (imageUri == null) {
                    if (shareCallback != null) {
                        shareCallback.shareFailed("facebook share error, imageUri is null.");
                    }
                    return;
                }

                // content 或 file 类型的 Uri 直接分享
                if (FileUtils.isContentScheme(imageUri) || FileUtils.isFileScheme(imageUri)) {
                    // The Uri is passed to the photo as its image URL, without reading the file
                    // here.
                    content = new SharePhotoContent
                            .Builder()
                            .addPhoto(new SharePhoto.Builder()
                                    .setImageUrl(imageUri)
                                    .build()
                            ).build();
                } else {
                    // Any other scheme is treated as a file path. It is first mapped to a content
                    // Uri through the application context; if that finds nothing, the file is
                    // decoded into a bitmap. If decoding also fails, content stays null and
                    // the share is reported as failed.
                    try {
                        String imagePath = imageUri.getPath();
                        // The path, for example /sdcard/pic.png, is looked up through the
                        // application context, and a content Uri that comes back is used in
                        // preference to decoding the file.
                        Uri contentUri = FileUtils.getImageContentUriByFilePath(LifeUtil.getApp(), imagePath);
                        if (contentUri != null) {
                            content = new SharePhotoContent.Builder()
                                    .addPhoto(new SharePhoto.Builder().setImageUrl(contentUri).build())
                                    .build();
                        } else {
                            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                            if (bitmap != null) {
                                content = new SharePhotoContent.Builder()
                                        .addPhoto(new SharePhoto.Builder().setBitmap(bitmap).build())
                                        .build();
                            }
                        }
                    } catch (Throwable e) {
                        // Any exception or error during lookup or decoding ends the share with the
                        // thrown message, and the return skips the null check below.
                        String msg = "facebook share error: " + e.getMessage();
                        XDLogger.e(msg);
                        if (shareCallback != null) {
                            shareCallback.shareFailed(msg);
                        }
                        return;
                    }
                }
            } break;
            // Any other type number fails with that number in the message, for example
            // "unsupported share type:5".
            default: {
                if (shareCallback != null) {
                    shareCallback.shareFailed(
                            "unsupported share type:" + holder.getShareType()
                    );
                }
                return;
            }
        }

        // Only the type 4 fallback can leave content null here, when decodeFile returns no bitmap.
        if (content != null) {
            show(content);
        } else if (shareCallback != null) {
            shareCallback.shareFailed("facebook share error, image could not be resolved.");
        }
    }
}
