package com.xd.sdk.core.utils.image

import android.os.StatFs

import java.io.File

internal object Utility {
    private const val MIN_DISK_CACHE_SIZE = 5L * 1024 * 1024
    private const val MAX_DISK_CACHE_SIZE = 50L * 1024 * 1024

    /** 2% of the space of the file system holding dir, kept between 5 MB and 50 MB. */
    fun calculateDiskCacheSize(dir: File): Long {
        val size = try {
            val statFs = StatFs(dir.absolutePath)
            statFs.blockCountLong * statFs.blockSizeLong / 50
        } catch (e: IllegalArgumentException) {
            MIN_DISK_CACHE_SIZE
        }
        return size.coerceIn(MIN_DISK_CACHE_SIZE, MAX_DISK_CACHE_SIZE)
    }
}
