package com.xd.sdk.core.utils.image

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.util.LruCache

/**
 * Memory cache of bitmaps, limited to an eighth of the app's memory class and sized in bytes.
 */
internal class MemCache(context: Context) {
    private val cache: LruCache<String, Bitmap>

    init {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        val memoryClassMb = am?.memoryClass ?: 16
        cache = object : LruCache<String, Bitmap>(memoryClassMb * 1024 * 1024 / 8) {
            override fun sizeOf(key: String, value: Bitmap) = value.byteCount
        }
    }

    fun put(key: String, bitmap: Bitmap) {
        cache.put(key, bitmap)
    }

    /**
     * A recycled bitmap counts as absent: a shaped load recycles the scaled bitmap it left under
     * its scaleKey, which is the key of the same load without a shape.
     */
    fun get(key: String): Bitmap? = cache.get(key)?.takeUnless { it.isRecycled }
}
