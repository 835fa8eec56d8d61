package com.xd.share.impl;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;

import com.facebook.k_2;
import com.facebook.p_2;
import com.facebook.share.e_2;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.f_2;
import com.facebook.t_2;
import com.xd.intl.common.utils.FileUtils;
import com.xd.intl.common.utils.LifeUtil;
import com.xd.intl.common.utils.XDLogger;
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

    private f_2 mShareDialog;
    private k_2 mCallbackManager = k_2.b_2.a();
    private XDGShareCallback shareCallback;

    public FacebookShareTaskImpl(final ShareFragment shareFragment, final XDGShareCallback callback) {
        this.shareCallback = callback;
        // The dialog is created on a later turn of this thread's looper, so the constructor must
        // run on a thread with a Looper. Until then mShareDialog is null and show() drops the
        // content.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mShareDialog = new f_2(shareFragment);
                mShareDialog.d(
                        mCallbackManager,
                        new p_2<e_2.a_2>() {
                            @Override
                            public void onSuccess(e_2.a_2 result) {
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
                            public void onError(t_2 error) {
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
     * Does nothing while the dialog is not yet created or after release(); no callback fires in
     * that case.
     */
    private void show(ShareContent content) {
        if (mShareDialog != null) {
            mShareDialog.G(content, f_2.d_2.AUTOMATIC);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After release() the manager is null and results are ignored.
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void release() {
        // After this, share() still builds content but never shows it, and onActivityResult()
        // becomes a no-op.
        mCallbackManager = null;
        mShareDialog = null;
    }

    @Override
    public void share(ShareTask task) {
        ShareHolder holder = task.holder();
        ShareContent content = null;
        // Types: 1 is a link, 2 is bitmaps, 3 is a message plus a link, 4 is an image Uri. Any
        // other type fails before show().
        switch (holder.getShareType()) {
            case 1: {
                content = ((ShareLinkContent.a_2) new ShareLinkContent.a_2()
                        .i(Uri.parse(holder.getLinkUrlString())))
                        .build();
            } break;
            case 2: {
                List<SharePhoto> list = new ArrayList<>();
                for (Bitmap bitmap: holder.getBitmap()) {
                    // Null bitmaps are skipped. If every entry is null, the photo content is still
                    // built with an empty list.
                    if (bitmap != null) {
                        list.add(new SharePhoto.a_2().p(bitmap).build());
                    }
                }
                content = new SharePhotoContent.a_2().v(list).build();
            } break;
            case 3: {
                content = ((ShareLinkContent.a_2) new ShareLinkContent.a_2()
                        .x(holder.getMessage())
                        .i(Uri.parse(holder.getLinkUrlString())))
                        .build();
            } break;
            case 4: {
                Uri imageUri = holder.getImageUri();
                // The failure is reported here because no image source exists to fall back to.
                if (imageUri == null) {
                    if (shareCallback != null) {
                        shareCallback.shareFailed("facebook share error, imageUri is null.");
                    }
                    return;
                }

                // content 或 file 类型的 Uri 直接分享
                if (FileUtils.isContentScheme(imageUri) || FileUtils.isFileScheme(imageUri)) {
                    content = new SharePhotoContent
                            .a_2()
                            .u(new SharePhoto.a_2()
                                    .r(imageUri)
                                    .build()
                            ).build();
                } else {
                    // Any other scheme is treated as a file path. It is first mapped to a content
                    // Uri through the application context; if that finds nothing, the file is
                    // decoded into a bitmap. If decoding also fails, content stays null and
                    // nothing is shown.
                    try {
                        String imagePath = imageUri.getPath();
                        Uri contentUri = FileUtils.getImageContentUriByFilePath(LifeUtil.getApp(), imagePath);
                        if (contentUri != null) {
                            content = new SharePhotoContent.a_2()
                                    .u(new SharePhoto.a_2().r(contentUri).build())
                                    .build();
                        } else {
                            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                            if (bitmap != null) {
                                content = new SharePhotoContent.a_2()
                                        .u(new SharePhoto.a_2().p(bitmap).build())
                                        .build();
                            }
                        }
                    } catch (Throwable e) {
                        // Throwable also covers errors such as running out of memory while
                        // decoding. The return skips show().
                        String msg = "facebook share error: " + e.getMessage();
                        XDLogger.e(msg);
                        if (shareCallback != null) {
                            shareCallback.shareFailed(msg);
                        }
                        return;
                    }
                }
            } break;
            default: {
                if (shareCallback != null) {
                    shareCallback.shareFailed(
                            "unsupported share type:" + holder.getShareType()
                    );
                }
                return;
            }
        }

        // Content is null only when a type-4 image could not be resolved.
        if (content != null) {
            show(content);
        }
    }
}
