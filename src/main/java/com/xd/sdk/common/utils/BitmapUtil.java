/*
 * Bitmap helpers that encode images to PNG bytes, cut them to fixed 150×150 thumbnails, shrink
 * them toward a size limit in KB, and cache raw image bytes as files in the app's external
 * Pictures directory. The thumbnail and zoom helpers recycle their input whenever they produce a
 * new bitmap, so callers must treat the input as consumed. Cached files get the Share_temp_ prefix
 * and a suffix picked from the leading magic bytes. saveImageDataInCache writes on the RxJava io
 * scheduler, and deleteAllImageDataFiles removes prefixed files there too; both report on the
 * Android main thread.
 */
package com.xd.sdk.common.utils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.text.TextUtils;

import com.xd.sdk.common.base.XDGError;
import com.xd.sdk.common.callback.Callback;
import com.xd.sdk.core.log.XDLogger;
import com.xd.sdk.core.utils.EnvHelper;

import io.reactivex.functions.Consumer;

import io.reactivex.observers.DisposableObserver;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * 图片操作工具类
 */
public class BitmapUtil {
    /**
     * Shared by the file names that getFileName builds and the filter in deleteAllImageDataFiles,
     * so changing it leaves older cache files undeleted.
     */
    private static final String CACHE_FILE_PREFIX = "Share_temp_";
    /**
     * Thumbnails are scaled to a square of this edge length, so the aspect ratio is not kept.
     */
    private static final int THUMB_SIZE = 150;

    /**
     * 将Bitmap转换为byte[]
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        // PNG is lossless and ignores the quality value, so the bytes hold the full bitmap.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling is only safe after compress, because the encoded bytes already sit in output.
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect; a failure here is only logged and the
            // bytes are still returned.
            output.close();
        } catch (Exception e) {
            XDLogger.e("bmpToByteArray error: " + e);
        }

        return result;
    }

    /**
     * Reads the file, cuts it to a thumbnail and encodes that as PNG; returns null for an empty
     * path or undecodable data, and needRecycle applies to the thumbnail.
     */
    public static byte[] bmpToByteArray(final String imagePath, boolean needRecycle) throws IOException {
        Bitmap bmp = getThumbBitmap(imagePath);
        if (bmp != null) {
            return bmpToByteArray(bmp, needRecycle);
        }

        return null;
    }

    /**
     * The finally block closes the stream even if decoding throws; decodeStream returns null for
     * data it cannot decode, and a missing file raises FileNotFoundException.
     */
    public static Bitmap getBmpByPath(final String path) throws IOException {
        FileInputStream input = new FileInputStream(path);
        try {
            return BitmapFactory.decodeStream(input);
        } finally {
            input.close();
        }
    }

    /**
     * A null or empty array, or bytes that do not decode, give null.
     */
    public static Bitmap getThumbBitmap(byte[] pic) {
        if (pic == null || pic.length == 0) {
            return null;
        }

        Bitmap bmp = BitmapFactory.decodeByteArray(pic, 0, pic.length);
        if (bmp != null) {
            // The decoded full-size bitmap is recycled once a separate scaled copy exists.
            Bitmap retVal = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
            if (retVal != bmp) {
                bmp.recycle();
            }
            return retVal;
        }
        return null;
    }

    /**
     * 获取缩略图
     */
    public static Bitmap getThumbBitmap(final String imagePath) throws IOException {
        // An empty path returns null without touching the file system; errors opening the file
        // propagate as IOException.
        if (TextUtils.isEmpty(imagePath)) {
            return null;
        }

        Bitmap bmp = getBmpByPath(imagePath);

        if (bmp != null) {
            Bitmap retVal = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
            if (retVal != bmp) {
                bmp.recycle();
            }
            return retVal;
        }
        return null;
    }

    /**
     * Recycles origin unless it is itself returned, so the caller must not use origin afterwards.
     */
    public static Bitmap getThumbBitmap(Bitmap origin) {
        if (origin == null) {
            return null;
        }

        Bitmap retVal = Bitmap.createScaledBitmap(origin, THUMB_SIZE, THUMB_SIZE, true);
        if (retVal != origin) {
            origin.recycle();
        }
        return retVal;
    }

    /**
     * @param maxSize kb 大小
     */
    public static Bitmap compressBitmap(byte[] pic, int maxSize) {
        // Measures the bitmap as a quality-100 JPEG and, when it exceeds maxSize KB, divides both
        // sides by sqrt(rate) + 0.5. For example, 400 KB against a 100 KB limit gives rate 4 and
        // divisor 2.5, so 1000×800 becomes 400×320. The result is a Bitmap, and its new size is
        // not measured again.
        Bitmap origin = null;
        origin = BitmapFactory.decodeByteArray(pic, 0, pic.length);
        if (origin != null) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            origin.compress(Bitmap.CompressFormat.JPEG, 100, output);

            double maxsize = maxSize;

            double size = output.toByteArray().length * 1.0f / 1024;

            // At or under the limit, the decoded bitmap is returned unscaled.
            if (size > maxsize) {
                double rate = size / maxsize;
                double newWidth = origin.getWidth() * 1.0f / (Math.sqrt(rate) + 0.5);
                double newHeight = origin.getHeight() * 1.0f / (Math.sqrt(rate) + 0.5);
                // zoomImage recycles the decoded bitmap when it creates a new one, so only the
                // returned bitmap stays usable.
                origin = zoomImage(origin, (float) newWidth, (float) newHeight);
            }

            return origin;
        }
        return null;
    }

    /**
     * Same sizing rule as the byte-array overload, but it decodes from a file path and returns
     * null when decoding fails.
     */
    public static Bitmap compressBitmap(String path, int maxSize) {
        Bitmap origin = BitmapFactory.decodeFile(path);

        ByteArrayOutputStream output = new ByteArrayOutputStream();

        if (origin != null) {
            origin.compress(Bitmap.CompressFormat.JPEG, 100, output);

            double maxsize = maxSize;

            double size = output.toByteArray().length * 1.0f / 1024;

            if (size > maxsize) {
                double rate = size / maxsize;
                double newWidth = origin.getWidth() * 1.0f / (Math.sqrt(rate) + 0.5);
                double newHeight = origin.getHeight() * 1.0f / (Math.sqrt(rate) + 0.5);
                origin = zoomImage(origin, (float) newWidth, (float) newHeight);
            }

            return origin;
        }

        return null;
    }

    /**
     * Scales through a Matrix by target over current size on each axis; for example, 1000 wide to
     * 400 gives 0.4. The filtered copy replaces the source, which is recycled unless the same
     * object came back.
     */
    private static Bitmap zoomImage(Bitmap bgimage, float newWidth, float newHeight) {
        int width = bgimage.getWidth();
        int height = bgimage.getHeight();

        Matrix matrix = new Matrix();
        float scaleWidth = newWidth / width;
        float scaleHeight = newHeight / height;
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, width, height, matrix, true);

        if (bitmap != bgimage && !bgimage.isRecycled()) {
            bgimage.recycle();
        }

        return bitmap;
    }

    /**
     * Masks each byte to 0–255 and writes two uppercase hex digits, padding single digits with a
     * leading zero, so 0x0A becomes "0A".
     */
    private static String byteToHexString(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder();
        for (byte b : bytes) {
            int v = b & 0xFF;
            String hv = Integer.toHexString(v).toUpperCase(Locale.US);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * Checks the first four bytes against the JPEG (FFD8FF), PNG (89504E47) and GIF (47494638)
     * signatures. copyOfRange pads shorter arrays with zeros, and any unmatched or failing input
     * yields null. The current milliseconds make the name, so two saves in the same millisecond
     * share one file name.
     */
    private static String getFileName(byte[] bytes) {
        try {
            String code = byteToHexString(Arrays.copyOfRange(bytes, 0, 4));
            String suffix;
            if (code.startsWith("FFD8FF")) {
                suffix = ".jpg";
            } else if (code.startsWith("89504E47")) {
                suffix = ".png";
            } else if (code.startsWith("47494638")) {
                suffix = ".gif";
            } else {
                return null;
            }

            return CACHE_FILE_PREFIX + System.currentTimeMillis() + suffix;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 删除所有Share文件
     */
    public static void deleteAllImageDataFiles(final Context context) {
        // A null context, or a missing or non-directory Pictures directory, returns silently.
        if (context == null) {
            return;
        }

        File cacheDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (cacheDir == null || !cacheDir.exists() || !cacheDir.isDirectory()) {
            return;
        }

        // Matching files are collected on the calling thread; only the deletes run on the io
        // scheduler.
        final List<File> cacheFileList = new ArrayList<>();

        File[] files = cacheDir.listFiles();
        if (files == null || files.length <= 0) {
            return;
        }

        for (File file : files) {
            if (file.getName().startsWith(CACHE_FILE_PREFIX)) {
                cacheFileList.add(file);
            }
        }

        if (cacheFileList.isEmpty()) {
            return;
        }

        // Emits true no matter how the individual deletes turn out; each result appears only in
        // debug logs.
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (File file : cacheFileList) {
                    if (file.exists()) {
                        boolean result = file.delete();
                        if (EnvHelper.isLogDebuggable()) {
                            XDLogger.d("deleteAllImageDataFiles: " + file.getAbsolutePath() + " result: " + result);
                        }
                    }
                }
                return true;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableObserver<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                XDLogger.i("deleteAllImageDataFiles result: " + aBoolean);
            }

            @Override
            public void onError(Throwable e) {
                XDLogger.w("deleteAllImageDataFiles failed: " + e.getMessage());
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Invalid input is reported with code 60020 on the calling thread before any background work
     * starts; a null callback is tolerated everywhere.
     */
    public static void saveImageDataInCache(final Context context, final byte[] bytes, final Callback<String> callback) {
        if (bytes == null || bytes.length == 0 || context == null) {
            if (callback != null) {
                callback.onCallback(null, new XDGError(60020, " invalid params"));
            }
            return;
        }

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                // Writes into the same external Pictures directory that deleteAllImageDataFiles
                // scans, so saved files are later removed by it.
                String imageCacheDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();

                BufferedOutputStream stream = null;
                String fileName = getFileName(bytes);
                // Unrecognized image bytes end as an error, which reaches the callback with code
                // 60001.
                if (fileName == null) {
                    if (!emitter.isDisposed()) {
                        emitter.onError(new Throwable("invalid byte[]: cannot get file name"));
                    }
                    return;
                }
                File file = new File(imageCacheDir, fileName);

                // A file with the same name is deleted first, so this write replaces it.
                if (file.exists()) {
                    file.delete();
                }

                try {
                    FileOutputStream fstream = new FileOutputStream(file);
                    stream = new BufferedOutputStream(fstream);
                    stream.write(bytes);
                    stream.flush();
                    // The path is emitted only after the bytes are flushed, so the callback never
                    // sees a partly written file.
                    if (!emitter.isDisposed()) {
                        emitter.onNext(file.getAbsolutePath());
                    }
                } catch (Exception e) {
                    if (!emitter.isDisposed()) {
                        emitter.onError(e);
                    }
                } finally {
                    // Closing the buffered stream also closes the FileOutputStream beneath it.
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            XDLogger.e("saveImageDataInCache close stream error: " + e);
                        }
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        // onNext
                        new Consumer<String>() {
                            @Override
                            public void accept(String filePath) {
                                if (callback != null) {
                                    callback.onCallback(filePath, null);
                                }
                            }
                        },
                        // onError
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                // Every background failure, including an unknown format and write
                                // errors, reaches the callback as code 60001 with the throwable's
                                // message.
                                String errorMessage = throwable == null ? "unknown" : throwable.getMessage();
                                if (callback != null) {
                                    callback.onCallback(null, new XDGError(60001, errorMessage));
                                }
                            }
                        });
    }
}
