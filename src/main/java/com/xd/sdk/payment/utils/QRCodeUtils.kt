/*
 * Renders a text payload as a black-and-white QR code bitmap with ZXing. The encoder produces a
 * bit matrix, which is copied row by row into an ARGB pixel array and then into a new Bitmap. Any
 * encoding failure returns null.
 */
package com.xd.sdk.payment.utils

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import java.util.EnumMap

object QRCodeUtils {

    /**
     * Generate QR Code
     * @param url url
     * @param width width
     * @param height height
     * @param margin margin,default 0
     * @return bitmap
     */
    @JvmStatic
    fun generateQRCode4CNPay(url: String, width: Int, height: Int,margin:Int? = 0): Bitmap? {
        //配置参数
        val hints: MutableMap<EncodeHintType?, Any?> = EnumMap(EncodeHintType::class.java)
        hints[EncodeHintType.CHARACTER_SET] = "UTF-8"
        // margin is a nullable Int passed straight into the hints, and the default of 0 leaves no
        // quiet zone around the code.
        hints[EncodeHintType.MARGIN] = margin

        //设置2维码参数
        try {
            val bitMatrix = MultiFormatWriter().encode(url, BarcodeFormat.QR_CODE, width, height, hints)
            // The matrix can be larger than the requested width and height, so the loop and the
            // bitmap use the matrix's own dimensions.
            val h = bitMatrix.height
            val w = bitMatrix.width
            val pixels = IntArray(w * h)
            for (y in 0 until h) {
                // Pixels are stored row by row, so (x, y) lands at y * w + x, which matches the
                // stride w that setPixels is given.
                val offset = y * w
                for (x in 0 until w) {
                    pixels[offset + x] = if (bitMatrix[x, y]) {
                        Color.BLACK
                    } else {
                        Color.WHITE
                    }
                }
            }
            val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h)
            return bitmap
        } catch (ignored: WriterException) {
        }
        return null
    }
}
