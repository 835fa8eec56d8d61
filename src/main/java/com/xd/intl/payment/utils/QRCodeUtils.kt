/*
 * Renders text into a QR code bitmap with ZXing, mapping each set matrix cell to a black pixel and
 * each clear cell to white. An encoding failure yields null rather than an exception.
 */
package com.xd.intl.payment.utils

import android.graphics.Bitmap
import android.graphics.Color

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix

import java.util.EnumMap

object QRCodeUtils {
    //生成二维码
    @JvmStatic
    fun generateQRCode4CNPay(
        url: String, width: Int, height: Int,
        margin: Int? = 0,
    ): Bitmap? {
        val hints: MutableMap<EncodeHintType?, Any?> =
            EnumMap(
                com.google.zxing.EncodeHintType::class.java
            )
        hints[com.google.zxing.EncodeHintType.CHARACTER_SET] = "UTF-8"
        // Margin is the quiet-zone width passed to ZXing; the default 0 leaves no border.
        hints[com.google.zxing.EncodeHintType.MARGIN] = margin
        var bitmap: Bitmap?
        try {
            val bitMatrix: BitMatrix =
                MultiFormatWriter().encode(url,
                    com.google.zxing.BarcodeFormat.QR_CODE, width, height, hints)
            // 以实际生成的矩阵尺寸为准
            val matrixHeight = bitMatrix.height
            val matrixWidth = bitMatrix.width
            // Row-major buffer where cell (x, y) sits at y * width + x; for example, (2, 1) in a
            // 5-wide matrix is index 7.
            val pixels = IntArray(matrixHeight * matrixWidth)
            for (y in 0 until matrixHeight) {
                for (x in 0 until matrixWidth) {
                    if (bitMatrix[x, y]) {
                        pixels[y * matrixWidth + x] = Color.BLACK
                    } else {
                        pixels[y * matrixWidth + x] = Color.WHITE
                    }
                }
            }
            bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888)
            bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight)
        } catch (e: WriterException) {
            // Only WriterException is caught; other runtime errors reach the caller.
            bitmap = null
        }
        return bitmap
    }
}
