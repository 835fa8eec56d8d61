/*
 * Produces one Bitmap for a LoadBuilder as an RxJava Single source. subscribe calls loadBitmap,
 * which tries a drawable resource id first, then a local file or disk-cache entry, and finally
 * downloads over OkHttp into the disk cache and reads the file back. Decoded files are downsampled
 * and scaled to the builder's width and height when both are set, then optionally clipped to a
 * circle or rounded rectangle. Intermediate and final bitmaps go into the loader's memory cache
 * under key or scaleKey, and null results or thrown errors reach the emitter's error path.
 */
package com.xd.sdk.core.utils.image

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.widget.ImageView

import com.xd.sdk.common.utils.safeOnError
import com.xd.sdk.common.utils.safeOnSuccess
import com.xd.sdk.core.disklrucache.IoUtil
import com.xd.sdk.core.utils.LifeUtil

import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

import okhttp3.Request
import okhttp3.Response

import java.io.File

internal class ImageLoadTask(private val loadBuilder: LoadBuilder) :
    SingleOnSubscribe<Bitmap> {

    // Largest power of two that does not exceed the scale factor
    private fun findBestSampleSize(
        srcWidth: Int,
        srcHeight: Int,
        dstWidth: Int,
        dstHeight: Int
    ): Int {
        val widthFactor = (srcWidth.toDouble() / dstWidth)
        val heightFactor = (srcHeight.toDouble() / dstHeight)
        // Using the smaller factor keeps the decoded image at least as large as the target on both
        // axes, e.g. 4000x3000 to 1000x1000 gives factors 4 and 3, scale 3, so sampleSize stops at
        // 2.
        val scaleFactor = widthFactor.coerceAtMost(heightFactor)
        var sampleSize = 1F
        while ((sampleSize * 2) <= scaleFactor) {
            sampleSize *= 2
        }
        return sampleSize.toInt()
    }

    /**
     * Computes one output dimension; getScaleBitmap calls it twice with width and height arguments
     * swapped to get the other.
     */
    private fun getResizedDimension(
        widthLimit: Int, heightLimit: Int, actualWidth: Int, actualHeight: Int, scaleType: ImageView.ScaleType
    ): Int {
        // If no dominant value at all, just return the actual.
        if (widthLimit == 0 && heightLimit == 0) {
            return actualWidth
        }
        // If ScaleType.FIT_XY fill in the whole space.
        if (scaleType == ImageView.ScaleType.FIT_XY) {
            // FIT_XY ignores the aspect ratio and takes the limit as is.
            return if (widthLimit == 0) actualWidth else widthLimit
        }
        // If not forcing the aspect ratio, and there is only one dimension set, return the other.
        if (widthLimit == 0) {
            // Only height is limited, so width follows the source ratio, e.g. limit 100 on a
            // 400x200 source gives 400 * 0.5 = 200.
            return (actualWidth * (heightLimit.toDouble() / actualHeight)).toInt()
        }
        if (heightLimit == 0) {
            return widthLimit
        }
        // Otherwise, pre-resize to a size that ScaleType.CENTER_CROP crops properly.
        val ratio = actualHeight.toDouble() / actualWidth
        // With limits 100x100 and a 400x200 source, CENTER_CROP gives 200 for width and 100 for
        // height, covering the box, while other types give 100 and 50, fitting inside it.
        return when {
            scaleType == ImageView.ScaleType.CENTER_CROP -> {
                // If cropping, first fit the maximum allowed size on the narrowest axis.
                if (widthLimit * ratio < heightLimit) {
                    return (heightLimit / ratio).toInt()
                }
                widthLimit
            }
            else -> when {
                // Otherwise, shrink the input to fit the smallest axis.
                widthLimit * ratio > heightLimit -> (heightLimit / ratio).toInt()
                else -> widthLimit
            }
        }
    }

    private fun getScaleBitmap(file: File?): Bitmap? {
        if (file == null || !file.exists()) {
            return null
        }
        val options = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        // Bounds-only decode fills outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeFile(file.absolutePath, options)

        // 获取原始图片的宽度和高度
        val oriWidth = options.outWidth
        val oriHeight = options.outHeight

        // 获取目标宽度和高度
        val desWidth = getResizedDimension(
            loadBuilder.width, loadBuilder.height, oriWidth, oriHeight, loadBuilder.scaleType
        )
        val desHeight = getResizedDimension(
            loadBuilder.height, loadBuilder.width, oriHeight, oriWidth, loadBuilder.scaleType
        )

        options.apply {
            inJustDecodeBounds = false
            inSampleSize = findBestSampleSize(oriWidth, oriHeight, desWidth, desHeight)
        }
        val oriBitmap = BitmapFactory.decodeFile(file.absolutePath, options)
        return oriBitmap?.let {
            // Sampling only reaches a power of two, so the exact size comes from this scaling
            // step; createScaledBitmap can return the source itself, which is why the original is
            // recycled only when a new bitmap was made.
            val desBitmap = Bitmap.createScaledBitmap(oriBitmap, desWidth, desHeight, true)
            if (desBitmap !== oriBitmap) {
                oriBitmap.recycle()
            }
            desBitmap
        }
    }

    private fun loadAndCacheFromNet(): Bitmap? {
        val request = Request.Builder().url(loadBuilder.uri.toString()).build()
        // writer
        val writer = object : DiskCache.Writer {
            var response: Response? = null
            override fun write(file: File?): Boolean {
                if (response?.isSuccessful != true) {
                    return false
                }
                val inputStream = response?.body?.byteStream()
                inputStream?.let {
                    IoUtil.copy(inputStream, file)
                }
                return true
            }
        }
        var result: Bitmap? = null
        // The call runs synchronously on the subscribing thread, and use closes the response after
        // the cached file has been decoded.
        loadBuilder.imageLoader.client.newCall(request).execute().use {
            writer.response = it
            // The file is read back from the disk cache, so a successful download is decoded and
            // scaled the same way as a cache hit.
            loadBuilder.imageLoader.diskCache.put(loadBuilder.diskKey, writer)
            result = loadFromDisk()
        }
        return result
    }

    private fun loadBitmap(): Bitmap? {
        // res
        if (loadBuilder.resId != 0) {
            // If decoding the resource yields null, loading falls through to the disk and network
            // path.
            BitmapFactory.decodeResource(
                LifeUtil.getApp().resources, loadBuilder.resId
            )?.let {
                loadBuilder.imageLoader.memCache.put(loadBuilder.key, it)
                return it
            }
        }
        // disk
        return loadFromDisk() ?: loadAndCacheFromNet()
    }

    private fun loadFromDisk(): Bitmap? {
        // file scheme / disk cache
        val file = if (loadBuilder.uri?.scheme == "file") {
            loadBuilder.uri?.path?.let(::File)
        } else {
            loadBuilder.imageLoader.diskCache.get(loadBuilder.diskKey)
        }

        // scale bitmap
        return file?.let {
            // A zero width or height means no target size, so the file is decoded at full size.
            val bitmap = if (loadBuilder.width * loadBuilder.height == 0) {
                BitmapFactory.decodeFile(file.absolutePath)
            } else {
                getScaleBitmap(file)
            }
            bitmap?.apply {
                loadBuilder.imageLoader.memCache.put(loadBuilder.scaleKey, this)
            }
        }
    }

    private fun postProcess(bitmap: Bitmap): Bitmap? {
        var result: Bitmap? = null
        when {
            // Circle takes precedence over roundCornerRadius; when both are set only the circle is
            // drawn.
            loadBuilder.circle -> {
                result =
                    Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)

                val bitmapShader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
                val paint = Paint()
                paint.apply {
                    isAntiAlias = true
                    shader = bitmapShader
                }
                Canvas(result).apply {
                    drawColor(Color.TRANSPARENT)
                    // Radius is half the shorter side, so a 200x100 bitmap gets a centered circle
                    // of radius 50 and transparent pixels elsewhere.
                    drawCircle(
                        1F * result.width / 2, 1F * result.height / 2,
                        1F * minOf(result.width, result.height) / 2, paint
                    )
                    // Detaches the canvas from the output bitmap once drawing is done.
                    setBitmap(null)
                }

                loadBuilder.imageLoader.memCache.put(loadBuilder.key, result)
                bitmap.recycle()
            }

            loadBuilder.roundCornerRadius > 0 -> {
                result =
                    Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)

                val bitmapShader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
                val paint = Paint()
                paint.apply {
                    isAntiAlias = true
                    shader = bitmapShader
                }
                Canvas(result).apply {
                    drawColor(Color.TRANSPARENT)
                    drawRoundRect(
                        RectF(0F, 0F, result.width.toFloat(), result.height.toFloat()),
                        loadBuilder.roundCornerRadius.toFloat(),
                        loadBuilder.roundCornerRadius.toFloat(), paint
                    )
                    setBitmap(null)
                }

                loadBuilder.imageLoader.memCache.put(loadBuilder.key, result)
                bitmap.recycle()
            }

            else -> {
                result = bitmap
            }
        }
        return result
    }

    override fun subscribe(emitter: SingleEmitter<Bitmap>) = try {
        val bitmap = loadBitmap()
        val result = bitmap?.let { b -> postProcess(b) }
        if (result != null) {
            emitter.safeOnSuccess(result)
        } else {
            emitter.safeOnError(Exception("Load bitmap failed"))
            // Unit gives both branches of this expression body the same type as the catch branch.
            Unit
        }
    } catch (t: Throwable) {
        emitter.safeOnError(t)
    }
}
