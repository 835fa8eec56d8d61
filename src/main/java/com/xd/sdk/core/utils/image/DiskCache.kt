/*
 * Keeps downloaded images as files in an LRU disk cache under the app's cache directory, with one
 * file per key. Callers fill an entry's file through a Writer, and the entry is kept only when the
 * writer reports success.
 */
package com.xd.sdk.core.utils.image

import android.content.Context

import com.bumptech.glide.disklrucache.DiskLruCache

import java.io.File

internal class DiskCache(context: Context) {
    private val diskLruCache: DiskLruCache? = openCache(context)

    private fun openCache(context: Context): DiskLruCache? {
        val cacheDir = File(context.cacheDir, "xd-image")
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }
        val size = Utility.calculateDiskCacheSize(cacheDir)
        return try {
            // Version 0 and one value per entry, so each key maps to exactly getFile(0); if
            // opening throws, the cache stays null, get returns null and put hands the writer a
            // null file.
            DiskLruCache.open(cacheDir, 0, 1, size)
        } catch (t: Throwable) {
            null
        }
    }

    operator fun get(key: String): File? {
        val result = diskLruCache?.run { get(key) }?.getFile(0)
        return result
    }

    fun put(key: String, writer: Writer) {
        val edit = diskLruCache?.run { edit(key) }
        try {
            if (writer.write(edit?.getFile(0))) {
                edit?.commit()
            }
        } finally {
            // Runs even when the writer throws or returns false, so an uncommitted edit is
            // released instead of staying locked.
            edit?.abortUnlessCommitted()
        }
    }

    interface Writer {
        fun write(file: File?): Boolean
    }
}
