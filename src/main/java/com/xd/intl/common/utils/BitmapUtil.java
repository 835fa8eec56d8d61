/*
 * Turns images from file paths, byte arrays or Bitmaps into 150x150 thumbnails, size-reduced
 * Bitmaps and PNG byte arrays. It also keeps raw image bytes as temporary files in the app's
 * external Pictures directory. saveImageDataInCache names each file with the Share_temp_ prefix
 * and an extension taken from the data's header, writes it on an io thread and reports the path on
 * the main thread. deleteAllImageDataFiles later removes every file with that prefix. The scaling
 * paths recycle the source Bitmap whenever a new one is produced, so callers must treat passed-in
 * bitmaps as consumed.
 */
package com.xd.intl.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.text.TextUtils;

import com.tds.common.reactor.Subscriber;
import com.tds.common.reactor.functions.Action1;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.callback.Callback;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * 位图处理
 */
public class BitmapUtil {
    /**
     * Shared by getFileName and deleteAllImageDataFiles, so the cleanup matches the names that
     * saveImageDataInCache writes.
     */
    private static final String CACHE_FILE_PREFIX = "Share_temp_";

    /**
     * Width and height, in pixels, of every thumbnail; the aspect ratio is not kept.
     */
    private static final int THUMB_SIZE = 150;

    /**
     * Encodes as PNG, where the quality value 100 has no effect because PNG is lossless. The
     * bitmap is recycled only after compress has read its pixels, so it must not be used
     * afterwards when needRecycle is true.
     */
    public static byte[] bmpToByteArray(Bitmap bitmap, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bitmap.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            XDLogger.e("bmpToByteArray error: " + e.toString());
        }
        return result;
    }

    /**
     * @param src      图片路径
     * @param maxValue 图片最大压缩值（kb）
     */
    public static Bitmap compressBitmap(String src, int maxValue) {
        // Returns null if the file cannot be decoded. Otherwise it measures the JPEG size at
        // quality 100 and, if that exceeds maxValue kilobytes, shrinks both sides in one pass
        // without measuring again.
        Bitmap bitmap = BitmapFactory.decodeFile(src);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

            double currentSize = 1.0f * baos.toByteArray().length / 1024f;
            if (currentSize > maxValue) {
                // Example: 400 KB against a 100 KB limit gives nScale 4, so each side is divided
                // by sqrt(4)+0.5 = 2.5, turning 1000x800 into 400x320. The +0.5 cuts harder than
                // the area ratio alone would need.
                double nScale = currentSize / maxValue;
                bitmap = zoomImage(bitmap, (float) (bitmap.getWidth() * 1.0f / (Math.sqrt(nScale) + 0.5)), (float) (bitmap.getHeight() * 1.0f / (Math.sqrt(nScale) + 0.5)));
            }
        }
        return bitmap;
    }

    /**
     * Recycles tmp unless it is itself returned, so the caller must not use it afterwards. The
     * output is 150x150 whatever the aspect ratio.
     */
    public static Bitmap getThumbBitmap(Bitmap tmp) {
        if (tmp == null) {
            return null;
        }
        Bitmap result = Bitmap.createScaledBitmap(tmp, THUMB_SIZE, THUMB_SIZE, true);
        // createScaledBitmap can hand back the input itself, and recycling it in that case would
        // destroy the result.
        if (result != tmp) {
            tmp.recycle();
        }

        return result;
    }

    /**
     * Produces PNG bytes of the file's 150x150 thumbnail, not of the full image, and needRecycle
     * then frees that thumbnail. Returns null for an empty path or an undecodable file, and throws
     * IOException if the file cannot be opened.
     */
    public static byte[] bmpToByteArray(String url, final boolean needRecycle) throws IOException {
        Bitmap bitmap = getThumbBitmap(url);
        return bitmap != null ? bmpToByteArray(bitmap, needRecycle) : null;
    }

    public static Bitmap compressBitmap(byte[] imgBytes, int maxValue) {
        // Uses the same one-pass JPEG size check and scaling as compressBitmap(String), starting
        // from decoded bytes; undecodable data returns null.
        Bitmap result = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
        if (result != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            result.compress(Bitmap.CompressFormat.JPEG, 100, baos);

            double currentSize = 1f * baos.toByteArray().length / 1024f;
            if (currentSize > maxValue) {
                double nScale = currentSize / maxValue;
                result = zoomImage(result,
                        (float) (result.getWidth() * 1.0f / (Math.sqrt(nScale) + 0.5)),
                        (float) (result.getHeight() * 1.0f / (Math.sqrt(nScale) + 0.5)));
            }
        }
        return result;
    }

    public static Bitmap getThumbBitmap(String url) throws IOException {
        // An empty or null path returns null before any file access; a path that does not exist
        // throws from getBmpByPath.
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        Bitmap tmp = getBmpByPath(url);
        if (tmp != null) {
            Bitmap result = Bitmap.createScaledBitmap(tmp, THUMB_SIZE, THUMB_SIZE, true);
            if (result != tmp) {
                tmp.recycle();
            }
            return result;
        } else {
            return null;
        }
    }

    public static Bitmap getThumbBitmap(byte[] imgBytes) {
        // Guards null and empty arrays; data that BitmapFactory cannot decode also ends in null.
        if (null == imgBytes || imgBytes.length == 0) {
            return null;
        }

        Bitmap tmp = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
        if (null != tmp) {
            Bitmap result = Bitmap.createScaledBitmap(tmp, THUMB_SIZE, THUMB_SIZE, true);
            if (result != tmp) {
                tmp.recycle();
            }
            return result;
        } else {
            return null;
        }
    }

    // 将字节数组转换为大写的十六进制字符串
    private static String byteToHexString(byte[] bytes) {

        StringBuilder sb = new StringBuilder();
        String tmp;
        for (byte b : bytes) {
            // 将每个字节与0xFF进行与运算，然后借助于Integer转化为16进制
            tmp = Integer.toHexString(0xFF & b).toUpperCase(Locale.US);
            // Pads single-digit values: byte 0x0A gives "A", stored as "0A", while byte -1 masks
            // to 255 and gives "FF".
            if (tmp.length() < 2) {
                sb.append(0);
            }
            sb.append(tmp);
        }
        return sb.toString();
    }

    public static void deleteAllImageDataFiles(final Context context) {
        if (context == null) {
            return;
        }
        // Only the app's own external Pictures directory is scanned; getExternalFilesDir can
        // return null when storage is unavailable, and the method then ends quietly.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir != null && dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null && files.length > 0) {
                // Listing and filtering run on the calling thread. Only the deletes move to the io
                // scheduler, and the result is logged on the main thread.
                final List<File> cacheFileList = new ArrayList<>();
                for (File item : files) {
                    if (item.getName().startsWith(CACHE_FILE_PREFIX)) {
                        cacheFileList.add(item);
                    }
                }
                if (!cacheFileList.isEmpty()) {
                    Observable.fromCallable(new Callable<Boolean>() {
                        @Override
                        public Boolean call() throws Exception {
                            for (File item : cacheFileList) {
                                if (item.exists()) {
                                    boolean result = item.delete();
                                    if (EnvHelper.isLogDebuggable()) {
                                        XDLogger.d("deleteAllImageDataFiles: " + item.getAbsolutePath() + " result: " + result);
                                    }
                                }
                            }
                            // Returns true whatever each delete reported; each outcome is logged
                            // only when debug logging is on.
                            return true;
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new DisposableObserver<Boolean>() {
                                @Override
                                public void onNext(Boolean o) {
                                    XDLogger.i("deleteAllImageDataFiles result: " + o);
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
            }
        }
    }

    public static Bitmap getBmpByPath(String path) throws IOException {
        Bitmap tmp;
        // Opening throws FileNotFoundException for a missing path. decodeStream returns null for
        // data it cannot decode, and the stream is closed in finally either way.
        FileInputStream inputStream = new FileInputStream(path);
        try {
            tmp = BitmapFactory.decodeStream(inputStream);
        } finally {
            inputStream.close();
        }
        return tmp;
    }

    private static String getFileName(final byte[] imgData) {
        try {
            String fileExtName = null;
            // 取数据的前4个字节判断图片类型
            byte[] headerBytes = Arrays.copyOfRange(imgData, 0, 4);
            String typeStr = byteToHexString(headerBytes);
            // Matches the standard leading signatures of JPEG, PNG and GIF. Any other format gets
            // no name, which makes saveImageDataInCache fail.
            if (typeStr.startsWith("FFD8FF")) {
                fileExtName = ".jpg";
            } else if (typeStr.startsWith("89504E47")) {
                fileExtName = ".png";
            } else if (typeStr.startsWith("47494638")) {
                fileExtName = ".gif";
            }

            // The name is the prefix, the current milliseconds and the extension. Two saves of the
            // same type in the same millisecond get the same name, and the later one replaces the
            // earlier.
            return fileExtName == null ? null : (CACHE_FILE_PREFIX + System.currentTimeMillis() + fileExtName);
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveImageDataInCache(final Context context, final byte[] imgData, final Callback<String> callback) {
        // Invalid input is reported synchronously on the caller's thread with code -1, before any
        // background work starts.
        if (imgData == null || imgData.length == 0 || context == null) {
            if (callback != null) {
                callback.onCallback(null, new XDGError(-1, " invalid params"));
            }
            return;
        }
        com.tds.common.reactor.Observable.create(new com.tds.common.reactor.Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // Runs on the io scheduler set below, so the file work stays off the main thread.
                String path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();

                String fileName = BitmapUtil.getFileName(imgData);
                if (fileName == null) {
                    subscriber.onError(new Throwable("invalid byte[]: cannot get file name"));
                    return;
                }
                File dir = new File(path, fileName);
                if (dir.exists()) {
                    dir.delete();
                }
                OutputStream stream = null;
                try {
                    stream = new BufferedOutputStream(new FileOutputStream(dir));
                    stream.write(imgData);
                    stream.flush();
                    // The absolute path is emitted only after flush, so the bytes have left the
                    // buffer by then.
                    subscriber.onNext(dir.getAbsolutePath());
                } catch (Exception e) {
                    subscriber.onError(e);
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            XDLogger.e("saveImageDataInCache close stream error: " + e);
                        }
                    }
                }
            }
        })
                .subscribeOn(com.tds.common.reactor.schedulers.Schedulers.io())
                .observeOn(com.tds.common.reactor.rxandroid.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        if (callback != null) {
                            callback.onCallback(s, null);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Failures, including an unrecognised file type, reach the callback on the
                        // main thread as code -1 with the throwable's message.
                        String err = throwable == null ? "unknown" : throwable.getMessage();
                        if (callback != null) {
                            callback.onCallback(null, new XDGError(-1, err));
                        }
                    }
                });

    }

    private static Bitmap zoomImage(Bitmap bgimage, float newWidth, float newHeight) {
        // 获取这个图片的宽和高
        int width = bgimage.getWidth();
        int height = bgimage.getHeight();
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 计算宽高缩放率
        float scaleWidth = newWidth / width;
        // Scale factors are target over current size, for example 400/1000 = 0.4; createBitmap
        // applies them with filtering.
        float scaleHeight = newHeight / height;
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, width,
                height, matrix, true);
        // Recycles the source only when a new bitmap was created and the source is not already
        // recycled, so callers must drop their reference to bgimage.
        if (bitmap != bgimage) {
            if (!bgimage.isRecycled()) {
                bgimage.recycle();
            }
        }
        return bitmap;
    }

}
